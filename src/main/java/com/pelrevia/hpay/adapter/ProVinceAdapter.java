/*
 * Shows each province in a list by its name, using the shared single-text row layout.
 */
package com.pelrevia.hpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrevia.hpay.Bean.ProvinceResponseDTO;
import com.pelrevia.hpay.R;

import java.util.List;

/**
 * The province names of ProvinceListActivity's list.
 */
public class ProVinceAdapter extends ArrayAdapter<ProvinceResponseDTO> {

    public ProVinceAdapter(Context context, List<ProvinceResponseDTO> list) {
        super(context, R.layout.list_item_select, R.id.item, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row and fills R.id.item with the item's toString.
        // The next line replaces that text with the province name.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.item)).setText(getItem(position).getProvinceName());
        return view;
    }
}
