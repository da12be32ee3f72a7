/*
 * Turns each outcome of a Tencent share callback into a short toast on the application context; a
 * null error still toasts, with the text ending in null, and warnings are ignored.
 */
package com.pelrevia.hpay

import com.pelrevia.hpay.utils.ToastUtil
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * Reports the outcome of a QQ share to the user.
 */
class MyIUiListener : IUiListener {
    override fun onComplete(o: Any?) {
        ToastUtil.ToastShort(BaseApplication.getInstance(), "分享成功")
    }

    override fun onError(e: UiError?) {
        ToastUtil.ToastShort(BaseApplication.getInstance(), "分享失败：" + e?.errorMessage)
    }

    override fun onCancel() {
        ToastUtil.ToastShort(BaseApplication.getInstance(), "分享取消")
    }

    override fun onWarning(code: Int) {
    }
}
