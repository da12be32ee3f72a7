/*
 * Shows each system notice as a row with its title, time and content, taken from the list at the
 * bound position.
 */
package com.pelrevia.hpay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelrevia.hpay.Bean.MessageBean
import com.pelrevia.hpay.R

/**
 * One row per system notice: title, time and content.
 */
class MessageAdapter(val context: Context, val list: List<MessageBean.ResponseBean>) :
    RecyclerView.Adapter<MessageAdapter.Holder>() {

    /**
     * Looks up the three text views once per row, so binding does not search the view tree again.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.message_title)
        val time: TextView = itemView.findViewById(R.id.message_time)
        val content: TextView = itemView.findViewById(R.id.message_content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.message_item, parent, false))
    }

    override fun getItemCount(): Int = list.size

    /**
     * All three texts are set on every bind, so a recycled row never keeps an earlier notice's
     * text.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = list[position].title
        holder.time.text = list[position].createTime
        holder.content.text = list[position].content
    }
}
