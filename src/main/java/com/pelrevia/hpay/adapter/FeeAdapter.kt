/*
 * Binds a list of fee-rate offers into RecyclerView rows and lets the user pick one through a
 * network request. Each row shows the offer's name, its T0 debit and credit rates, a logo, an
 * optional cover overlay and a progress bar of today's used amount against a daily cap. Rows whose
 * cap is reached are greyed. Tapping the select button shows one shared loading dialog and posts
 * the offer's selectNum with the stored agent and merchant numbers. A success code then tells the
 * host through OnUpdateListener.
 */
package com.pelrevia.hpay.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.BusinessFeeBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.ToastUtil
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import es.dmoral.toasty.Toasty

import java.math.RoundingMode
import java.text.DecimalFormat

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

/**
 * The list is read by position on every bind and click, so changes to it must be followed by the
 * matching notify call.
 */
class FeeAdapter(var context: Context, var list: List<BusinessFeeBean.ResponseBean.OptimizationFeeListBean>) : RecyclerView.Adapter<FeeAdapter.Holder>() {

    /**
     * Created once, on the first onCreateViewHolder, and shared by every row; onBindViewHolder
     * relies on that having happened first.
     */
    lateinit var mTipDialog: QMUITipDialog

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {

        //动态设置父布局的高度 为自适应高度
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // Measures the row with no size limit so the cover overlay can be given the row's full
        // natural height and lie over the whole item.
        holder.rl_root.measure(spec, spec)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.height = holder.rl_root.measuredHeight
        holder.rl_cover.layoutParams = layoutParams

        try {
            // The cover shows only when imageFlage is exactly "1"; empty, any other value, or an
            // exception while reading it all hide it.
            val s = list[position].imageFlage
            if (TextUtils.isEmpty(s)) {
                holder.iv_cover.visibility = View.GONE
                holder.rl_cover.visibility = View.GONE
            } else {
                if (s == "1") {
                    holder.rl_cover.visibility = View.VISIBLE
                    holder.iv_cover.visibility = View.VISIBLE
                } else {
                    holder.iv_cover.visibility = View.GONE
                    holder.rl_cover.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            holder.iv_cover.visibility = View.GONE
            holder.rl_cover.visibility = View.GONE
        }


        val selectName = list[position].selectName

        // The info icon appears only for these two price names, and each has its own explanation
        // layout in the sheet opened below.
        if (selectName == "劲爆价" || selectName == "秒杀价") {
            holder.iv_info.visibility = View.VISIBLE
        } else {
            holder.iv_info.visibility = View.GONE
        }

        holder.iv_info.setOnClickListener {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
            // Stays a plain empty View for any other name; the icon is hidden then, so that case
            // is normally not reachable from a tap.
            var view = View(context)
            if (selectName == "劲爆价") {
                view = LayoutInflater.from(context).inflate(R.layout.fee_question, null, false)
            } else if (selectName == "秒杀价") {
                view = LayoutInflater.from(context).inflate(R.layout.ms_question, null, false)
            }
            // The sheet has only the header view and no list items; the item listener just closes
            // it.
            builder.addHeaderView(view)
                    .setOnSheetItemClickListener { dialog, itemView, position, tag -> dialog.dismiss() }
                    .build()
                    .show()

        }

        holder.fee_title.text = selectName
        // The rate string from the bean gets "%" appended and is coloured separately from the
        // label by the HTML font tags.
        holder.t0DebitCardFee.text = Html.fromHtml("<font color=\"#363636\">T0 借记卡费率 </font><font color=\"#6f7cff\">${list[position].t0DebitCardFee + "%"}</font>")
        holder.t0CreditCardFee.text = Html.fromHtml("<font color=\"#363636\">T0 贷记卡费率 </font><font color=\"#6f7cff\">${list[position].t0CreditCardFee + "%"}</font>")

        // ic_launcher shows until the logo loads.
        Glide.with(context).load(list[position].logoUrl).placeholder(R.drawable.ic_launcher).into(holder.iv_icon)

        try {
            // The bar works in whole units: only the integer part before the dot is kept, so
            // "500.00" gives a max of 500.
            var max = list[position].sysDaySum.split(".")[0].toInt()
            // Used amount is the system and real finished sums, each cut to its integer part
            // first, so "120.50" and "30.75" give 150.
            var progress = list[position].sysDayFinishSum.split(".")[0].toInt() + list[position].realityDayFinishSum.split(".")[0].toInt()

            // Over the cap: the label shows the real sum, floored to two decimals, and is pinned
            // to 100.00%. For example, a max of 100 with sums "80.9" and "40.5" shows "121.40元
            // 100.00%".
            if (progress > max) {//当进度已经大于最大值设为灰色背景
                val df = DecimalFormat("0.00")
                //超过最大数值 如何解决 百分比 显示
                df.maximumFractionDigits = 2 //小数位 2 位
                df.groupingSize = 0
                df.roundingMode = RoundingMode.FLOOR //与小数位 设计2有关，不进行 四合五入，当2位以后的数字全部清零
                holder.tv_rest.text = df.format(list[position].sysDayFinishSum.toDouble() + list[position].realityDayFinishSum.toDouble()) + "元 " + "100.00%"
                // Clamped so the bar shows full rather than past its max.
                progress = max
                holder.tv_select.setBackgroundResource(R.drawable.fee_bg_false)//当申报记录大于最大申报量时设为不可申报
                holder.tv_select.setTextColor(ContextCompat.getColor(context, R.color.grey))
            } else {
                // Reached only when there is no cap and nothing used. The bar is forced to 100 of
                // 100 and the row is greyed, so a zero cap reads as full.
                if (max == 0) {
                    max = 100
                    progress = 100
                    holder.tv_select.setBackgroundResource(R.drawable.fee_bg_false)
                    holder.tv_select.setTextColor(ContextCompat.getColor(context, R.color.grey))
                    holder.tv_rest.text = "0.00元 100.00%"
                } else {
                    // Exactly at the cap: same grey styling and 100.00% as the over-cap case, with
                    // no clamping needed.
                    if (progress == max) {
                        val df = DecimalFormat("0.00")
                        //超过最大数值 如何解决 百分比 显示
                        df.maximumFractionDigits = 2 //小数位 2 位
                        df.groupingSize = 0
                        df.roundingMode = RoundingMode.FLOOR //与小数位 设计2有关，不进行 四合五入，当2位以后的数字全部清零
                        holder.tv_rest.text = df.format(list[position].sysDayFinishSum.toDouble() + list[position].realityDayFinishSum.toDouble()) + "元 " + "100.00%"
                        holder.tv_select.setBackgroundResource(R.drawable.fee_bg_false)
                        holder.tv_select.setTextColor(ContextCompat.getColor(context, R.color.grey))
                    } else {
                        holder.tv_select.setBackgroundResource(R.drawable.fee_bg)
                        holder.tv_select.setTextColor(ContextCompat.getColor(context, R.color.title))
                        val df = DecimalFormat("0.00")
                        //超过最大数值 如何解决 百分比 显示
                        df.maximumFractionDigits = 2 //小数位 2 位
                        df.groupingSize = 0
                        df.roundingMode = RoundingMode.FLOOR //与小数位 设计2有关，不进行 四合五入，当2位以后的数字全部清零
                        // Under the cap: the percentage uses the full decimal sums, floored. For
                        // example, 151.25 of "500.00" gives "151.25元 30.25%".
                        holder.tv_rest.text = df.format(list[position].sysDayFinishSum.toDouble() + list[position].realityDayFinishSum.toDouble()) + "元 " + df.format((list[position].sysDayFinishSum.toDouble() + list[position].realityDayFinishSum.toDouble()) / list[position].sysDaySum.toDouble() * 100) + "%"
                    }
                }
            }

            // Applied after all branches, so max and progress always reflect any clamping or the
            // zero-cap override above.
            holder.fee_progress.max = max
            holder.fee_progress.progress = progress

        } catch (e: Exception) {
            // Runs if a sum is null or not numeric; the bar and label then keep whatever the
            // recycled holder last showed.
            e.printStackTrace()
        }

        holder.tv_select.setOnClickListener {
            // The dialog cannot be cancelled, so it stays up until onSuccess or onError dismisses
            // it.
            mTipDialog.show()

            val map = HashMap<String, String>()
            map["selectNum"] = list[position].selectNum
            // Agent and merchant numbers come from values stored in BaseApplication; an empty
            // string is sent if none is stored.
            map["agentNum"] = BaseApplication.getInstance().get("agentNum", "")
            map["mercNum"] = BaseApplication.getInstance().get("business_number", "")
            val data = Gson().toJson(map)
            LogUtils.d(data)
            // The JSON map is passed through Des3Util.encode and sent as the single form field
            // requestData.
            OkGo.post("https://pay.example/pmsOptimizationFee/chooseFee.action").params("requestData", Des3Util.encode(data)).execute(object : StringCallback() {
                override fun onSuccess(p0: String?, p1: Call?, p2: Response?) {
                    mTipDialog.dismiss()
                    try {
                        val jsonObject = JSONObject(p0)
                        // The reply is a JSON wrapper whose responseData field is passed through
                        // Des3Util.decode and parsed as the real JSON.
                        val responseData = Des3Util.decode(jsonObject.getString("responseData"))
                        LogUtils.d(responseData)
                        val json = JSONObject(responseData)

                        // Only "0000" counts as success and triggers the host refresh; the
                        // server's msg is shown in both cases.
                        if (json.getString("code") == "0000") {
                            ToastUtil.ToastCenter(context, json.getString("msg"))
                            // setOnUpdateListener must be called before any selection succeeds.
                            // Otherwise this lateinit access throws, and the catch below turns
                            // that into the error toast.
                            updateListener.onClick()
                        } else {
                            ToastUtil.ToastCenter(context, json.getString("msg"))
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Also covers a reply that is not JSON, lacks responseData or code, or
                        // does not decode.
                        Toasty.error(context, "服务器异常").show()
                    }
                }

                override fun onError(call: Call?, response: Response?, e: java.lang.Exception?) {
                    super.onError(call, response, e)
                    mTipDialog.dismiss()
                    // Network or HTTP failure: the dialog is dismissed here too, so it never stays
                    // on screen.
                    Toasty.error(context, "服务器异常").show()
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Builds the shared dialog lazily because the first row to be created is the first point
        // where it is needed.
        if (!this::mTipDialog.isInitialized) initDialog()
        val view = LayoutInflater.from(context).inflate(R.layout.fee_item, null, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Looks up each row view once when the holder is created, so binding does no findViewById
     * calls.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var fee_title: TextView = itemView.findViewById(R.id.fee_title)
        var t0DebitCardFee: TextView = itemView.findViewById(R.id.t0DebitCardFee)
        var t0CreditCardFee: TextView = itemView.findViewById(R.id.t0CreditCardFee)
        var fee_progress: ProgressBar = itemView.findViewById(R.id.fee_progress)
        var tv_rest: TextView = itemView.findViewById(R.id.tv_rest)
        var tv_select: TextView = itemView.findViewById(R.id.tv_select)
        var iv_icon: ImageView = itemView.findViewById(R.id.iv_icon)
        var iv_info: ImageView = itemView.findViewById(R.id.iv_info)
        var iv_cover: ImageView = itemView.findViewById(R.id.iv_cover)
        var rl_root: RelativeLayout = itemView.findViewById(R.id.rl_root)
        var rl_cover: RelativeLayout = itemView.findViewById(R.id.rl_cover)
    }

    /**
     * A loading dialog with a wait message; it cannot be dismissed by back or outside touches,
     * which blocks repeat taps while a request is running.
     */
    private fun initDialog(): QMUITipDialog {
        mTipDialog = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍等...")
                .create()
        mTipDialog.setCancelable(false)
        mTipDialog.setCanceledOnTouchOutside(false)
        return mTipDialog
    }

    lateinit var updateListener: OnUpdateListener

    fun setOnUpdateListener(updateListener: OnUpdateListener) {
        this.updateListener = updateListener
    }

    /**
     * Has one callback, which the adapter fires after a successful selection so the host can
     * reload the offers.
     */
    interface OnUpdateListener {
        fun onClick()
    }
}
