/*
 * Feeds a ListView with branch names and reports taps through a caller-supplied ItemClickListener.
 * setDatas swaps the backing list and refreshes the rows. getView reuses each row's views through
 * a Holder stored as the view tag, and it rebinds the name and click handler for the current
 * position.
 */
package com.pelrevia.hpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrevia.hpay.Bean.BranchResponseDTO;
import com.pelrevia.hpay.R;

import java.util.List;

public class BranchSelectAdapter extends BaseAdapter {
    private Context context;
    private List<BranchResponseDTO> data;
    private ItemClickListener mItemClickListener;

    public BranchSelectAdapter(Context context,List<BranchResponseDTO> data){
        this.context = context;
        this.data = data;
    }

    /**
     * The list is kept by reference, so later changes to it show after the next
     * notifyDataSetChanged.
     */
    public void setDatas( List<BranchResponseDTO> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (data.size() != 0){
            return  data.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder = null;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_select, null);
            holder = new Holder();
            holder.item = view.findViewById(R.id.item);
            holder.ll_root =view.findViewById(R.id.ll_root);
            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }

        holder.item.setText(data.get(position).getName());
         // The handler is replaced on every bind, so a reused row reports its current position.
         // setClickListener must have been called before any tap, as the listener is invoked
         // without a check.
         holder.ll_root.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mItemClickListener.onClick(position,data);
             }
         });
        return view;
    }


    public void setClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Receives the whole list along with the position, so the caller reads the tapped item itself.
     */
    public interface ItemClickListener {
        void onClick(int position,List<BranchResponseDTO> data);
    }



    class Holder {
        private TextView item;
        private LinearLayout ll_root;
    }
}
