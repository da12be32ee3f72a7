package com.pelrevia.hpay.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.pelrevia.hpay.activity.WebActivity

/**
 * Opens the page of a carousel image (its goalUrl) in the in-app web page.
 */
class ViewpagerClickListener(private val adapter: MainFragment.ViewpagerAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = adapter.context
        // the images live in the fragment that hosts the pager
        val fragment = (context as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MainFragment>().firstOrNull() ?: return
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra("title", "详情")
        intent.putExtra("url", fragment.images[position].goalUrl)
        context.startActivity(intent)
    }
}
