package com.pelrevia.hpay

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pelrevia.hpay.activity.LoginActivity
import com.pelrevia.hpay.adapter.MainAdapter
import com.pelrevia.hpay.base.BaseActivity

/**
 * The main screen after login: the home, transactions and me tabs in a ViewPager with a bottom tab bar.
 */
class MainActivity : BaseActivity() {

    companion object {
        // set when the password was changed: the user must log in again
        var passwordChanged = false
    }

    private val tabs = ArrayList<TextView>()

    override fun initLayout(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        val fragments = ArrayList<Fragment>()
        fragments.add(com.pelrevia.hpay.fragment.TransFragment())
        val pager = findViewById<ViewPager>(R.id.main_pager)
        pager.adapter = MainAdapter(supportFragmentManager, fragments)
        pager.offscreenPageLimit = 2
        for (id in intArrayOf(R.id.tab_home, R.id.tab_trans, R.id.tab_me)) {
            val tab = findViewById<TextView>(id)
            val index = tabs.size
            tab.setOnClickListener { pager.currentItem = index }
            tabs.add(tab)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        selectTab(0)
    }

    private fun selectTab(position: Int) {
        for (i in tabs.indices) {
            tabs[i].isSelected = i == position
        }
    }

    override fun onResume() {
        super.onResume()
        if (passwordChanged) {
            passwordChanged = false
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
