/*
 * Shows help topics as rows with a title, a subtitle and an icon loaded by Glide. Tapping a row
 * starts HelpDetailActivity, passing the topic's title and contentId as extras. Each holder
 * creation also rebuilds a non-cancelable loading QMUITipDialog into mTipDialog. An
 * OnUpdateListener can be registered through setOnUpdateListener and is held in a lateinit field.
 */
package com.pelrevia.hpay.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelrevia.hpay.Bean.HelpBean
import com.pelrevia.hpay.R
import com.pelrevia.hpay.activity.HelpDetailActivity
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

class HelpAdapter : RecyclerView.Adapter<HelpAdapter.Holder> {
    var context:Context
    var list:List<HelpBean.ResponseBean>
    lateinit var updateListener: OnUpdateListener
    lateinit var mTipDialog: QMUITipDialog

    constructor(context: Context, list:List<HelpBean.ResponseBean>) : super() {
        this.context = context
        this.list = list
    }
    class Holder:RecyclerView.ViewHolder {
        var tv_title: TextView
        var tv_content: TextView
        var iv_icon: ImageView
        var rl_content: RelativeLayout
        constructor(itemView:View) : super(itemView){
            tv_title = itemView.findViewById(R.id.tv_title)
            tv_content = itemView.findViewById(R.id.tv_content)
            iv_icon = itemView.findViewById(R.id.iv_icon)
            rl_content = itemView.findViewById(R.id.rl_content)
        }

    }
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tv_title.text = list.get(position).title
        holder.tv_content.text = list.get(position).subTitle
        // The ic_launcher drawable shows until Glide finishes loading iconUrl. With a null or
        // failing URL, the placeholder typically remains.
        Glide.with(context).load(list.get(position).iconUrl).placeholder(R.drawable.ic_launcher).into(holder.iv_icon)
        holder.rl_content.setOnClickListener {
            var intent = Intent(context, HelpDetailActivity::class.java)
            // Extras are keyed by plain strings, so the receiving side must use the identical
            // spellings "title" and "contentId".
            intent.putExtra("title",list.get(position).title)
            intent.putExtra("contentId",list.get(position).contentId)
            context.startActivity(intent)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Runs before inflation each time a holder is created, so mTipDialog is replaced by a
        // fresh instance every time.
        initDialog()
        return Holder(View.inflate(context, R.layout.lelp_item,null))
    }

    override fun getItemCount(): Int {
        return list.size
    }
    /**
     * Builds a loading-icon tip dialog with fixed text, stores it in mTipDialog and also returns
     * it.
     */
    private fun initDialog(): QMUITipDialog {
        mTipDialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("请稍等...")
            .create()
        // Neither the back key nor an outside touch dismisses it, so whoever shows it must dismiss
        // it explicitly.
        mTipDialog.setCancelable(false)
        mTipDialog.setCanceledOnTouchOutside(false)
        return mTipDialog
    }
    /**
     * 更新数据
     */
    interface OnUpdateListener {
        fun onClick()
    }
    /**
     * 更新数据
     */
    fun setOnUpdateListener(updateListener: OnUpdateListener) {
        this.updateListener = updateListener
    }

}
