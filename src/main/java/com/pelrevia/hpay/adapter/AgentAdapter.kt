/*
 * Turns a list of AgentBean.Response1Bean records into rows inflated from agent_item, one row per
 * element. Each row shows its 1-based ordinal, the vendor/model text, posNum and posBnum. Rows
 * alternate between pink and purple backgrounds by position. The constructor's Context is used
 * both to inflate rows and to resolve colors. The list reference is read directly, so callers that
 * change its contents must notify the adapter themselves.
 */
package com.pelrevia.hpay.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelrevia.hpay.Bean.AgentBean
import com.pelrevia.hpay.R

class AgentAdapter : RecyclerView.Adapter<AgentAdapter.Holder> {
    /**
     * Kept as the reference passed in; getItemCount and onBindViewHolder index it directly on
     * every call.
     */
    var list:List<AgentBean.Response1Bean>
    var context:Context

    constructor(context: Context, list:List<AgentBean.Response1Bean>) : super() {
        this.context = context
        this.list = list
    }

    class Holder:RecyclerView.ViewHolder {
        var agent_model: TextView
        var agent_sn: TextView
        var agent_number: TextView
        var ll_item: LinearLayout
        var agent_title: View
        var tv_count:TextView
        constructor(itemView:View) : super(itemView){
            agent_title = itemView.findViewById(R.id.agent_title)
            agent_model = itemView.findViewById(R.id.agent_model)
            agent_number = itemView.findViewById(R.id.agent_number)
            agent_sn = itemView.findViewById(R.id.agent_sn)
            tv_count = itemView.findViewById(R.id.tv_count)
            ll_item = itemView.findViewById(R.id.ll_item)
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Inflating with a null parent means the XML root's layout params are not resolved against
        // the RecyclerView.
        return Holder(View.inflate(context, R.layout.agent_item,null))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Ordinal is 1-based: position 0 shows "1" and position 4 shows "5".
        holder.tv_count.text = (position+1).toString()
        holder.agent_model.text = list.get(position).posVendorNamePosModel
        holder.agent_sn.text = list.get(position).posNum
        holder.agent_number.text = list.get(position).posBnum
        // Odd positions (1, 3, …) get agent_pink and even ones agent_purple. Both the title view
        // and the row container are colored. Both branches set every color because a recycled
        // holder would otherwise keep the previous row's background.
        if(position%2==1){
		holder.agent_title.setBackgroundColor(ContextCompat.getColor(context, R.color.agent_pink))
		    holder.ll_item.setBackgroundColor(ContextCompat.getColor(context, R.color.agent_pink))
        } else {
		 holder.agent_title.setBackgroundColor(ContextCompat.getColor(context, R.color.agent_purple))
		holder.ll_item.setBackgroundColor(ContextCompat.getColor(context, R.color.agent_purple))

        }
    }
}
