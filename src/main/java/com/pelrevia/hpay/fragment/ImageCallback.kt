/*
 * Decodes the carousel answer and, when its code is "0000", replaces the fragment's image list and
 * gives the carousel pager a new adapter; any other code is shown as a centred toast. The
 * responseData field holds Base64 3DES text, which Des3Util.decode turns into JSON for Gson.
 */
package com.pelrevia.hpay.fragment

import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.lzy.okgo.callback.StringCallback
import com.pelrevia.hpay.Bean.MainImageBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.ToastUtil
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

/**
 * Answer of the home tab's carousel (getAppIconList "carousel", 3DES): fills the fragment's images and its pager.
 */
class ImageCallback(private val fragment: MainFragment) : StringCallback() {
    override fun onSuccess(s: String, call: Call?, response: Response?) {
        // If the fragment's view is already gone, the answer is dropped.
        val view = fragment.view ?: return
        try {
            val bean = Gson().fromJson(Des3Util.decode(JSONObject(s).getString("responseData")), MainImageBean::class.java)
            if (bean.code == "0000") {
                // The list is cleared before it is refilled, so a repeated answer replaces the
                // images instead of appending duplicates.
                fragment.images.clear()
                fragment.images.addAll(bean.response)
                view.findViewById<ViewPager>(R.id.fragment_viewpager).adapter = fragment.ViewpagerAdapter(fragment.requireActivity())
            } else {
                ToastUtil.ToastCenter(fragment.context, bean.msg)
            }
        } catch (e: Exception) {
            // Malformed JSON, a missing field or a failed decryption is only logged, and the pager
            // keeps its old adapter.
            e.printStackTrace()
        }
    }
}
