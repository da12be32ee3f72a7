/*
 * Shows transaction records as rows of merchant name and amount, and opens TransDetailActivity for
 * a tapped row. The list is fixed at construction and read live by getItemCount and binding. The
 * detail screen receives four String extras: "order" from the merchant system number, "money",
 * "name" and "type" from the MCC value.
 */
package com.pelrevia.hpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrevia.hpay.Bean.TransSearchBean;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.activity.TransDetailActivity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransAdapter extends RecyclerView.Adapter<TransAdapter.MyHolder> {

    private Context mContext;
    private List<TransSearchBean.ResponseBean.ListBean> mList;

    /**
     * Although context is marked nullable, it is used to inflate rows and to start the detail
     * screen, so a null context fails on the first row created.
     */
    public TransAdapter(@Nullable Context context, @NotNull List<TransSearchBean.ResponseBean.ListBean> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps the row root's layout_ attributes
        // without adding the view to parent twice.
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.trans_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.name.setText(mList.get(position).getMERCNAME());
        // The amount is appended in whatever string form getTRANSAMOUNT has, with no rounding or
        // formatting.
        holder.money.setText("￥" + mList.get(position).getTRANSAMOUNT());
        holder.mLl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TransDetailActivity.class);
                // Appending "" turns every extra into a String, so a null field arrives as the
                // text "null" rather than as a missing extra.
                intent.putExtra("order", mList.get(position).getMERCSYSNO() + "");
                intent.putExtra("money", mList.get(position).getTRANSAMOUNT() + "");
                intent.putExtra("name", mList.get(position).getMERCNAME() + "");
                intent.putExtra("type", mList.get(position).getMccValue() + "");
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLl_item;
        private TextView name;
        private TextView money;

        MyHolder(View itemView) {
            super(itemView);
            mLl_item = itemView.findViewById(R.id.ll_item);
            name = itemView.findViewById(R.id.name);
            money = itemView.findViewById(R.id.money);
        }
    }


}
