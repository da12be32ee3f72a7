/*
 * Runs the launch screen, which either asks for consent on first use or shows a splash ad, and
 * then opens LoginActivity. While the stored "service" flag is "0", a ServiceDialog is shown:
 * confirming it sets up the ad SDK, stores "1" and opens login, while cancelling just closes the
 * app screen. Once the flag is set, or if the dialog cannot be built, the ad is loaded into
 * splash_container with this activity as its listener. Skip, close, error and click callbacks all
 * lead to next(), and canJump plus the isFinishing check keep login from opening twice.
 */
package com.pelrevia.hpay.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.R
import com.pelrevia.hpay.utils.ServiceDialog
import com.meishu.sdk.core.AdSdk
import com.meishu.sdk.core.MSAdConfig
import com.meishu.sdk.core.ad.splash.ISplashAd
import com.meishu.sdk.core.ad.splash.SplashAdListener
import com.meishu.sdk.core.ad.splash.SplashAdLoader
import com.meishu.sdk.core.loader.AdPlatformError
import com.meishu.sdk.core.loader.InteractionListener

class SplashActivity : AppCompatActivity(),SplashAdListener{
   /**
    * Holds the ad handed to onAdLoaded.
    */
   private var splashAd:ISplashAd<*>?=null
    /**
     * Set to true whenever the splash ad load is started.
     */
    private var autoShow=false

    /**
     * When false, the next onAdClosed does not navigate; onAdClosed and onStop both reset it to
     * true.
     */
    private  var canJump=true

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        // The flags let the layout extend behind the system bars and hide the navigation bar in
        // immersive mode.
        val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        decorView.systemUiVisibility=option
        setContentView(R.layout.activity_splash)
        // The default "0" means a fresh install always takes the consent path.
        if(BaseApplication.getInstance().get("service","0").equals("0")){
            val serviceDialog: ServiceDialog
            try {
                serviceDialog = ServiceDialog(this)
                serviceDialog.setMessageListener(object : ServiceDialog.MessageListener{
                    override fun confirm() {
                        try {
                            var config = MSAdConfig.Builder()
                                .appId("appid") //由平台分配的应用ID 不为空
                                .isTest(false) //测试模式
                                .enableDebug(true)
                                .downloadConfirm(0)
                                .build()
                            // An SDK setup failure is caught, so consent is still stored and login
                            // still opens.
                            AdSdk.init(this@SplashActivity,config)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        // Storing "1" sends later launches straight to the splash ad.
                        BaseApplication.getInstance().set("service","1")
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                        finish()
                    }

                    override fun cancel() {
                        finish()
                    }

                })
            }catch (e:Exception){
                // If building the dialog throws, this falls back to the same ad load as the else
                // branch and returns, skipping show().
                SplashAdLoader(this, findViewById<RelativeLayout>(R.id.splash_container), BaseApplication.getInstance().SPLASH_ID, this, 3000).loadAd()
                autoShow=true
                return
            }

            try {
                // A failure to show the dialog is swallowed, leaving the splash layout on screen
                // with no way forward.
                serviceDialog.show()
            }catch (e:Exception){

            }
        }else{
            SplashAdLoader(this, findViewById<RelativeLayout>(R.id.splash_container), BaseApplication.getInstance().SPLASH_ID, this, 3000).loadAd()
            autoShow=true
        }

    }

    override fun onAdSkip(ad: ISplashAd<*>?) {
       // A skip goes on to login; clearing canJump makes the onAdClosed that follows skip next().
       canJump=false
       next()
    }

    override fun onAdExposure() {

    }

    override fun onAdPresent(ad: ISplashAd<*>?) {
    }

    override fun onAdClosed() {
        if (canJump){
            next()
        }
        canJump=true
    }

    /**
     * A failed ad still moves on to login, so the user is not left on the splash screen.
     */
    override fun onAdError() {

        next()
    }

    override fun onAdPlatformError(error: AdPlatformError?) {

    }

    override fun onAdTick(tick: Long) {

    }

    override fun onAdTimeOver(ad: ISplashAd<*>?) {

    }

    /**
     * Resets the flag so that a close arriving after the screen returns from the background still
     * navigates.
     */
    override fun onStop() {
        super.onStop()
        canJump=true
    }

    /**
     * Registers a click listener on the loaded ad so that a click also leads to login.
     */
    override fun onAdLoaded(splashAd: ISplashAd<*>) {
        this.splashAd=splashAd
        splashAd.setInteractionListener(object :InteractionListener{
            override fun onAdClicked() {
                println("ad点击")
                next()
            }
        })

    }

    private fun next(){
        // A click already went on to login; the close that follows must not open it again.
        if (isFinishing) return
        // Calling finish() first makes isFinishing true, so any later call to next() returns
        // early.
        finish()
        startActivity(Intent(this, LoginActivity::class.java))
    }
}
