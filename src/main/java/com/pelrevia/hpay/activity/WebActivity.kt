/*
 * Shows a web page in one of two ways, chosen by the title extra. One specific title loads the url
 * extra as inline HTML into the layout's ProgressWebView. Any other title hides that view and lets
 * AgentWeb load the url inside ll_root. Only the ProgressWebView gets the custom WebViewClient,
 * the "android" JavaScript bridge and a long-press sheet. The sheet's first item injects script
 * that calls back into InJavaScriptLocalObj to scan a QR code out of a base64 background image.
 * The top-bar back button and system back both ask AgentWeb first, then the ProgressWebView
 * history, and only then close the screen.
 */
package com.pelrevia.hpay.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrevia.hpay.R
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.BitmapUtils
import com.pelrevia.hpay.utils.ProgressWebView
import com.pelrevia.hpay.utils.ToastUtil
import com.bolex.pressscan.ScanTools
import com.just.agentweb.AgentWeb
import com.lidroid.xutils.util.LogUtils
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

class WebActivity : BaseActivity() {
    /**
     * Stays null on the inline-HTML path, so the null-checked agentWeb calls below fall through to
     * the ProgressWebView.
     */
    private var agentWeb: AgentWeb? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {
        // Runs before any content loads, so the settings, bridge and client are already in place
        // when loadData is called.
        initWeb();

        try {
            val title = intent.getStringExtra("title")
            val url = intent.getStringExtra("url")
            findViewById<TextView>(R.id.top_title).setText(title)
            // On this branch the url extra holds HTML markup rather than an address, and a null
            // extra becomes an empty page.
            if (title=="交易分期"){
                findViewById<ProgressWebView>(R.id.web).loadData(url ?: "","text/html; charset=UTF-8",null);
            }else{
                // The unused ProgressWebView is hidden so that AgentWeb's own view fills ll_root.
                findViewById<ProgressWebView>(R.id.web).setVisibility(View.GONE)
                agentWeb = AgentWeb.with(this)//传入Activity or Fragment
                    .setAgentWebParent(findViewById<LinearLayout>(R.id.ll_root),LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                    .useDefaultIndicator()// 使用默认进度条
                    .createAgentWeb()
                    .ready()
                    .go(url)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<TextView>(R.id.top_left).setText("返回")
        findViewById<LinearLayout>(R.id.top_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Order matters because the ProgressWebView is hidden while AgentWeb is active, so
                // its history is checked only when AgentWeb reports it had nothing to go back to.
                if (agentWeb?.back() == true) return
                if (findViewById<ProgressWebView>(R.id.web).canGoBack()){
                    findViewById<ProgressWebView>(R.id.web).goBack()
                }else
                finish()
            }
        })
        findViewById<ImageView>(R.id.iv_close).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWeb() {
        val webSetting = findViewById<ProgressWebView>(R.id.web).getSettings()

        // Passing false clears only the in-memory resource cache and leaves files on disk.
        findViewById<ProgressWebView>(R.id.web).clearCache(false)

        try {
            webSetting.setDatabaseEnabled(true)
            // Database storage goes in a webcache folder under the app cache directory.
            val appCachePath = applicationContext.getCacheDir().absolutePath + "/webcache"
            webSetting.setDatabasePath(appCachePath)
            webSetting.setJavaScriptEnabled(true)
            webSetting.setSupportZoom(true)
            // Exposes the bridge to page script as window.android, which the script injected from
            // the long-press sheet calls as android.setBase64.
            findViewById<ProgressWebView>(R.id.web).addJavascriptInterface(InJavaScriptLocalObj(context,findViewById(R.id.web)), "android")
            findViewById<ProgressWebView>(R.id.web).setWebViewClient(BasicWebViewClientEx())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var imagePath = ""

        findViewById<ProgressWebView>(R.id.web).setOnLongClickListener(object :View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                val builder=QMUIBottomSheet.BottomListSheetBuilder(context)
                builder.addItem("识别图片中的二维码")
                    .addItem("取消 ")
                    .setOnSheetItemClickListener(object :QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener{
                        override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                            dialog!!.dismiss()
                            if (position==0){
                                // Reads the inline background-image style of the div at index 15
                                // and passes that string to the bridge; if that element does not
                                // exist, the script fails before reaching the bridge.
                                var js= "android.setBase64(document.getElementsByTagName(\"div\")[15].style.backgroundImage)"
                                findViewById<ProgressWebView>(R.id.web).loadUrl("javascript:"+js)
                            }
                        }
                    })
                    .build().show()
                val htr =(v as WebView).hitTestResult

                if (htr.type == WebView.HitTestResult.IMAGE_TYPE  ||
                    htr.type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
                    htr.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                ) {

                    imagePath = htr.extra!!.toString()
                }

                // Returning false leaves the long press unconsumed.
                return false
            }
        })


    }

    class InJavaScriptLocalObj(var context: Context,var web:ProgressWebView) {
        @JavascriptInterface
        fun setBase64(html: String) {
            try {
                // Strips the data-URL prefix and every closing parenthesis, leaving the base64
                // payload for decoding.
                val base64=html.replace("url(\"data:image/png;base64,","").replace(")","")
                var bitmap=BitmapUtils.base64ToBitmap(base64)//解码后的图片
                println(base64)
                val result =ScanTools.scanBitmap(bitmap)
                println(result)
                val scheme = Uri.parse(result).scheme
                // Only http or https results are opened; an empty result parses with a null
                // scheme, which also fails this check.
                if (result.isEmpty() || !(scheme.equals("http", true) || scheme.equals("https", true))){
                    ToastUtil.ToastCenter(context, "识别失败")
                }else{
                    (context as Activity).runOnUiThread(object :Runnable{
                        override fun run() {
                            web.loadUrl(result)
                        }
                    })

                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any decoding or scanning exception ends in the same failure toast as an
                // unrecognised code.
                ToastUtil.ToastCenter(context, "识别失败")
            }
        }
    }


    private inner class BasicWebViewClientEx : WebViewClient() {
        /* (non-Javadoc)
        * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
        */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            var isHandled = false
            // Web addresses stay in this WebView. Any other scheme is handed to an ACTION_VIEW
            // intent and reported as handled, so the WebView does not try to load it even when no
            // app can open it.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url)
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                isHandled = true

            }

            return isHandled
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel()
        }


        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val webSetting = view!!.getSettings()
            // Re-enables network images once a page finishes, and the top-bar title then follows
            // the page's own title.
            webSetting.setBlockNetworkImage(false)
            try {
                findViewById<TextView>(R.id.top_title).setText(view.getTitle())

                LogUtils.d(view.getTitle())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onBackPressed() {
        // Uses the same order as the top-bar back button, but falls back to the default back
        // behaviour instead of calling finish().
        if (agentWeb?.back() == true) return
        if (findViewById<ProgressWebView>(R.id.web).canGoBack()){
            findViewById<ProgressWebView>(R.id.web).goBack()
        }else
            super.onBackPressed()
    }

    override fun initLayout():Int {
        return R.layout.activity_web
    }
}
