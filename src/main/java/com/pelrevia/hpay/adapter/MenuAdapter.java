/*
 * Turns a list of strings into popup menu rows, one text per row, using the activity's inflater
 * and reusing rows that the list passes back.
 */
package com.pelrevia.hpay.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrevia.hpay.R;

import java.util.List;

/**
 * The rows of a popup menu: one text each.
 */
public class MenuAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<String> mList;

    public MenuAdapter(Activity activity, List<String> list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the row's own text, so a click handler can get the chosen entry from its
        // position.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row has its text replaced on every call, so it never shows a stale entry.
        View view = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.menu_item, parent, false);
        ((TextView) view.findViewById(R.id.tv_menu)).setText(mList.get(position));
        return view;
    }
}
