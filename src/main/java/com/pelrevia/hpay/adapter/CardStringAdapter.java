/*
 * Serves one single-line row layout from one of three sources chosen by flag. Flag 1 uses the
 * string array, flag 2 the value of each liquidation type, and flag 3 the MCC code and category of
 * each industry entry. getCount and getView branch on the same flag, so only the source for that
 * flag needs to be set. Any other flag yields no rows.
 */
package com.pelrevia.hpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrevia.hpay.Bean.IndustryNumResponseDTO;
import com.pelrevia.hpay.Bean.LiquidationTypeResponseDTO;
import com.pelrevia.hpay.R;

import java.util.List;

public class CardStringAdapter extends BaseAdapter {
    private Context context;
    private String[] strings;
    private List<LiquidationTypeResponseDTO> responseDTOList;
    private List<IndustryNumResponseDTO> industryNumDTOList;
    private int flag;

    public CardStringAdapter(Context context, String[] strings, List<LiquidationTypeResponseDTO> responseDTOList, List<IndustryNumResponseDTO> industryNumDTOList, int flag) {
        this.context = context;
        this.strings = strings;
        this.responseDTOList = responseDTOList;
        this.industryNumDTOList = industryNumDTOList;
        this.flag = flag;
    }

    @Override
    public int getCount() {

        if (flag == 1) {
            return strings.length;
        } else if (flag == 2) {
            return responseDTOList.size();

        } else if (flag == 3) {
            return industryNumDTOList.size();
        }
        return 0;
    }

    /**
     * Replaces only the industry list, so it refreshes the rows only for an adapter built with
     * flag 3.
     */
    public void setDatas(List<IndustryNumResponseDTO> industryNumDTOList) {
        this.industryNumDTOList = industryNumDTOList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the data, so callers look items up in their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder = null;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_select, null);
            holder = new Holder();
            holder.item = view.findViewById(R.id.item);
            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }


        if (flag == 1) {

            holder.item.setText(strings[position]);
        } else if (flag == 2) {
            holder.item.setText(responseDTOList.get(position).getValue());
        } else if (flag == 3) {
            // Joins the two fields with a hyphen, so codes A and B show as A-B.
            holder.item.setText(industryNumDTOList.get(position).getMcccode() + "-" + industryNumDTOList.get(position).getJylb());
        }


        return view;
    }


    class Holder {
        private TextView item;
    }
}
