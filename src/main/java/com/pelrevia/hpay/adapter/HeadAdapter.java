/*
 * Shows the caller's bank list as one bank name per row, inflating list_item_select only when the
 * list passes no row to reuse.
 */
package com.pelrevia.hpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrevia.hpay.Bean.CardHeadDTO;
import com.pelrevia.hpay.R;

import java.util.List;

/**
 * Rows of the supported banks (their names) in the credit card form's bank search.
 */
public class HeadAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so changes the caller makes to the list show up the next time the view
     * redraws.
     */
    private final List<CardHeadDTO.ResponseBean.ListBean> list;

    public HeadAdapter(Context context, List<CardHeadDTO.ResponseBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole bank entry, not only its name.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_select, parent, false);
        ((TextView) view.findViewById(R.id.item)).setText(list.get(position).getBankname());
        return view;
    }
}
