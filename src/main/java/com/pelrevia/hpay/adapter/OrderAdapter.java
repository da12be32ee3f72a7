/*
 * Renders cashback activity records in a RecyclerView and lets the user request a withdrawal for
 * qualifying ones. onBindViewHolder fills the texts of each row and maps the record's
 * standardStatus to the lock icon, the background of the withdraw area and its button text.
 * Tapping that area either confirms and posts a withdrawal request for status 0, or shows a toast
 * explaining the state. A successful request sets the record's status to 1 and refreshes the list,
 * so the row rebinds as under review. One loading dialog covers each request; it is built lazily
 * and shared by all rows.
 */
package com.pelrevia.hpay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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

import cn.refactor.lib.colordialog.ColorDialog;

import com.pelrevia.hpay.Bean.DingDTO;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.utils.ToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {

    private Context context;
    /**
     * Records shown by position; the adapter keeps the caller's list and writes status changes
     * into its elements.
     */
    private List<DingDTO.ResponseBean> response;
    private QMUITipDialog tipDialog;

    public OrderAdapter(Context context, List<DingDTO.ResponseBean> response) {

        this.context = context;
        this.response = response;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating without a parent means the root layout attributes of the item are not applied
        // against the RecyclerView.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.order_item, null, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int i) {
        holder.mTag.setText("定制机活动" + (i + 1));
        DingDTO.ResponseBean responseBean = response.get(i);

        // Only the exact text 是 gets the success colour; any other value is shown in red.
        String settleStatus = responseBean.getThowStatus();
        if (settleStatus.equals("是")) {
            holder.mGiven.setTextColor(ContextCompat.getColor(context, R.color.trans_success));

        } else {
            holder.mGiven.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        holder.mGiven.setText(settleStatus);
        holder.mMoney.setText("￥" + responseBean.getTransamt());
        holder.mTag.setText(responseBean.getEventName());
        holder.mName.setText(responseBean.getEventName() + responseBean.getChildEventName() + "返现活动");
        holder.mStarttime.setText(responseBean.getStartCreateTime());
        holder.mEndtime.setText(responseBean.getEndCreateTime());
        holder.mStatus.setTextColor(ContextCompat.getColor(context, R.color.trans_success));
        // The activation label and its colour are the same for every record.
        holder.mStatus.setText("已激活");
        holder.mTarget.setText("￥" + responseBean.getActiveTarget());
        String standardStatus = responseBean.getStandardStatus();

        // Status 0 unlocks the area on a gold background. Any other non-empty status shows the
        // lock on grey, and so does an empty or null one. The empty case also sets the button
        // text, which the switch below sets again.
        if (!TextUtils.isEmpty(standardStatus)) {
            if (standardStatus.equals("0")) {
                holder.mIvlock.setVisibility(View.GONE);
                holder.mLlup.setBackgroundResource(R.drawable.round_gold_bg);
            } else {
                holder.mIvlock.setVisibility(View.VISIBLE);
                holder.mLlup.setBackgroundResource(R.drawable.up_grey);
            }
        } else {
            holder.tv_submit.setText("未达标");
            holder.mIvlock.setVisibility(View.VISIBLE);
            holder.mLlup.setBackgroundResource(R.drawable.up_grey);
        }

        /**
         *  0为返现申请,1返现申请已提交,2达标返现已完成（领取完成）4 0元返现
         */
        switch (standardStatus == null ? "" : standardStatus) {
            // Null is mapped to the empty string before switching, since a switch on a null String
            // throws; the empty string and unlisted codes such as 3 fall to the default text.
            case "0":
                holder.tv_submit.setText("确认提现");
                break;
            case "1":
                holder.tv_submit.setText("正在审核");
                break;
            case "2":
                holder.tv_submit.setText(" ");
                break;
            case "4":
                holder.tv_submit.setText("0元返现");
                break;
            default:
                holder.tv_submit.setText("未达标");
                break;
        }

        String posNum = responseBean.getPosNum();

        // An empty SN shows 无 instead.
        holder.mSn.setText(posNum.isEmpty() ? "无" : posNum);

        // The handler is rebuilt on each bind and captures this holder, this record and the status
        // read at bind time.
        holder.mLlup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status tested is the value captured at bind; after a successful request the
                // refresh rebinds the row, so the next tap sees 1.
                if (!TextUtils.isEmpty(standardStatus)) {
                    switch (standardStatus) {
                        case "0":
                            // The request is sent only from the positive button; cancelling just
                            // closes the dialog.
                            final ColorDialog mDialog = new ColorDialog(context);
                            mDialog.setTitle("提现");
                            mDialog.setContentText("确定要提现吗？")
                                    .setAnimationEnable(true)
                                    .setColor(ContextCompat.getColor(context, R.color.white))
                                    .setCancelable(true);
                            mDialog.setPositiveListener("确定", new ColorDialog.OnPositiveListener() {
                                @Override
                                public void onClick(ColorDialog dialog) {
                                    // The confirmation dialog closes before the loading dialog
                                    // opens, and the loading dialog is closed in both callbacks.
                                    dialog.dismiss();
                                    getTipDialog().show();

                                    // Form fields of the withdrawal request; the type field
                                    // carries the record's event number.
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("mercNum", responseBean.getMercNum());
                                    map.put("eventRecordNum", responseBean.getEventRecordNum());
                                    map.put("type", responseBean.getEventNum());
                                    map.put("money", responseBean.getMoney());
                                    LogUtils.d(map.toString());
                                    OkGo.post("https://api.example/merController/mercActivWithdraw.action").params(map).execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(String s, Call call, Response response) {
                                            getTipDialog().dismiss();
                                            LogUtils.d(s);
                                            try {
                                                JSONObject jsonObject = new JSONObject(s);
                                                // The server message is shown whatever the code;
                                                // only 0000 counts as success.
                                                String msg = jsonObject.getString("msg");
                                                ToastUtil.ToastCenter(context, msg);
                                                if (jsonObject.getString("code").equals("0000")) {
                                                    // The row is greyed and locked at once. Then the
                                                    // record moves to status 1 and every row rebinds,
                                                    // which gives this row the under-review button text.
                                                    holder.mLlup.setBackgroundResource(R.drawable.up_grey);
                                                    holder.mIvlock.setVisibility(View.VISIBLE);
                                                    responseBean.setStandardStatus("1");
                                                    notifyDataSetChanged();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ToastUtil.ToastShort(context, "服务器异常");
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            super.onError(call, response, e);
                                            getTipDialog().dismiss();
                                            ToastUtil.ToastShort(context, "服务器异常");
                                        }
                                    });
                                }
                            }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                                @Override
                                public void onClick(ColorDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();

                            break;
                        case "1":
                            ToastUtil.ToastCenter(context, "该活动提现申请正在审核");

                            break;
                        case "2":
                            ToastUtil.ToastCenter(context, "该活动已经返现");

                            break;

                        case "4":
                            ToastUtil.ToastCenter(context, "该活动0元返现");
                            break;
                        default:
                            ToastUtil.ToastCenter(context, "该活动未达标");
                            break;
                    }
                } else {
                    // A record with no status is treated as not qualified and the lock is shown
                    // again.
                    ToastUtil.ToastCenter(context, "该活动未达标");
                    holder.mIvlock.setVisibility(View.VISIBLE);
                    holder.mLlup.setBackgroundResource(R.drawable.up_grey);
                }
            }
        });
    }

    /**
     * Built on first use and reused afterwards; it cannot be dismissed by touch or back, so it
     * stays until a request callback closes it.
     */
    private QMUITipDialog getTipDialog() {
        if (tipDialog == null) {
            tipDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("请稍等...")
                    .create();
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.setCancelable(false);
        }
        return tipDialog;
    }

    @Override
    public int getItemCount() {
        return response.size();
    }

    /**
     * View fields are filled by ButterKnife.bind from the row, which matches them to ids through
     * the binding class of this holder.
     */
    class Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_lock)
        ImageView mIvlock;
        @BindView(R.id.ll_up)
        LinearLayout mLlup;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.tag)
        TextView mTag;
        @BindView(R.id.status)
        TextView mStatus;
        @BindView(R.id.given)
        TextView mGiven;
        @BindView(R.id.starttime)
        TextView mStarttime;
        @BindView(R.id.endtime)
        TextView mEndtime;
        @BindView(R.id.target)
        TextView mTarget;
        @BindView(R.id.money)
        TextView mMoney;
        @BindView(R.id.sn)
        TextView mSn;
        @BindView(R.id.tv_submit)
        TextView tv_submit;

        Holder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
