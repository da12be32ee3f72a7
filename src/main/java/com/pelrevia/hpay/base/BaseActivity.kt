/*
 * Gives activities a shared setup and feedback helpers: onCreate sets the subclass layout, makes
 * the status bar translucent, fills context and resource, builds a non-cancelable loading tip
 * dialog, and only then calls the subclass init. Network failures are shown as short toasts, and a
 * separate ProgressDialog becomes usable once initProgress has run.
 */
package com.pelrevia.hpay.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelrevia.hpay.utils.ToastUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseActivity : AppCompatActivity() {

    lateinit var context: Activity
        protected set

    lateinit var mTipDialog: QMUITipDialog

    lateinit var builder: ProgressDialog

    lateinit var resource: Resources

    lateinit var TAG: String

    abstract fun initLayout(): Int
    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fresco.initialize(this)
        // The layout id from initLayout is applied before init runs, so init can look up views.
        setContentView(initLayout())
        QMUIStatusBarHelper.translucent(this)
        context = this
        resource = applicationContext.resources
        TAG = ""
        initDialog()
        // Runs last, so context, resource and mTipDialog are already assigned when subclass code
        // uses them.
        init()
    }

    private fun initDialog(): QMUITipDialog {
        mTipDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍等...")
                .create()
        mTipDialog.setCancelable(false)
        mTipDialog.setCanceledOnTouchOutside(false)
        return mTipDialog
    }


    /**
     * 显示网络异常等
     */

    fun showErrorInfo(e: Exception, tipDialog: QMUITipDialog) {
        try {
            tipDialog.dismiss()
            // The check is on the exception's text, not its type. A SocketTimeoutException's
            // toString starts with its class name, so it gets the timeout toast, and every other
            // exception gets the generic connection toast.
            if (e.toString().contains("java.net.SocketTimeoutException")) {
                ToastUtil.ToastShort(context, "服务器连接超时，请稍后再试！")
            } else {
                ToastUtil.ToastShort(context, "服务器连接异常，请稍后再试！")
            }
        } catch (exception: Exception) {
            // Failures while dismissing or toasting are only printed, never rethrown to the
            // caller.
            exception.printStackTrace()
        }

    }

    fun getLabel(id: Int): String {
        return resource.getString(id)
    }


    /**
     * Posts to the UI thread, so it can be called from a worker thread. initProgress must run
     * first, because builder is only assigned there.
     */
    fun showProgressDialog(text: String, cancelable: Boolean) {
        runOnUiThread {
            // 是否允许取消dialog
            builder.setCancelable(cancelable)
            builder.setMessage(text)
            builder.show()
            builder.setOnDismissListener { }
        }
    }

    fun closeProgressDialog() {
        // Unlike showProgressDialog, this dismisses on the calling thread.
        builder.dismiss()
    }

    fun initProgress() {
        builder = ProgressDialog(this)
        builder.setCancelable(true)
        builder.setCanceledOnTouchOutside(false)
    }

}
