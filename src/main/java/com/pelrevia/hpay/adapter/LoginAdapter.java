/*
 * Lists the merchants from a login answer by name and reports the position of a tapped row through
 * ItemClickListener. The caller maps that position back to its own list, and taps do nothing while
 * no listener is set.
 */
package com.pelrevia.hpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrevia.hpay.Bean.LoginBean;
import com.pelrevia.hpay.R;

import java.util.List;

/**
 * The merchants of one phone, to choose the one to log in with.
 */
public class LoginAdapter extends RecyclerView.Adapter<LoginAdapter.Holder> {
    private final Context context;
    private final List<LoginBean.ResponseBean> list;
    /**
     * Optional; it is checked for null at each tap.
     */
    private ItemClickListener mItemClickListener;

    public interface ItemClickListener {
        void onLoginListItemClick(int position);
    }

    public LoginAdapter(Context context, List<LoginBean.ResponseBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setMItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.login_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(list.get(position).getMercName());
        // Each bind sets a new listener, replacing the one left from the row's previous item.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                // getAdapterPosition is read at tap time, so the reported position is where the
                // row is now, not where it was bound.
                mItemClickListener.onLoginListItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.login_item_name);
        }
    }
}
