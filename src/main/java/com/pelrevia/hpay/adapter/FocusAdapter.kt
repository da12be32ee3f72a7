/*
 * Lists resource-pool businesses, showing each business name with the one province and city given
 * at construction. Tapping a row's iv_focus image passes that business's businessNum and
 * businessName to mItemClickListener. That listener is lateinit, so it must be assigned before any
 * tap.
 */
package com.pelrevia.hpay.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelrevia.hpay.Bean.OrderBean
import com.pelrevia.hpay.R

class FocusAdapter : RecyclerView.Adapter<FocusAdapter.Holder> {
    var list:List<OrderBean.ResourcePoolBean>
    val context: Context
    lateinit var mItemClickListener:ItemClickListener
    /**
     * One province and city are shared by every row, not taken per item.
     */
    var province:OrderBean.ProvinceBean
    var city:OrderBean.CityBean

    constructor(context: Context,
                list: List<OrderBean.ResourcePoolBean>,
                province: OrderBean.ProvinceBean,
                city: OrderBean.CityBean
    ) : super() {
        this.context = context
        this.list = list
        this.province = province
        this.city = city
    }

    class Holder:RecyclerView.ViewHolder {
        var name: TextView
        var pc: TextView
        var iv_focus: ImageView
        constructor(itemView:View) : super(itemView){
            iv_focus = itemView.findViewById(R.id.iv_focus)
            name = itemView.findViewById(R.id.name)
            pc = itemView.findViewById(R.id.pc)
        }

    }

    interface ItemClickListener {
        fun onItemClick(id:String,name:String)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(View.inflate(context, R.layout.focus_item,null))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = list.get(position).businessName
        // The two names are joined with no separator; "A" and "B" display as "AB".
        holder.pc.text = province.provinceName+city.name
        // A new click listener replaces the old one on every bind. The lambda captures the
        // position the holder was bound at.
        holder.iv_focus.setOnClickListener {
            mItemClickListener.onItemClick(list.get(position).businessNum,list.get(position).businessName)
        }
    }
}
