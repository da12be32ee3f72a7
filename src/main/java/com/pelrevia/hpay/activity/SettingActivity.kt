/*
 * Builds the settings screen inside init, with no state kept between calls. It sets the title bar
 * texts and makes the back control close the screen. One row opens the password change screen. Two
 * rows open WebActivity, passing a "title" and a "url" extra. The installed version name is shown
 * in a label.
 */
package com.pelrevia.hpay.activity

import android.content.Intent
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity

class SettingActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_setting
    }

    override fun init() {
        findViewById<RelativeLayout>(R.id.rl_change).setOnClickListener {
            startActivity(Intent(this,ChangePwbActivity::class.java))

        }
        val top_title = findViewById<TextView>(R.id.top_title)
        top_title.text = "设置"
        val top_left = findViewById<TextView>(R.id.top_left)
        top_left.text = "我的"

        findViewById<LinearLayout>(R.id.top_back).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.tv_service).setOnClickListener {
            // WebActivity receives the page heading and address as the "title" and "url" string
            // extras.
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra(
                "url",
                "https://app.example/ys.html"
            )
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.tv_user).setOnClickListener {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("title", "用户协议")
            intent.putExtra(
                "url",
                "https://app.example/agreement.html"
            )
            startActivity(intent)
        }
        // The app's own package is looked up; if the lookup throws, the exception is ignored and
        // the version label keeps its layout text.
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            findViewById<TextView>(R.id.tv_version).text = versionName
        } catch (e: java.lang.Exception) {
        }

    }
}
