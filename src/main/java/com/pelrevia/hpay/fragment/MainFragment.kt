/*
 * Builds the home screen: init wires the shortcut rows to onClick, slows the page animation of two
 * ViewPagers, starts three network requests and fills a fixed four-item grid. A single Handler
 * drives a loop that moves both the carousel pager and the ad pager forward every 3500 ms and
 * wraps to the first page. onResume starts that loop, and onPause, onDestroyView and onDestroy
 * clear it. The carousel and ad requests post a JSON body passed through Des3Util.encode, while
 * the notice request posts no body. The two inner PagerAdapters build pages from the images list
 * and from an AdBean list.
 */
package com.pelrevia.hpay.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.AdBean
import com.pelrevia.hpay.Bean.MainImageBean
import com.pelrevia.hpay.Bean.MessageBean
import com.pelrevia.hpay.Bean.SpecialBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.activity.BusinessFeeActivity
import com.pelrevia.hpay.activity.ColdActivity
import com.pelrevia.hpay.activity.D0LimitActivity
import com.pelrevia.hpay.activity.HelpActivity
import com.pelrevia.hpay.activity.MessageActivity
import com.pelrevia.hpay.activity.OrderActivity
import com.pelrevia.hpay.activity.QuestionActivity
import com.pelrevia.hpay.activity.WalletActivity
import com.pelrevia.hpay.activity.WebActivity
import com.pelrevia.hpay.base.BaseFragment
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.FixedSpeedScroller
import com.pelrevia.hpay.utils.MarqueTextView
import com.pelrevia.hpay.utils.ToastUtil
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import java.lang.reflect.Field
import kotlin.TypeCastException
import okhttp3.Call
import okhttp3.Response

/**
 * The fragment is its own View.OnClickListener, so every row registered in init goes through the
 * single onClick dispatcher below.
 */
class MainFragment : BaseFragment(), View.OnClickListener {
    /**
     * Read by the Handler's wrap check and by ViewpagerAdapter.getCount. If its size changes while
     * the carousel is shown, the pager adapter has to be notified, as PagerAdapter requires.
     */
    var images = ArrayList<MainImageBean.ResponseBean>() // 获取数据的数组集合

    var mCurrentIndex: Int = 0
    /**
     * Assigned only in init. Reading it earlier throws UninitializedPropertyAccessException, which
     * is why each lifecycle method that touches it sits inside a try block.
     */
    private lateinit var handler : Handler //轮播自动翻页的Handler

    private var mDotDis: Int = 0

    private val mImgList = java.util.ArrayList<ImageView>()

    @SuppressLint("HandlerLeak")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun init() {
        (context ?: throw TypeCastException("null cannot be cast to non-null type android.app.Activity")).let {
            requireView().findViewById<LinearLayout>(R.id.ll_wallet).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.ll_order).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.ll_limit).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.ll_title).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.iv_question).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.ll_fee).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.iv_web).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.iv_help).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.ll_cold).setOnClickListener(this)
            // Replaces ViewPager's private mScroller field through reflection with a
            // FixedSpeedScroller and gives it 1200 through setmDuration. If the field lookup or
            // the set fails, the exception is printed and the pager keeps its own scroller.
            try {
                val mScroller: Field
                mScroller = ViewPager::class.java.getDeclaredField("mScroller")
                mScroller.isAccessible = true
                //创建一个速度修改器
                val mFixedSpeedScroller = FixedSpeedScroller(requireView().findViewById<ViewPager>(R.id.fragment_viewpager).context)
                mScroller.set(requireView().findViewById<ViewPager>(R.id.fragment_viewpager), mFixedSpeedScroller)
                mFixedSpeedScroller.setmDuration(1200)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Same swap for the ad pager, in its own try block so that a failure on the carousel
            // does not skip this one.
            try {
                val mScroller: Field
                mScroller = ViewPager::class.java.getDeclaredField("mScroller")
                mScroller.isAccessible = true
                //创建一个速度修改器
                val mFixedSpeedScroller = FixedSpeedScroller(requireView().findViewById<ViewPager>(R.id.ad_viewpager).context)
                mScroller.set(requireView().findViewById<ViewPager>(R.id.ad_viewpager), mFixedSpeedScroller)
                mFixedSpeedScroller.setmDuration(1200)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Each message advances both pagers by one page and then posts the next message, so
            // one pending message keeps the loop alive.
            handler = Handler(Handler.Callback {
                try {
                    var item = requireView().findViewById<ViewPager>(R.id.fragment_viewpager).currentItem

                    // Wrap example: with 3 images and the current item at 2, item+1 = 3 ≥ 3, so
                    // item becomes -1 and the pager moves to 0. With no images, 0+1 ≥ 0 also sends
                    // it to page 0.
                    if ((item + 1) >= images.size){
                        item = -1
                    }
                    requireView().findViewById<ViewPager>(R.id.fragment_viewpager).setCurrentItem(item + 1, true)


                    var adItem = requireView().findViewById<ViewPager>(R.id.ad_viewpager).currentItem
                    // If the ad pager has no adapter yet, its count is taken as 0, so it is always
                    // sent to page 0.
                    if ((adItem + 1) >= (requireView().findViewById<ViewPager>(R.id.ad_viewpager).adapter?.count ?: 0)){
                        adItem = -1
                    }
                    requireView().findViewById<ViewPager>(R.id.ad_viewpager).setCurrentItem(adItem + 1, true)
                    // If any step above throws, this repost is skipped and the loop stays stopped
                    // until onResume finds no pending message and starts it again.
                    handler.sendEmptyMessageDelayed(0, 3500)
                }catch (e : Exception){

                }
                // Returning false means the message is not marked handled, so
                // Handler.handleMessage also runs after this callback.
                false
            })
            // All three requests are asynchronous, so their responses may arrive in any order,
            // unrelated to the order of these calls.
            getTitle()
            getImage()
            getMiddle()
            setSpecial()
            // When the stored mobile value equals this exact string, the bottom grid row and the
            // card are hidden; for any other value both are shown.
            if (BaseApplication.getInstance().get("mobile", "") == "10000000000"){
                requireView().findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.card_v).visibility = View.GONE

            }else{
                requireView().findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.card_v).visibility = View.VISIBLE

            }
        }

    }

    /**
     * Each registered id opens one Activity; a click from any other view does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_wallet -> {
                startActivity(Intent(context, WalletActivity::class.java))
            }
            R.id.ll_order -> {
                startActivity(Intent(context, OrderActivity::class.java))
            }
            R.id.ll_limit -> {
                startActivity(Intent(context, D0LimitActivity::class.java))
            }
            R.id.ll_cold -> {
                startActivity(Intent(context, ColdActivity::class.java))
            }
            R.id.iv_question -> {
                startActivity(Intent(context, QuestionActivity::class.java))
            }
            R.id.ll_fee -> {
                startActivity(Intent(context, BusinessFeeActivity::class.java))
            }
            R.id.iv_help -> {
                startActivity(Intent(context, HelpActivity::class.java))
            }
            R.id.ll_title -> {
                startActivity(Intent(context, MessageActivity::class.java))

            }
            // The web screen gets its title and page address as "title" and "url" extras.
            R.id.iv_web -> {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra("title", "有钱会刷")
                intent.putExtra("url", "https://pay-service.example/helpDoc.html")
                startActivity(intent)
            }

        }
    }
    private fun setSpecial() {
        // Four columns for four items, so the grid shows as one row.
        requireView().findViewById<RecyclerView>(R.id.rl_bottom).layoutManager = GridLayoutManager(activity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context"), 4)
        val data = ArrayList<SpecialBean>()

        for (img in arrayOf(R.drawable.fenqi, R.drawable.duiyu, R.drawable.pingan, R.drawable.faka)){
            val specialBean = SpecialBean()
            specialBean.img = img
            data.add(specialBean)
        }
        // Titles are paired with the drawables above by index, so this array must not be longer
        // than the drawable array or data[i] goes out of range.
        var i = 0
        for (title in arrayOf("分期支付", "兑鱼商城", "平安申请", "云闪付")){
            data[i].title = title
            i++
        }

       // Throws NullPointerException if the fragment has no host activity at this point.
       requireView().findViewById<RecyclerView>(R.id.rl_bottom).adapter = SpecialAdapter(activity ?: throw NullPointerException(), data)

    }

    /**
     * Binds each SpecialBean to an icon and a label from special_item.
     */
    class SpecialAdapter(var context : Context, var data: ArrayList<SpecialBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflating with a null parent means the root layout params from special_item are not
            // applied to the item view.
            return MyHolder(LayoutInflater.from(context).inflate(R.layout.special_item, null))
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<ImageView>(R.id.iv_img).setImageResource(data[position].img)
            holder.itemView.findViewById<TextView>(R.id.tv_text).text = data[position].title
            // A new listener is built on every bind and carries the bound position, so a recycled
            // view always reports its current item.
            holder.itemView.setOnClickListener(ItemClickListener(this,position))
        }

        class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        }

    }

    /**
     * Posts to the same endpoint as getImage with goalType "advert". The plain JSON is printed
     * before it is encoded, and the result goes to MiddleCallback with this fragment.
     */
    private fun getMiddle() {
        val data = HashMap<String, String>()
        data["appType"] = "merc"
        data["agentNum"] = (BaseApplication.getInstance().get("mobile", ""))
        data["goalType"] = ("advert")
        data["mercNum"] = (BaseApplication.getInstance().get("business_number", ""))
        val json = Gson().toJson(data)
        println("广告横幅====$json")
        // Catches exceptions raised while encoding or building the request; errors in the response
        // are left to the callback.
        try {
            OkGo.post("https://pay-service.example/appiconimage/getAppIconList.action")
                    .params("requestData", Des3Util.encode(json))
                    .execute(MiddleCallback(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the notice list for the marquee title. The request carries no parameters.
     */
    private fun getTitle() {
        OkGo.post("https://pay-service.example/tsysnoticeinfo/selectlist.action")    // 请求方式和请求url
                .execute(object : StringCallback() {
                    override fun onSuccess(responseData: String, call: Call, response: Response) {
                        // The response can arrive after the view is gone; returning early avoids
                        // requireView throwing.
                        if (view == null) return
                        LogUtils.d("MainFragment---$responseData")
                        try {
                            val messInfoDTO = Gson().fromJson(responseData, MessageBean::class.java)
                            // Only code "0000" counts as success; any other code shows the
                            // server's msg as a toast.
                            if (messInfoDTO.code == "0000") {
                                val notices = messInfoDTO.response

                                // If response is null, !! throws, and the catch below shows
                                // "服务器异常". An empty list shows the fixed welcome text, and
                                // otherwise only the first notice's content is used.
                                if (notices!!.isNotEmpty()){
                                    requireView().findViewById<MarqueTextView>(R.id.tv_title).text = notices[0]!!.content
                                }else{
                                    requireView().findViewById<MarqueTextView>(R.id.tv_title).text = "欢迎使用安付通个人版！"

                                }
                            } else {
                                ToastUtil.ToastCenter(context, messInfoDTO.msg)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtil.ToastCenter(context, "服务器异常")
                        }

                    }

                    // The same view check is needed on failure, because the toast needs a live
                    // context.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        if (view == null) return
                        super.onError(call, response, e)
                        ToastUtil.ToastCenter(context, "服务器异常")

                    }
                })
    }

    /**
     * Posts with goalType "carousel"; apart from that the body matches getMiddle, and the reply
     * goes to ImageCallback.
     */
    private fun getImage() {
        val data = HashMap<String, String>()
        data["appType"] = "merc"
        data["agentNum"] = (BaseApplication.getInstance().get("mobile", ""))
        data["goalType"] = ("carousel")
        data["mercNum"] = (BaseApplication.getInstance().get("business_number", ""))
        val json = Gson().toJson(data)
        println("轮播图====$json")
        try {
            OkGo.post("https://pay-service.example/appiconimage/getAppIconList.action")
                    .params("requestData", Des3Util.encode(json))
                    .execute(ImageCallback(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onPause() {
        super.onPause()
        try {
            // Clears all pending messages only if a message with what 0 is queued, which pauses
            // auto-paging while the fragment is not visible.
            if (handler.hasMessages(0)) {

                handler.removeCallbacksAndMessages(null)
            }
        }catch (e : Exception){

        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Starting only when no message 0 is pending keeps a second posting chain from
            // doubling the paging speed.
            if (!handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, 3500)
            }
        }catch (e: Exception){

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Clears pending messages so the loop does not call requireView after the view is
            // destroyed.
            handler.removeCallbacksAndMessages(null)
        }catch (e : Exception){

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            // Clears the queue again in case a message was posted after onDestroyView.
            handler.removeCallbacksAndMessages(null)
        }catch (e: Exception){

        }
    }

    /**
     * 首页顶部的"轮播图片"的适配器
     */
    inner class ViewpagerAdapter(internal val context: Context) : PagerAdapter() {

        /**
         * Reads the outer images list live, so the page count always matches that list.
         */
        override fun getCount(): Int {
            return images.size
        }

        /**
         * instantiateItem returns the ImageView itself as the key, so an identity check is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(this@MainFragment.context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val responseBean = images[position]
            // For "local" entries, imageUrl holds a drawable resource id as text; a non-numeric
            // value makes toInt throw NumberFormatException. Local images get no click listener.
            if (responseBean.appType == "local") {
                imageView.setImageResource(responseBean.imageUrl.toInt())
            } else {
                // Remote images are clickable only when goalUrl is non-empty; either way they are
                // loaded through Glide.
                if (responseBean.goalUrl.isNotEmpty()) {
                    imageView.setOnClickListener(ViewpagerClickListener(this, position))
                }
                Glide.with(context).load(responseBean.imageUrl).into(imageView)
            }
            container.addView(imageView)
            return imageView
        }
    }

    internal inner class AdpagerAdapter constructor(val context: Context, var imgs: List<AdBean.ResponseBean>) : PagerAdapter() {
        /**
         * Rebuilt on every instantiateItem, so it always holds the dialog made for the most
         * recently created page.
         */
        lateinit var mTipDialog : QMUITipDialog

        override fun getCount(): Int {
            return imgs.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Runs before the page type is checked, so a fresh, non-cancelable loading dialog
            // exists for both kinds of page.
            initDialog()

            // An entry whose imageName is "SDK" becomes a FrameLayout filled by the banner loader.
            // Any other entry becomes an ImageView loaded from imageUrl, with a click listener.
            if (imgs[position].imageName == "SDK") {
                val bannerContainer = FrameLayout(this.context)
                val adSize = bannerContainer.layoutParams
                // The context passed to the adapter must be an Activity, or this cast throws
                // ClassCastException. The banner id comes from BaseApplication.
                val bannerLoader = com.meishu.sdk.core.ad.banner.BannerAdLoader(context as Activity, BaseApplication.getInstance().BANNER_ID, BannerListener(bannerContainer))
                bannerLoader.loadAd()
                container.addView(bannerContainer)
                return bannerContainer
            } else {
                val imageView = ImageView(this@MainFragment.context)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                Glide.with(this.context).load(imgs[position].imageUrl).into(imageView)
                imageView.setOnClickListener(AdClickListener(this, position))
                container.addView(imageView)

                return imageView
            }
        }

        /**
         * Builds a loading-icon dialog with the text "请稍等...". It cannot be dismissed by the back
         * key or by touching outside.
         */
        private fun initDialog() : QMUITipDialog {
            mTipDialog = QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("请稍等...")
                    .create()
            mTipDialog.setCancelable(false)
            mTipDialog.setCanceledOnTouchOutside(false)
            return mTipDialog

        }
    }

    override fun initLayout(): View {
        // Inflated without a parent, so main_fragment's root layout params are not applied here;
        // init then finds its views through requireView.
        return LayoutInflater.from(context).inflate(R.layout.main_fragment, null)
    }

}
