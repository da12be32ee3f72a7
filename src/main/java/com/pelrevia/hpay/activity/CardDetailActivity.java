/*
 * Shows one credit card's holder details and its spending records, fetched from a server and
 * grouped by type in an expandable list. init reads the card number, phone, bank name and holder
 * name from the launching Intent, shows them through HideNumberUtil, and runs the first query
 * before any filter is set. The search button copies the type field and the two date labels into
 * mMerchantClass, mBeginDate and mEndDate and queries again, so these fields carry state from one
 * click to the next. The top-right menu either opens WalletAddActivity to edit the card or, after
 * a confirm dialog, posts a delete and flags WalletActivity's list to refresh. Tapping the phone
 * row dials the stored number, asking for CALL_PHONE first when needed.
 */
package com.pelrevia.hpay.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrevia.hpay.BaseApplication;
import com.pelrevia.hpay.Bean.CardBean;
import com.pelrevia.hpay.Bean.CreditCardDetailDTO;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.adapter.CreditDetailAdapter;
import com.pelrevia.hpay.adapter.MenuAdapter;
import com.pelrevia.hpay.base.BaseActivity;
import com.pelrevia.hpay.utils.HideNumberUtil;
import com.pelrevia.hpay.utils.ToastUtil;
import com.pelrevia.hpay.utils.ViewUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 卡详情
*
* */
public class CardDetailActivity extends BaseActivity {
    /**
     * Merchant-type filter input; its trimmed text becomes merchantClass when the search button is
     * pressed.
     */
    @BindView(R.id.type)
    EditText mType;
    @BindView(R.id.start)
    TextView mStart;
    @BindView(R.id.end)
    TextView mEnd;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.expandablelistview)
    ExpandableListView mExpandablelistview;
    @BindView(R.id.top_account)
    TextView mTopAccount;
    /**
     * The total amount and transaction count labels are filled from getTraySum and getCountMon on
     * each successful reply.
     */
    @BindView(R.id.top_num)
    TextView mTopNum;
    /**
     * Filter values sent by getData; all three stay null until the search button is first pressed,
     * so the query made from init goes out without them.
     */
    private String mMerchantClass;
    private String mBeginDate;
    private String mEndDate;
    /**
     * Shared by both date pickers; it is created on the first picker open and reused, and it
     * scrolls the page back to the top when a picker closes.
     */
    private OnDismissListener mOnDismissListener;
    /**
     * Calendar taken once in init; both pickers open on it, so they start at the time the screen
     * was created rather than at the last picked date.
     */
    private Calendar mInstances;
    @BindView(R.id.scroll)
    ScrollView scroll;
    /**
     * Raw card number from the Intent, sent as cardNo in both the query and the delete request and
     * passed to WalletAddActivity; only a HideNumberUtil form of it is displayed.
     */
    private String mCardnum;
    @BindView(R.id.phone)
    TextView mPhone;
    @BindView(R.id.card_bank)
    TextView mCardBank;
    @BindView(R.id.bank_name)
    TextView mBankName;
    /**
     * Raw phone number from the Intent, used to build the tel: URI, while the label shows a
     * HideNumberUtil form of it.
     */
    private String mobile;
    @BindView(R.id.top_right)
    ImageView top_right;
    /**
     * Menu labels in the order the popup click handler expects: position 0 edits and position 1
     * deletes.
     */
    private List<String> mData;
    /**
     * Built in init over mData, before the popup exists, and handed to the popup on its first
     * creation.
     */
    private MenuAdapter mMenuAdapter;
    private QMUIListPopup mListPopup;
    @BindView(R.id.left)
    TextView left;
    @BindView(R.id.bt_search)
    TextView mBtSearch;
    @BindView(R.id.top_title)
    TextView mTopTitle;
    @BindView(R.id.search_top)
    LinearLayout mSearchTop;

    boolean[] type = {true, true, true, false, false, false};

    @SuppressLint("RestrictedApi")
    @Override
    public void init() {
        // Binding must run first, because every @BindView field used below is null until
        // ButterKnife.bind fills it.
        ButterKnife.bind(this);
        top_right.setImageResource(R.mipmap.point_menu);
        top_right.setVisibility(View.VISIBLE);
        left.setText("返回");
        mTopTitle.setText("消费详情");
        Intent intent = getIntent();
        mInstances = Calendar.getInstance();
        mCardnum = intent.getStringExtra("cardnum");

        mobile = intent.getStringExtra("phone");
        mBankName.setText(intent.getStringExtra("bank_name"));
        // Each displayed value goes through HideNumberUtil.hideCardNo with its own numeric
        // arguments; the unaltered card number and phone stay in mCardnum and mobile for requests
        // and dialing.
        mPhone.setText(HideNumberUtil.hideCardNo(3, 4, mobile));
        mName.setText(HideNumberUtil.hideCardNo(1, 0, intent.getStringExtra("name")));
        mCardBank.setText(HideNumberUtil.hideCardNo(6, 4, mCardnum));
        findViewById(R.id.ll_phone).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                // ACTION_CALL needs CALL_PHONE. Request code 0 must match the check in
                // onRequestPermissionsResult, which places the call once permission is granted.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
                } else {
                    // ACTION_CALL places the call directly instead of opening a dialer screen,
                    // which is why CALL_PHONE is checked first.
                    Uri uriTel = Uri.parse("tel:" + mobile);
                    Intent intentTel = new Intent();

                    intentTel.setAction(Intent.ACTION_CALL);
                    intentTel.setData(uriTel);
                    startActivity(intentTel);
                }
            }
        });
        String[] listItems = {"编辑", "删除"};
        mData = new ArrayList<>();
        Collections.addAll(mData, listItems);
        mMenuAdapter = new MenuAdapter(this, mData);
        //一开始获取数据
        getData();
    }

    /**
     * Handles only request code 0, the code the phone-row click uses.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 授予权限
        if (requestCode == 0) {
            System.out.println("1");
            // 如果返回0,代表允许该权限
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.ToastShort(getContext(), "请先授予拨打电话权限!");
            } else {
                // Repeats the dial step from the click listener now that the permission is held.
                Uri uriTel = Uri.parse("tel:" + mobile);
                Intent intentTel = new Intent();
                intentTel.setAction(Intent.ACTION_CALL);
                intentTel.setData(uriTel);
                startActivity(intentTel);

            }
        }
    }

    /**
     * Posts the current filters, the merchant number and the card number, then rebuilds the header
     * totals and the grouped list from the reply. The loading dialog shown here is dismissed in
     * both callbacks.
     */
    private void getData() {
        mTipDialog.show();
        String url = "https://pay-service.example/pmsmerchantcreditcard/ConDetail.action";
        Map<String, String> params = new HashMap<>();
        params.put("merchantClass", mMerchantClass);
        params.put("beginDate", mBeginDate);
        params.put("endDate", mEndDate);
        // mercNum is read from the application-wide store under business_number, with an
        // empty-string default when the key is unset.
        params.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
        params.put("cardNo", mCardnum);
        PostRequest request = OkGo.post(url).params(params);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                mTipDialog.dismiss();
                System.out.println(s);
                CreditCardDetailDTO mCreditCardDetailDTO;
                try {
                    // Malformed JSON ends the handler after a toast, so the previous header and
                    // list stay on screen.
                    mCreditCardDetailDTO = new Gson().fromJson(s, CreditCardDetailDTO.class);
                } catch (JsonSyntaxException e) {
                    ToastUtil.ToastShort(context, "服务器异常");
                    return;
                }
                // Only code 0000 counts as success; any other code shows the server's msg and
                // hides the totals header.
                if (mCreditCardDetailDTO.getCode().equals("0000")) {
                    mSearchTop.setVisibility(View.VISIBLE);
                    int countMon = mCreditCardDetailDTO.getData().getCountMon();
                    double traySum = mCreditCardDetailDTO.getData().getTraySum();
                    // traySum is a double joined straight into the text, so 1200.5 shows as 1200.5
                    // and a whole value of 300 shows as 300.0.
                    mTopAccount.setText("交易金额 " + traySum + " 元");
                    mTopNum.setText("交易笔数 " + countMon + " 笔");
                    List<CreditCardDetailDTO.DataBean.ConDetailBackBean> conDetailBack = mCreditCardDetailDTO.getData().getConDetailBack();

                    // An empty detail list hides the list view but keeps the header made visible
                    // above, so this reply's totals still show.
                    if (conDetailBack.size() != 0) {
                        mExpandablelistview.setVisibility(View.VISIBLE);
                        ArrayList<CardBean> parent = new ArrayList<>();
                        HashMap<CardBean, List<CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean>> children = new HashMap<>();
                        // Each server entry becomes one group: a new CardBean holding its type and
                        // moneySum is appended to parent and used as the map key for that entry's
                        // item list, so parent gives the group order and children gives each
                        // group's rows.
                        for (int i = 0; i < conDetailBack.size(); i++) {
                            String moneySum = conDetailBack.get(i).getMoneySum();
                            String type = conDetailBack.get(i).getType();
                            CardBean mCardBean = new CardBean();
                            mCardBean.setType(type);
                            mCardBean.setMoneySum(moneySum);
                            parent.add(mCardBean);
                            children.put(parent.get(i), conDetailBack.get(i).getLists());
                        }
                        CreditDetailAdapter mCreditDetailAdapter = new CreditDetailAdapter(context);
                        mCreditDetailAdapter.setParent(children);
                        mCreditDetailAdapter.setList(parent);
                        mExpandablelistview.setAdapter(mCreditDetailAdapter);
                        //一开始全部展开
                        for (int i = 0; i < children.size(); i++) {
                            mExpandablelistview.expandGroup(i);
                        }
                        // Runs after every group is expanded, so the expanded rows are already in
                        // the list when the height is set.
                        ViewUtils.setListViewHeightBasedOnChildren(mExpandablelistview);
                    } else {
                        ToastUtil.ToastShort(context, "未查询到数据");
                        mExpandablelistview.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.ToastShort(context, mCreditCardDetailDTO.getMsg());
                    mSearchTop.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On a network or HTTP failure the dialog is closed and the current header and
                // list are left as they were.
                super.onError(call, response, e);
                mTipDialog.dismiss();
                ToastUtil.ToastShort(context, "服务器异常");
            }
        });

    }

    @Override
    public int initLayout() {
        return R.layout.activity_card_detail;
    }

    /**
     * One handler for the back arrow, both date labels, the search button and the menu icon,
     * chosen by view id.
     */
    @OnClick({R.id.top_left, R.id.start, R.id.end, R.id.bt_search, R.id.top_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.top_left:
                finish();
                break;
            case R.id.start:
                // A new year-month-day picker is built on every tap; the chosen date is written
                // into mStart as yyyy-MM-dd, and bt_search later reads that label back as
                // beginDate.
                TimePickerView pvTimes = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String time = getTime(date);
                        mStart.setText(time);
                    }
                })
                        .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                        .setCancelText("取消")//取消按钮文字
                        .setSubmitText("确定")//确认按钮文字
                        .setLabel("年", "月", "日", "", "", "")
                        .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                        .build();
                pvTimes.setDate(mInstances);
                pvTimes.show();
                // Created on first use and shared with the end picker, so either picker scrolls
                // the page back to the top when it closes.
                if (mOnDismissListener == null) {
                    mOnDismissListener = new OnDismissListener() {
                        @Override
                        public void onDismiss(Object o) {
                            scroll.scrollTo(0, 0);

                        }
                    };
                }
                pvTimes.setOnDismissListener(mOnDismissListener);
                break;
            case R.id.end:
                // Same picker as for the start date, but the result fills mEnd, which is read as
                // endDate on search.
                TimePickerView pvTimes_end = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String time = getTime(date);
                        mEnd.setText(time);
                    }
                })
                        .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                        .setCancelText("取消")//取消按钮文字
                        .setSubmitText("确定")//确认按钮文字
                        .setLabel("年", "月", "日", "", "", "")
                        .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                        .build();
                pvTimes_end.setDate(mInstances);
                pvTimes_end.show();
                if (mOnDismissListener == null) {
                    mOnDismissListener = new OnDismissListener() {
                        @Override
                        public void onDismiss(Object o) {
                            scroll.scrollTo(0, 0);
                        }
                    };

                }
                pvTimes_end.setOnDismissListener(mOnDismissListener);
                break;
            case R.id.bt_search:
                // The filters come from the visible texts, not from the pickers, so a date label
                // that was never picked sends whatever text it already holds.
                mMerchantClass = mType.getText().toString().trim();
                mBeginDate = mStart.getText().toString().trim();
                mEndDate = mEnd.getText().toString().trim();
                getData();
                break;
            case R.id.top_right:
                // The popup and its item handler are built on the first tap only; later taps show
                // the existing popup again.
                if (mListPopup == null) {
                    mListPopup = new QMUIListPopup(this, QMUIListPopup.DIRECTION_BOTTOM, mMenuAdapter);
                    mListPopup.create(QMUIDisplayHelper.dp2px(this, 120), QMUIDisplayHelper.dp2px(this, 120), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            mListPopup.dismiss();
                            // The item index follows mData: 0 edits the card and 1 deletes it.
                            switch (i) {
                                case 0://编辑
                                    Intent intent = new Intent(context, WalletAddActivity.class);
                                    // The static ReLoad flag on WalletAddActivity is set before it
                                    // is launched with the raw card number; this screen then
                                    // finishes, so it is gone from the back stack after editing.
                                    WalletAddActivity.ReLoad = true;
                                    intent.putExtra("card", mCardnum);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 1: //删除
                                    // Deleting asks for confirmation first; only the 确定 action
                                    // posts the request, and that dialog closes as soon as the
                                    // request starts, not when it completes.
                                    QMUIDialog.MessageDialogBuilder mMessageDialogBuilder = new QMUIDialog.MessageDialogBuilder(CardDetailActivity.this);
                                    mMessageDialogBuilder.setTitle("删除");
                                    mMessageDialogBuilder.setMessage("是否确认删除该卡片？");
                                    mMessageDialogBuilder.addAction("取消", new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                        }
                                    }).addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            mTipDialog.show();
                                            String url = "https://pay-service.example/pmsmerchantcreditcard/delete.action";
                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
                                            params.put("cardNo", mCardnum);
                                            PostRequest request = OkGo.post(url).params(params);
                                            request.execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(String s, Call call, Response response) {
                                                    mTipDialog.dismiss();
                                                    try {
                                                        // JSONObject.get throws JSONException when code or
                                                        // msg is missing, and that case only prints the
                                                        // stack trace, leaving this screen open.
                                                        JSONObject jsonObject = new JSONObject(s);
                                                        Object code = jsonObject.get("code");
                                                        Object msg = jsonObject.get("msg");
                                                        ToastUtil.ToastShort(context, msg.toString());
                                                        // On code 0000 WalletActivity's list is marked for
                                                        // refresh before this screen finishes; any other
                                                        // code keeps the screen open after showing msg.
                                                        if (code.equals("0000")) {
                                                            WalletActivity.LIST.INSTANCE.setRefresh(true);
                                                            finish();
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onError(Call call, Response response, Exception e) {
                                                    super.onError(call, response, e);
                                                    ToastUtil.ToastShort(context, "服务器异常,请稍后再试！");
                                                    mTipDialog.dismiss();
                                                }
                                            });
                                            dialog.dismiss();
                                        }
                                    })
                                            .show();
                                    break;
                            }
                        }
                    });
                    mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    mListPopup.setAnimStyle(2);
                    mListPopup.setPreferredDirection(QMUIListPopup.DIRECTION_BOTTOM);
                    mListPopup.show(top_right);
                } else {
                    mListPopup.show(top_right);
                }
                break;
        }
    }

    /**
     * Formats a picker date as yyyy-MM-dd, the form later sent as beginDate and endDate.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
