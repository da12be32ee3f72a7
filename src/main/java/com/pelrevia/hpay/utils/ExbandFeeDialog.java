/*
 * Shows a titled, cancellable two-level list of fee options and reports which child the user
 * picks. setTitle and setData only store values. onCreate, on first show, puts the title in the
 * header and attaches an adapter that reads the stored list on each call, so both must be set
 * first. A child tap dismisses the dialog and passes the group and child positions, which index
 * into the list given to setData, to the MessageListener.
 */
package com.pelrevia.hpay.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrevia.hpay.Bean.ExbandBean;
import com.pelrevia.hpay.R;

import java.util.List;

public class ExbandFeeDialog extends Dialog {
    /**
     * Kept for inflating row views in the adapter.
     */
    private final Context context;
    private List<ExbandBean.ResponseBean> list;
    @BindView(R.id.fee_title)
    TextView mFeeTitle;
    @BindView(R.id.fee_list)
    ExpandableListView mFeeList;
    @BindView(R.id.rl)
    RelativeLayout mRl;
    String title;

    public String getTitle() {
        return title;
    }

    /**
     * A String argument selects this overload over Dialog.setTitle(CharSequence), so the window
     * title is untouched and the text appears only in mFeeTitle.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public ExbandFeeDialog(@NonNull Context context) {
        super(context, R.style.fee_dialog);
        this.context = context;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exband_fee_dialog_layout);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        mFeeTitle.setText(title);
        mFeeList.setAdapter(new ExbandAdapter());
        mFeeList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Dismisses before notifying, and returning true marks the tap as handled.
                // messageListener must be set before any child can be tapped, since it is called
                // without a null check.
                dismiss();
                messageListener.onItemChoiced(groupPosition, childPosition);
                return true;
            }
        });
    }

    /**
     * The group count and child counts come from the outer list and each entry's event child list.
     * convertView is never reused, so every row is inflated anew.
     */
    public class ExbandAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).getEventChildList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.fee_parent_item, null);
            TextView tv_parent = view.findViewById(R.id.tv_parent);
            ImageView tv_arrow = view.findViewById(R.id.tv_arrow);
            tv_parent.setText(list.get(groupPosition).getEventName());
            // Expanded groups show the blue down arrow and collapsed ones the grey up arrow.
            if (isExpanded) {
                tv_arrow.setImageResource(R.drawable.arrow_down_blue);
            } else {
                tv_arrow.setImageResource(R.drawable.arrow_up_grey);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.fee_child_item, null);
            TextView tv_child = view.findViewById(R.id.tv_child);
            // The child text comes from the entry at childPosition in this group's own list.
            List<ExbandBean.ResponseBean.EventChildListBean> childList = list.get(groupPosition).getEventChildList();
            tv_child.setText(childList.get(childPosition).getChildEventName());

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Stored by reference and read by the adapter, so it must be non-null before the dialog is
     * shown.
     */
    public void setData(List<ExbandBean.ResponseBean> list) {
        this.list = list;
    }

    public void setHeight() {

    }

    public interface MessageListener {
        void onItemChoiced(int parentPos, int childPos);
    }

    private MessageListener messageListener;

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
