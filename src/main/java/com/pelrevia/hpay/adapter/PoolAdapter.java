/*
 * Shows each merchant found in the resource pool with its name, location and category. Only a
 * row's focus icon reacts to taps, and it passes that merchant's businessNum and name to
 * ItemClickListener. The caller uses these to make that merchant its default.
 */
package com.pelrevia.hpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrevia.hpay.Bean.PoolBean;
import com.pelrevia.hpay.R;

import java.util.List;

/**
 * The resource pool merchants found; the focus icon of a row makes it the merchant's default.
 */
public class PoolAdapter extends RecyclerView.Adapter<PoolAdapter.Holder> {
    private final Context context;
    private final List<PoolBean.ResponseBean> list;
    /**
     * Optional; taps on the focus icon do nothing while it is null.
     */
    private ItemClickListener mItemClickListener;

    /** id receives the row's businessNum. */
    public interface ItemClickListener {
        void onItemClick(String id, String name);
    }

    public PoolAdapter(Context context, List<PoolBean.ResponseBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setMItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.pool_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PoolBean.ResponseBean bean = list.get(position);
        holder.name.setText(bean.getBusinessName());
        // Joins province, city and area with single spaces; for example, province A, city B and
        // area C show as "A B C".
        holder.pc.setText(bean.getProvinceName() + " " + bean.getCityName() + " " + bean.getArea());
        holder.mcc.setText(bean.getMccName());
        // The lambda holds the bean bound here, and the next bind of this row replaces the
        // listener, so a tap always reports the row's current merchant.
        holder.focus.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(bean.getBusinessNum(), bean.getBusinessName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the four views once per row, so binding does not search the view tree again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView pc;
        final TextView mcc;
        final ImageView focus;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            pc = itemView.findViewById(R.id.pc);
            mcc = itemView.findViewById(R.id.mcc_name);
            focus = itemView.findViewById(R.id.iv_focus);
        }
    }
}
