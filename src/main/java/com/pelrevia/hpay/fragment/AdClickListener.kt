package com.pelrevia.hpay.fragment

import android.content.Intent
import android.view.View
import com.pelrevia.hpay.activity.WebActivity

/**
 * Opens the page of an advert banner (its goalUrl, titled by its name) in the in-app web page.
 */
internal class AdClickListener(private val adapter: MainFragment.AdpagerAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val ad = adapter.imgs[position]
        if (ad.goalUrl.isEmpty()) return
        val intent = Intent(adapter.context, WebActivity::class.java)
        intent.putExtra("title", ad.imageName)
        intent.putExtra("url", ad.goalUrl)
        adapter.context.startActivity(intent)
    }
}
