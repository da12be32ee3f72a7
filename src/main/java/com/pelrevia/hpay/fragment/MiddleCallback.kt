/*
 * Decodes the advert answer and, when its code is "0000", gives the ad pager a new AdpagerAdapter
 * built from the answer's list; other codes show their msg in a centred toast. Unlike the carousel
 * answer, the list goes straight to the adapter and is not kept on the fragment.
 */
package com.pelrevia.hpay.fragment

import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.lzy.okgo.callback.StringCallback
import com.pelrevia.hpay.Bean.AdBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.ToastUtil
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

/**
 * Answer of the home tab's advert banners (getAppIconList "advert", 3DES): fills the ad pager.
 */
class MiddleCallback(private val fragment: MainFragment) : StringCallback() {
    override fun onSuccess(s: String, call: Call?, response: Response?) {
        val view = fragment.view ?: return
        try {
            val bean = Gson().fromJson(Des3Util.decode(JSONObject(s).getString("responseData")), AdBean::class.java)
            if (bean.code == "0000") {
                view.findViewById<ViewPager>(R.id.ad_viewpager).adapter = fragment.AdpagerAdapter(fragment.requireActivity(), bean.response)
            } else {
                ToastUtil.ToastCenter(fragment.context, bean.msg)
            }
        } catch (e: Exception) {
            // Decoding or parsing failures are only logged, and the ad pager stays as it was.
            e.printStackTrace()
        }
    }
}
