/*
 * Feeds an expandable list from two parts that the caller sets. mList gives the groups in order,
 * and mParent maps each group to its bills. Group rows show the type and total, and child rows
 * show the time, merchant and amount. The setters only swap references and do not notify the list.
 */
package com.pelrevia.hpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelrevia.hpay.Bean.CardBean;
import com.pelrevia.hpay.Bean.CreditCardDetailDTO;
import com.pelrevia.hpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A card's bills in the detail screen: one group per spending type with its total, its bills below.
 */
public class CreditDetailAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    /**
     * Looked up with the CardBean objects from mList, so finding a group's bills depends on
     * CardBean's equals and hashCode.
     */
    private HashMap<CardBean, List<CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean>> mParent = new HashMap<>();
    private ArrayList<CardBean> mList = new ArrayList<>();

    public CreditDetailAdapter(Context context) {
        mContext = context;
    }

    public void setParent(HashMap<CardBean, List<CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean>> parent) {
        mParent = parent;
    }

    public void setList(ArrayList<CardBean> list) {
        mList = list;
    }

    /**
     * A group with no entry in mParent gets an empty list, so it shows with no children instead of
     * failing.
     */
    private List<CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean> children(int groupPosition) {
        List<CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean> lists = mParent.get(mList.get(groupPosition));
        return lists == null ? new ArrayList<>() : lists;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public CardBean getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is reused when given. Every text is set again on each call, so a reused row
        // never shows an old group.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.credit_detail_group, parent, false);
        CardBean group = getGroup(groupPosition);
        ((TextView) view.findViewById(R.id.tv_type)).setText(group.getType());
        ((TextView) view.findViewById(R.id.tv_money_sum)).setText("合计 " + group.getMoneySum() + " 元");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reused rows get all three texts set again, so no earlier bill's values remain.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.credit_detail_item, parent, false);
        CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean bill = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.tv_time)).setText(bill.getTransTime());
        ((TextView) view.findViewById(R.id.tv_merc)).setText(bill.getMercName());
        ((TextView) view.findViewById(R.id.tv_amount)).setText(bill.getTransAmount() + " 元");
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Bill rows can be selected, unlike the rows of the question list.
        return true;
    }
}
