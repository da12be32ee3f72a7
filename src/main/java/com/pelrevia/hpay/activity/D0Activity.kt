/*
 * Shows the D0 quota layout under a title bar whose back control closes the screen.
 */
package com.pelrevia.hpay.activity

import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import kotlinx.android.synthetic.main.activity_d0.*

class D0Activity : BaseActivity() {

    override fun initLayout(): Int {
        return R.layout.activity_d0
    }

    override fun init() {
        top_left.text = "首页"
        top_title.text = "D0额度"
        top_back.setOnClickListener { finish() }
    }

}
