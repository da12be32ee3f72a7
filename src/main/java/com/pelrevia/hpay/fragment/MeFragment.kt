/*
 * Builds the "me" tab of the merchant app. init attaches this fragment as the single click
 * listener on each row, fills in the merchant name and number from values stored on
 * BaseApplication, and hides the info row for one fixed phone value. onClick dispatches on the
 * clicked view's id: most rows open an activity, the share row opens a bottom grid sheet whose
 * item tags choose a WeChat intent or a QQ or Qzone share through the Tencent SDK, and the call
 * row opens an action sheet. A call goes ahead at once if CALL_PHONE is already held; otherwise it
 * waits for onRequestPermissionsResult to see the grant under request code 0.
 */
package com.pelrevia.hpay.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.MyIUiListener
import com.pelrevia.hpay.R
import com.pelrevia.hpay.activity.AgentActivity
import com.pelrevia.hpay.activity.CardManageActivity
import com.pelrevia.hpay.activity.InfoActivity
import com.pelrevia.hpay.activity.LoginActivity
import com.pelrevia.hpay.activity.MessageActivity
import com.pelrevia.hpay.activity.SettingActivity
import com.pelrevia.hpay.base.BaseFragment
import com.pelrevia.hpay.utils.ToastUtil
import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.tauth.Tencent

class MeFragment : BaseFragment(), View.OnClickListener {

    override fun onClick(v: View) {
        // One Intent serves every branch, and only the branch whose id matches gives it a target
        // class. An id with no branch starts nothing.
        val intent = Intent()
        when (v.id) {
            R.id.rl_me_info -> {
                intent.setClass(this.context, InfoActivity::class.java)
                startActivity(intent)
            }

            R.id.rl_me_card_manage -> {
                intent.setClass(this.context, CardManageActivity::class.java)
                startActivity(intent)
            }

            R.id.rl_agent -> {
                intent.setClass(this.context, AgentActivity::class.java)
                startActivity(intent)
            }

            R.id.rl_share -> {


                // These tags are local to this branch. Each addItem call below passes one of them,
                // and the sheet listener matches it again through itemView.tag.
                val TAG_SHARE_WECHAT_FRIEND = 0
                val TAG_SHARE_WECHAT_MOMENT = 1
                val TAG_SHARE_QQ = 2
                val TAG_SHARE_QZONE = 3

                val builder = QMUIBottomSheet.BottomGridSheetBuilder(activity)
                builder.addItem(
                    R.mipmap.wechat,
                    "分享到微信",
                    TAG_SHARE_WECHAT_FRIEND,
                    QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE
                )
                    .addItem(
                        R.mipmap.qq,
                        "分享到QQ",
                        TAG_SHARE_QQ,
                        QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE
                    )
                    .addItem(
                        R.mipmap.qzone,
                        "分享到QQ空间",
                        TAG_SHARE_QZONE,
                        QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE
                    )
                    .setOnSheetItemClickListener { dialog, itemView ->
                        dialog.dismiss()
                        // The cast relies on the builder carrying the Int tag given to addItem
                        // onto the item view. The dialog is dismissed before any branch runs, so
                        // the sheet closes whichever share is picked.
                        val tag = itemView.tag as Int
                        if (tag == TAG_SHARE_WECHAT_FRIEND) {
                            val intent = Intent()
                            // An explicit component sends the text straight to one named share
                            // screen inside WeChat, with no system chooser shown.
                            val cop =
                                ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
                            intent.component = cop
                            intent.setAction(Intent.ACTION_SEND)
                            intent.putExtra(
                                Intent.EXTRA_TEXT,
                                "安付通个人版是针对批发零售、 连锁商店、餐饮娱乐及教育培训等各行各业有着收付款业务需求的商户推出的一款应用。它具有账户管理、查询、提现、修改密码等功能，致力于为中小企业提供便捷、高效、安全、贴心的服务。下载地址 https://sj.qq.com/myapp/detail.htm?apkName=com.pelrevia.hpay"
                            )
                            intent.putExtra("Kdescription", "shareTextToWechatFriend")
                            // NEW_TASK starts the share screen in a separate task from this app's
                            // activities.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } else if (tag == TAG_SHARE_WECHAT_MOMENT) {
                            val intent = Intent()
                            val cop = ComponentName(
                                "com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareToTimeLineUI"
                            )
                            intent.component = cop
                            intent.setAction(Intent.ACTION_SEND)
                            intent.putExtra(
                                Intent.EXTRA_TEXT,
                                "安付通个人版是针对批发零售、 连锁商店、餐饮娱乐及教育培训等各行各业有着收付款业务需求的商户推出的一款应用。它具有账户管理、查询、提现、修改密码等功能，致力于为中小企业提供便捷、高效、安全、贴心的服务。下载地址 https://sj.qq.com/myapp/detail.htm?apkName=com.pelrevia.hpay"
                            )
                            intent.putExtra("Kdescription", "shareTextToWechatFriend")
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } else if (tag == TAG_SHARE_QQ) {

                            // The QQ path builds a Bundle of string keys for the Tencent SDK
                            // instead of an intent. Here imageUrl is a single string, while the
                            // Qzone branch passes a list under the same key. The summary here is
                            // the first sentence of the longer Qzone summary.
                            val params = Bundle()
                            params.putInt("req_type", 1)
                            params.putString("title", "安付通个人版")
                            params.putString(
                                "summary",
                                "安付通个人版是针对批发零售、 连锁商店、餐饮娱乐及教育培训等各行各业有着收付款业务需求的商户推出的一款应用。"
                            )
                            params.putString(
                                "targetUrl",
                                "https://sj.qq.com/myapp/detail.htm?apkName=com.pelrevia.hpay"
                            )
                            params.putString(
                                "imageUrl",
                                "https://share.example/img/logo.png"
                            )
                            params.putString("cflag", "其它附加功能")
                            // activity!! throws if the fragment is detached by the time the sheet
                            // item is tapped. MyIUiListener receives the SDK's result for the
                            // share.
                            Tencent.createInstance("YOUR_QQ_APP_ID", activity!!.applicationContext)
                                .shareToQQ(this@MeFragment.activity, params, MyIUiListener())
                        } else if (tag == TAG_SHARE_QZONE) {
                            val params = Bundle()
                            params.putInt("req_type", 1)
                            params.putString("title", "安付通个人版")
                            params.putString(
                                "summary",
                                "安付通个人版是针对批发零售、 连锁商店、餐饮娱乐及教育培训等各行各业有着收付款业务需求的商户推出的一款应用。它具有账户管理、查询、提现、修改密码等功能，致力于为中小企业提供便捷、高效、安全、贴心的服务。"
                            )
                            params.putString(
                                "targetUrl",
                                "https://sj.qq.com/myapp/detail.htm?apkName=com.pelrevia.hpay"
                            )
                            //QQ空间分享的图片地址以列表传入
                            val imgUrlList = ArrayList<String>()
                            imgUrlList.add("https://share.example/img/logo.png")
                            params.putStringArrayList("imageUrl", imgUrlList)
                            // Creates the SDK instance the same way as the QQ branch, but calls
                            // shareToQzone with the list-based image parameter.
                            Tencent.createInstance("YOUR_QQ_APP_ID", activity!!.applicationContext)
                                .shareToQzone(this@MeFragment.activity, params, MyIUiListener())
                        }
                    }.build().show()
            }

            R.id.rl_me_message -> {
                intent.setClass(this.context, MessageActivity::class.java)
                startActivity(intent)
            }

            R.id.rl_call -> {

                // The action sheet has a cancel button and one other entry. Position 0 in the
                // listener is the first entry of the array, the call button.
                AlertView(
                    "联系方式",
                    null,
                    "取消",
                    null,
                    arrayOf("拨打电话"),
                    this.context,
                    AlertView.Style.ActionSheet,
                    OnItemClickListener { o, position -> // 判断是否拥有权限
                        when (position) {
                            // When permission is missing, the call is not placed here.
                            // requestPermissions uses request code 0, and
                            // onRequestPermissionsResult continues from that code, so the two must
                            // stay equal.
                            0 -> if (ContextCompat.checkSelfPermission(
                                    context!!,
                                    Manifest.permission.CALL_PHONE
                                )
                                == PackageManager.PERMISSION_DENIED
                            ) {
                                // 申请打电话权限
                                requestPermissions(
                                    arrayOf(Manifest.permission.CALL_PHONE),
                                    0
                                )

                            } else {
                                // ACTION_CALL dials without a confirmation screen and needs
                                // CALL_PHONE. The same number and steps are repeated in
                                // onRequestPermissionsResult, so any change must be made in both
                                // places.
                                val uriTel = Uri.parse("tel:4000000000")
                                val intentTel = Intent()
                                intentTel.action = Intent.ACTION_CALL
                                intentTel.data = uriTel
                                startActivity(intentTel)
                            }

                            1 ->

                                try {
                                    // format fills the %s with the uin string. If no app handles
                                    // that scheme, startActivity throws, and the catch shows a
                                    // toast asking the user to install QQ.
                                    val url =
                                        "mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1".format("100000000")
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    ToastUtil.ToastShort(context, "请先安装QQ!")
                                }


                        }
                    }).setCancelable(true).show()
            }

            R.id.rl_me_setting -> {
                intent.setClass(this.context, SettingActivity::class.java)
                startActivity(intent)
            }

            // 退出按钮
            R.id.tv_exit -> {
                // Opens the login screen, then finishes the host activity so Back does not return
                // to it. This branch only navigates; nothing here clears the stored merchant
                // values.
                intent.setClass(this.context, LoginActivity::class.java)
                startActivity(intent)
                activity!!.finish()
            }
        }
    }

    /**
     * The lint warning is suppressed because the label texts below are built by string
     * concatenation.
     */
    @SuppressLint("SetTextI18n")
    override fun init() {
        // Casting context to Activity throws if the fragment's context is not an Activity.
        QMUIStatusBarHelper.translucent(context as Activity)

        // requireView throws unless the view from initLayout is already attached, so init must run
        // after the view exists. Each row found here is bound to the shared onClick.
        val riInfo = requireView().findViewById<RelativeLayout>(R.id.rl_me_info)
        riInfo.setOnClickListener(this)
        val rlCardManage = requireView().findViewById<RelativeLayout>(R.id.rl_me_card_manage)
        rlCardManage.setOnClickListener(this)
        val rlShare = requireView().findViewById<RelativeLayout>(R.id.rl_share)
        rlShare.setOnClickListener(this)
        val rlMessage = requireView().findViewById<RelativeLayout>(R.id.rl_me_message)
        rlMessage.setOnClickListener(this)
        val rlSetting = requireView().findViewById<RelativeLayout>(R.id.rl_me_setting)
        rlSetting.setOnClickListener(this)
        val rlAgent = requireView().findViewById<RelativeLayout>(R.id.rl_agent)
        rlAgent.setOnClickListener(this)
        val tvExit = requireView().findViewById<TextView>(R.id.tv_exit)
        tvExit.setOnClickListener(this)
        val rlCall = requireView().findViewById<RelativeLayout>(R.id.rl_call)
        rlCall.setOnClickListener(this)

        val tvBusinessName = requireView().findViewById<TextView>(R.id.tv_business_name)
        // The lookup defaults to "" for a missing key, so the label then shows with nothing after
        // it.
        tvBusinessName.text = "商户名称：" + BaseApplication.getInstance()["business_name", ""]

        val tvBusinessNumber = requireView().findViewById<TextView>(R.id.tv_business_number)
        tvBusinessNumber.text = "商户编号：" + BaseApplication.getInstance()["business_number", ""]

        //该账号不显示个人信息入口
        if("13000000000"==BaseApplication.getInstance()["phone",""]){
            riInfo.visibility= View.GONE
        }else{
            // Visibility is set in both branches, so running init again restores the row when the
            // stored phone changes.
            riInfo.visibility= View.VISIBLE
        }

    }

    override fun initLayout(): View {
        // Inflating with a null parent means the root element's layout parameters from XML are not
        // applied at this point.
        val view = LayoutInflater.from(this.context).inflate(R.layout.me_fragment, null)
        return view
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 0 matches the CALL_PHONE request made in onClick. An empty grantResults, as from an
        // interrupted request, does nothing. Only the first result is checked, because exactly one
        // permission was requested.
        if (requestCode == 0 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.ToastShort(this.context, "请先授予拨打电话权限!")
            } else {
                val uriTel = Uri.parse("tel:4000000000")
                val intentTel = Intent()
                intentTel.action = Intent.ACTION_CALL
                intentTel.data = uriTel
                startActivity(intentTel)
            }


        }
    }


}
