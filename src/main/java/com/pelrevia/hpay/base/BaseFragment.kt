/*
 * Sets a fixed lifecycle order for fragments: onCreateView returns the view that initLayout
 * builds, and init runs later in onActivityCreated, once that view exists and the host activity
 * has been created.
 */
package com.pelrevia.hpay.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseFragment : Fragment() {
    private lateinit var mTipDialog: QMUITipDialog

    abstract fun initLayout(): View
    abstract fun init()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflater and container are ignored, so the subclass must build and return the
        // complete view itself.
        return initLayout()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }


    private fun initDialog(): QMUITipDialog {
        mTipDialog = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍等...")
                .create()
        mTipDialog.setCancelable(false)
        mTipDialog.setCanceledOnTouchOutside(false)
        return mTipDialog
    }

}
