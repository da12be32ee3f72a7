/*
 * Shows one card's details in a tinted dialog. The setters only store values, and onCreate, which
 * runs on first show, copies each stored value into the views once, so every setter must be called
 * before show(). The card number and holder name are masked through HideNumberUtil, and the bank
 * logo is loaded with Glide from a fixed host plus the stored path. The background picture is
 * chosen from the card name. Taps on the root view go to YesListener, while cancel and callDismiss
 * report to CancleListener.
 */
package com.pelrevia.hpay.utils;

import am.widget.shapeimageview.ShapeImageView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrevia.hpay.R;
import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class AlertItemDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds a colour resource id, not a colour value: onCreate resolves it with
     * ContextCompat.getColor, so setBg must receive an R.color id.
     */
    private int color;
    private String cardname, card, name, url;
    private String bellday, payday, limit, take;
    public AlertItemDialog.YesListener mYesListener;
    public AlertItemDialog.CancleListener mOnCancleListener;
    @BindView(R.id.iv_bank)
    ShapeImageView mIvBank;
    @BindView(R.id.card_name)
    TextView mCardName;
    @BindView(R.id.card)
    TextView mCard;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.iv_bg)
    ImageView mIvBg;
    @BindView(R.id.bell_day)
    TextView mBellDay;
    @BindView(R.id.pay_day)
    TextView mPayDay;
    @BindView(R.id.take)
    TextView mTake;
    @BindView(R.id.root_layout)
    LinearLayout mRoot_layout;
    @BindView(R.id.frame_list_card_item)
    LinearLayout frame_list_card_item;
    @BindView(R.id.limit)
    TextView mLimit;

    public AlertItemDialog(Context context) {
        super(context, R.style.message_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_item);
        ButterKnife.bind(this);

        findViewById(R.id.root_view).setOnClickListener(this);

        // Width fills the parent and height is fixed at 190dp in pixels, for example 570 px on a
        // density-3 screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = QMUIDisplayHelper.dp2px(getContext(), 190);
        frame_list_card_item.setLayoutParams(params);
        // SRC_IN keeps the background shape's alpha and replaces its colour with the resolved one.
        mRoot_layout.getBackground().setColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.SRC_IN);
        mCardName.setText(cardname);
        getIvBg(cardname, mIvBg);
        // Keeps the first six and last four characters: "6222021234567890" becomes
        // "622202******7890".
        mCard.setText(HideNumberUtil.hideCardNo(6, 4, card));
        // Keeps only the first character, so a three-character name shows that character followed
        // by two asterisks.
        mName.setText("姓名：" + HideNumberUtil.hideCardNo(1, 0, name));
        // The placeholder stays until the image at the host prefix plus url has loaded.
        Glide.with(getContext())
                .load("https://img.example/" + url)
                .placeholder(R.drawable.ic_launcher)
                .into(mIvBank);
        mTake.setText("已消费：" + take + "元");
        mBellDay.setText(bellday);
        mPayDay.setText(payday);
        mLimit.setText(limit);
    }

    /**
     * The first matching substring wins, checked in the order below, and a name that matches none
     * gets the default picture. name must not be null, since contains is called on it.
     */
    private void getIvBg(String name, ImageView imageView) {
        if (name.contains("北京银行")) {
            imageView.setImageResource(R.mipmap.bjyh);
        } else if (name.contains("工商银行")) {
            imageView.setImageResource(R.mipmap.gsyh);
        } else if (name.contains("华夏银行")) {
            imageView.setImageResource(R.mipmap.hxyh);
        } else if (name.contains("交通银行")) {
            imageView.setImageResource(R.mipmap.jtyh);
        } else if (name.contains("浦发银行")) {
            imageView.setImageResource(R.mipmap.pfyh);
        } else if (name.contains("兴业银行")) {
            imageView.setImageResource(R.mipmap.xyyh);
        } else if (name.contains("邮政储蓄")) {
            imageView.setImageResource(R.mipmap.yzyh);
        } else if (name.contains("农业银行")) {
            imageView.setImageResource(R.mipmap.nong);
        } else if (name.contains("人民银行")) {
            imageView.setImageResource(R.mipmap.rmyh);
        } else if (name.contains("中国银行")) {
            imageView.setImageResource(R.mipmap.zgyh);
        } else if (name.contains("中信银行")) {
            imageView.setImageResource(R.mipmap.zxyh);
        } else {
            imageView.setImageResource(R.mipmap.corn);

        }
    }

    @Override
    public void cancel() {
        // The listener runs after the dialog has been cancelled, and only when one is set.
        super.cancel();
        if (mOnCancleListener != null) {
            mOnCancleListener.onCancle();
        }
    }

    public void setCardName(String cardName) {
        this.cardname = cardName;
    }

    public void setBg(int color) {
        this.color = color;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIv_bank(String url) {
        this.url = url;
    }

    public void setBellDay(String bellDay) {
        this.bellday = bellDay;
    }

    public void setPayDay(String payDay) {
        this.payday = payDay;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setTake(String take) {
        this.take = take;
    }

    /**
     * Any tap on root_view arrives here, and the dialog does not dismiss itself, so YesListener
     * decides what follows.
     */
    @Override
    public void onClick(View v) {
        if (mYesListener != null) {
            mYesListener.click();
        }
    }

    public interface YesListener {
        void click();
    }

    public interface CancleListener {
        void onCancle();
    }

    public void setYesListener(YesListener yesListener) {
        mYesListener = yesListener;
    }

    public void setBRInteractionListener(CancleListener cancleListener) {
        mOnCancleListener = cancleListener;
    }

    /**
     * Notifies CancleListener without dismissing or cancelling the dialog, unlike cancel().
     */
    public void callDismiss() {
        if (mOnCancleListener != null) {
            mOnCancleListener.onCancle();
        }
    }
}
