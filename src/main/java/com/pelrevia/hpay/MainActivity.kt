/*
 * Builds the three-page pager and its tab bar in init, keeping the tab highlight in step with the
 * page whether the user taps a tab or swipes. At start it also fetches the merchant's profile by
 * the stored business_number and copies its fields into BaseApplication's preferences for other
 * screens. On each resume it checks the passwordChanged flag and, when it is set, leaves for the
 * login screen.
 */
package com.pelrevia.hpay

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.pelrevia.hpay.Bean.InfoBean
import com.pelrevia.hpay.activity.LoginActivity
import com.pelrevia.hpay.adapter.MainAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.fragment.MainFragment
import com.pelrevia.hpay.fragment.MeFragment
import com.pelrevia.hpay.fragment.TransFragment
import okhttp3.Call
import okhttp3.Response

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
        fragments.add(MainFragment())
        fragments.add(TransFragment())
        fragments.add(MeFragment())
        val pager = findViewById<ViewPager>(R.id.main_pager)
        pager.adapter = MainAdapter(supportFragmentManager, fragments)
        // With three pages, a limit of 2 keeps every fragment created, so switching tabs never
        // rebuilds one.
        pager.offscreenPageLimit = 2
        for (id in intArrayOf(R.id.tab_home, R.id.tab_trans, R.id.tab_me)) {
            val tab = findViewById<TextView>(id)
            // index is read before add, so the three taps map to pages 0, 1 and 2 in the same
            // order as the fragments above.
            val index = tabs.size
            tab.setOnClickListener { pager.currentItem = index }
            tabs.add(tab)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        // Adding the listener does not report the page already shown, so the first tab is
        // highlighted by hand.
        selectTab(0)
        loadMerchant()
    }

    // the merchant's profile (findByMercNum): keeps the keys other screens send (phone, ID and name as the server's ciphertext)
    private fun loadMerchant() {
        OkGo.post("https://merchant.example/merController/findByMercNum.action")
            .params("mercNum", BaseApplication.getInstance()["business_number", ""])
            .execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    try {
                        val info = Gson().fromJson(s, InfoBean::class.java)
                        // Only code "0000" updates the preferences; any other reply leaves the
                        // earlier stored values in place.
                        if (info.code == "0000") {
                            val r = info.response
                            val app = BaseApplication.getInstance()
                            app.set("mercNum", r.mercNum)
                            app.set("corporatname", r.corporationName)
                            app.set("id", r.crpIdNo)
                            app.set("agentNum", r.agentnum)
                            app.set("bankpro", r.bankpro)
                            app.set("bankcity", r.bankcity)
                            app.set("provinceCity", r.provinceCity)
                            app.set("phone", r.phone)
                        }
                    } catch (e: Exception) {
                        // A parse failure is only logged; nothing is stored and the screen stays
                        // as it is.
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun selectTab(position: Int) {
        for (i in tabs.indices) {
            tabs[i].isSelected = i == position
        }
    }

    override fun onResume() {
        super.onResume()
        if (passwordChanged) {
            // The flag is cleared before leaving, so later resumes do not open the login screen
            // again.
            passwordChanged = false
            startActivity(Intent(this, LoginActivity::class.java))
            // finish removes this screen, so pressing back from login does not return here.
            finish()
        }
    }
}
