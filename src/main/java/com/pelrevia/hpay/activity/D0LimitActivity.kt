/*
 * Hosts two pages in a ViewPager driven by a QMUITabSegment. CreditCardFragment sits under the
 * credit-card check tab and VideoCheckFragment under the D0 quota tab, paired by their order in
 * mList and in the addTab calls. Tab clicks scroll the pager with animation, and
 * setupWithViewPager keeps the tab and page selections in step. About 300 ms after init, it asks
 * for camera permission when camera or storage access is not yet granted.
 */
package com.pelrevia.hpay.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.MainAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.fragment.CreditCardFragment
import com.pelrevia.hpay.fragment.VideoCheckFragment
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.activity_d0_limit.*

class D0LimitActivity : BaseActivity() {
    // Page list handed to MainAdapter; its order sets which fragment each tab index shows.
    private lateinit var mList: ArrayList<Fragment>
    override fun initLayout(): Int {
        return R.layout.activity_d0_limit
    }

    override fun init() {
        top_left.text = resource.getString(R.string.main)
        top_back.setOnClickListener { finish() }
        top_title.text = resource.getString(R.string.d_up)
        mList = ArrayList()
        mList.add(CreditCardFragment())
        mList.add(VideoCheckFragment())
        var mainFragmentAdapter = MainAdapter(supportFragmentManager, mList)
        limit_pager.adapter = mainFragmentAdapter
        // A limit of 2 keeps both pages alive once created, so switching tabs does not rebuild
        // either fragment.
        limit_pager.offscreenPageLimit = 2
        limit_pager.adapter = mainFragmentAdapter
        val tab1 = QMUITabSegment.Tab("信用卡验卡")
        tab1.setTextColor(application.resources.getColor(R.color.gray_text), -1)

        val tab2 = QMUITabSegment.Tab("D0额度")
        tab2.setTextColor(application.resources.getColor(R.color.gray_text), -1)
        tabs.addTab(tab1)
        tabs.addTab(tab2)
        // Passing false keeps the two tabs added above instead of building tabs from adapter page
        // titles.
        tabs.setupWithViewPager(limit_pager, false)
        tabs.setIndicatorWidthAdjustContent(true)
        tabs.setIndicatorPosition(false)
        tabs.setHasIndicator(true)
        tabs.setOnTabClickListener { index -> limit_pager.setCurrentItem(index, true) }
        Handler().postDelayed({
            checkPermission()
        }, 300)
    }


    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(Manifest.permission.CAMERA),
                0
            )
        }
    }

}
