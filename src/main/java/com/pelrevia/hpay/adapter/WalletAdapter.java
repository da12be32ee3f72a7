/*
 * Renders saved credit cards as rows showing the bank name, a masked card number decoded with
 * Des3Util, the amount spent and a masked holder name. Each row also gets a bank picture chosen by
 * substring, a background tint chosen from five bank-name lists, and a logo loaded with Glide.
 * Taps on the card area are forwarded by position to mItemClickListener, which must be set before
 * any tap. MyHolder's view fields are filled by ButterKnife in the holder constructor.
 */
package com.pelrevia.hpay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrevia.hpay.Bean.CreditCardBean;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.utils.Des3Util;
import com.pelrevia.hpay.utils.HideNumberUtil;
import com.bumptech.glide.Glide;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.MyHolder> {


    private Context mContext;

    /**
     * Held by reference from the constructor; count and binding read it live.
     */
    private List<CreditCardBean.ResponseBean> mList;

    /*
     * 蓝色
     *
     * */

    private String[] blueColor = new String[]{"中国建设银行",
            "交通银行",
            "兴业银行",
            "中国民生银行",
            "浦发银行",
            "天津银行",
            "广东发展银行",
            "齐鲁银行",
            "威海市商业银行",
            "上海银行"};
    /*
     * 红色
     * */
    private String[] redColor = new String[]{"中国银行",
            "华夏银行",
            "中国人民银行",
            "招商银行",
            "广发银行",
            "大连银行",
            "青岛银行",
            "中信银行",
            "北京银行",
            "中国工商银行",
            "南京银行"};
    /*
     * 绿色
     * */
    private String[] greenColor = new String[]{"中国农业发展银行",
            "中国农业银行",
            "中国信合",
            "中国邮政储蓄银行",
            "烟台银行",
            "日照银行"};
    /*
     * 黄色
     * */
    private String[] yelloColor = new String[]{"宁波银行",
            "浙商银行",
            "平安银行",
            "恒丰银行"};
    /*
     * 紫色
     * */
    private String[] violetColor = new String[]{"中国光大银行"};

    public WalletAdapter(Context context, List<CreditCardBean.ResponseBean> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.wallet_item,
                parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, @SuppressLint("RecyclerView") int position) {
        // The name is read once for the label and the picture; setBG reads it again from the list.
        final String bankName = mList.get(position).getBankName();
        holder.mBankName.setText(bankName);
        // A decode or masking failure is printed and leaves the number empty, so the rest of the row still binds.
        try {
            holder.mBankCard.setText(HideNumberUtil.hideCardNo(6, 4, Des3Util.decode(mList.get(position).getCardNum())));
        } catch (Exception e) {
            e.printStackTrace();
            holder.mBankCard.setText("");
        }
        holder.mBuy.setText("已消费: " + mList.get(position).getTransMoney() + " 元");
        holder.mBellDay.setText("姓名: " +
                HideNumberUtil.hideCardNo(1, 0, mList.get(position).getCardName()));
        // Picture and tint are chosen separately, so a bank can get its own picture with the
        // default green tint, or a tint with the fallback picture.
        getIvBg(bankName, holder.mIvBg);
        setBG(holder.ll_card, mList.get(position).getBankName());
        // The placeholder shows until Glide finishes loading the icon into the logo view.
        Glide.with(mContext).load("https://images.example/" + mList.get(position).getBankIcon()).placeholder(R.drawable.ic_launcher).into(holder.logo);
        holder.ll_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called with no null check, so the host must assign mItemClickListener before the
                // first tap.
                mItemClickListener.oncLick(position);
            }
        });
    }

    /**
     * Tests substrings in a fixed order, and the first match wins. For example, "中国农业银行" contains
     * "农业银行" and gets nong. A name that matches none of the tests gets corn.
     */
    private void getIvBg(String bankName, ImageView ivBg) {
        if (bankName.contains("北京银行")) {
            ivBg.setImageResource(R.mipmap.bjyh);
        } else if (bankName.contains("工商银行")) {
            ivBg.setImageResource(R.mipmap.gsyh);
        } else if (bankName.contains("华夏银行")) {
            ivBg.setImageResource(R.mipmap.hxyh);
        } else if (bankName.contains("交通银行")) {
            ivBg.setImageResource(R.mipmap.jtyh);
        } else if (bankName.contains("浦发银行")) {
            ivBg.setImageResource(R.mipmap.pfyh);
        } else if (bankName.contains("兴业银行")) {
            ivBg.setImageResource(R.mipmap.xyyh);
        } else if (bankName.contains("邮政储蓄")) {
            ivBg.setImageResource(R.mipmap.yzyh);
        } else if (bankName.contains("农业银行")) {
            ivBg.setImageResource(R.mipmap.nong);
        } else if (bankName.contains("人民银行")) {
            ivBg.setImageResource(R.mipmap.rmyh);
        } else if (bankName.contains("中国银行")) {
            ivBg.setImageResource(R.mipmap.zgyh);
        } else if (bankName.contains("中信银行")) {
            ivBg.setImageResource(R.mipmap.zxyh);

        } else {
            ivBg.setImageResource(R.mipmap.corn);
        }
    }

    @SuppressLint("ResourceType")
    private void setBG(View card, String name) {
        for (String bank : blueColor) {
            if (bank.contains(name)) {
                // SRC_IN replaces the background's colours with the tint but keeps its alpha, so
                // the card shape stays and only its colour changes.
                card.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.card_blue), PorterDuff.Mode.SRC_IN);
                return;
            }
        }
        for (String bank : redColor) {
            if (bank.contains(name)) {
                card.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.card_red), PorterDuff.Mode.SRC_IN);
                return;
            }
        }

        for (String bank : greenColor) {
            if (bank.contains(name)) {
                card.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.card_green), PorterDuff.Mode.SRC_IN);
                return;
            }
        }

        for (String bank : yelloColor) {
            if (bank.contains(name)) {
                card.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.card_yellow), PorterDuff.Mode.SRC_IN);
                return;
            }
        }

        for (String bank : violetColor) {
            if (bank.contains(name)) {
                card.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.card_violet), PorterDuff.Mode.SRC_IN);
                return;
            }
        }

        // With no list match the card gets the same green used for the green list.
        card.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.card_green), PorterDuff.Mode.SRC_IN);

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Public field with no setter; the host assigns it directly.
     */
    public ItemClickListener mItemClickListener;


    /**
     * Receives the adapter position that was bound to the tapped card area.
     */
    public interface ItemClickListener {
        void oncLick(int position);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bank_name)
        TextView mBankName;
        @BindView(R.id.iv_bg)
        ImageView mIvBg;
        @BindView(R.id.logo)
        ImageView logo;
        @BindView(R.id.bank_card)
        TextView mBankCard;
        @BindView(R.id.bell_day)
        TextView mBellDay;
        @BindView(R.id.buy)
        TextView mBuy;
        @BindView(R.id.pay_day)
        TextView mPayDay;
        @BindView(R.id.limit)
        TextView mLimit;
        @BindView(R.id.ll_center)
        LinearLayout mLlCenter;
        @BindView(R.id.ll_card)
        LinearLayout ll_card;

        MyHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through WalletAdapter$MyHolder_ViewBinding, which throws
            // if any of the ten ids is missing from wallet_item.
            ButterKnife.bind(this, itemView);
        }
    }


}
