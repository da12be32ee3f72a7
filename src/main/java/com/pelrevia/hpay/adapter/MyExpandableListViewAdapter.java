/*
 * Feeds an expandable list of common questions from two parts the caller sets. mList gives the
 * topic titles in order, and mParent maps each title to its questions. Group rows show the title,
 * and child rows show a question with its answer. The setters only swap references, so the list
 * shows new data only once it is told to redraw.
 */
package com.pelrevia.hpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelrevia.hpay.Bean.QuestionDTO;
import com.pelrevia.hpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The common questions: one group per topic title, its questions with their answers below.
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    /**
     * Keyed by the topic title string, so two topics with the same title share one list of
     * questions.
     */
    private HashMap<String, List<QuestionDTO.DataListBean.MyAgentListBean>> mParent = new HashMap<>();
    private ArrayList<String> mList = new ArrayList<>();

    public MyExpandableListViewAdapter(Context context) {
        mContext = context;
    }

    public void setParent(HashMap<String, List<QuestionDTO.DataListBean.MyAgentListBean>> parent) {
        mParent = parent;
    }

    public void setList(ArrayList<String> list) {
        mList = list;
    }

    /**
     * A title with no entry in mParent gets an empty list, so its group opens with nothing under
     * it instead of failing.
     */
    private List<QuestionDTO.DataListBean.MyAgentListBean> children(int groupPosition) {
        List<QuestionDTO.DataListBean.MyAgentListBean> items = mParent.get(mList.get(groupPosition));
        return items == null ? new ArrayList<>() : items;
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
    public String getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public QuestionDTO.DataListBean.MyAgentListBean getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions inside the group only, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates question_group only when no row is passed back; the title is set again on each
        // call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.question_group, parent, false);
        ((TextView) view.findViewById(R.id.tv_group)).setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Both the question and the answer are rewritten on each call, so a reused row shows only
        // the current item.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.question_item, parent, false);
        QuestionDTO.DataListBean.MyAgentListBean item = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.tv_question)).setText(item.getQuestion());
        ((TextView) view.findViewById(R.id.tv_answer)).setText(item.getAnswer());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Question rows cannot be selected; the answer is already visible in the child row itself.
        return false;
    }
}
