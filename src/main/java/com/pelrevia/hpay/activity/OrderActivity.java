/*
 * Shows a merchant's order list and, from the top-right button, a bottom sheet headed by fee text.
 * On start, init binds the views, sets up the title bar and list, then sends two independent POST
 * requests. One fetches orders for the stored business number and fills the RecyclerView through
 * OrderAdapter. The other stores fee text in mRate. The click handler reads mRate whenever it
 * runs, so the sheet shows whatever that request has stored by then.
 */
package com.pelrevia.hpay.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrevia.hpay.BaseApplication;
import com.pelrevia.hpay.Bean.DingDTO;
import com.pelrevia.hpay.Bean.MercChantiInfoResponseDTO;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.adapter.OrderAdapter;
import com.pelrevia.hpay.base.BaseActivity;
import com.pelrevia.hpay.utils.ToastUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {


    @BindView(R.id.up_list)
    RecyclerView mUpList;
    @BindView(R.id.top_left)
    TextView top_left;
    @BindView(R.id.top_back_tv)
    LinearLayout mTopBackTv;
    @BindView(R.id.top_title)
    TextView mTopTitle;
    @BindView(R.id.top_right_btn)
    ImageView mTopRightBtn;
    /**
     * Fee text for the bottom sheet header. It is null until the rate request finishes, then holds
     * either the server's "response" string or the fixed failure text.
     */
    private String mRate;

    @Override
    public void init() {
        // Binding must come before initView, because the @BindView fields are null until
        // ButterKnife fills them.
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @Override
    public int initLayout() {
        return R.layout.activity_order;
    }

    MercChantiInfoResponseDTO mercChantiInfoResponseDTO;


    public void initView() {

        mTopRightBtn.setVisibility(View.VISIBLE);
        mUpList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        mTopRightBtn.setVisibility(View.VISIBLE);
        //主页
        top_left.setText(resource.getString(R.string.main));
        mTopTitle.setText(resource.getString(R.string.order));
    }

    private void initData() {

        // The loading dialog is dismissed in both onSuccess and onError of the order request only.
        // The rate request never touches it.
        mTipDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // The merchant number is read from BaseApplication storage. It falls back to an empty
        // string if nothing was saved under "business_number".
        map.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
        PostRequest request = OkGo.post("https://merchant-api.example/merController/findActivitySubByMercNum.action")
                .params(map)
                .isMultipart(true);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                LogUtils.d(result);
                mTipDialog.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // Only the code "0000" counts as success. Any other code shows the server's
                    // "msg" as a toast and hides the list.
                    if (jsonObject.getString("code").equals("0000")) {

                        // The whole body is parsed a second time with Gson into DingDTO, whose
                        // response list holds the order rows.
                        DingDTO dingDTO = new Gson().fromJson(result, DingDTO.class);
                        List<DingDTO.ResponseBean> orders = dingDTO.getResponse();
                        // An empty order list hides the RecyclerView instead of setting an
                        // adapter.
                        if (orders.size() != 0) {
                            mUpList.setAdapter(new OrderAdapter(context, orders));
                        } else {
                            mUpList.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.ToastShort(context, jsonObject.getString("msg"));
                        mUpList.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.ToastShort(context, "服务器异常");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                mTipDialog.dismiss();
                ToastUtil.ToastShort(context, "服务器异常");
            }
        });

        // This request runs at the same time as the order request. Its result only changes mRate
        // and never the list.
        PostRequest rateRequest = OkGo.post("https://merchant-api.example/merController/agentFeeShow.action")
                .params("msgType", "merchant")
                .params("msgFrom", "app_hxmerc");
        rateRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                LogUtils.d(result);
                // An empty body, a non-"0000" code, a parse error and a network error all set
                // mRate to the same failure text. The sheet therefore always has text after this
                // request ends.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        if (object.getString("code").equals("0000")) {
                            mRate = object.getString("response");
                        } else {
                            // Only a non-"0000" code also shows the server message as a toast.
                            ToastUtil.ToastShort(context, object.getString("msg"));
                            mRate = "获取失败";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mRate = "获取失败";
                    }
                } else {
                    mRate = "获取失败";
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                mRate = "获取失败";
            }
        });

    }


    @OnClick({R.id.top_back_tv, R.id.top_right_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.top_back_tv:
                finish();
                break;
            case R.id.top_right_btn:

                // Each tap builds a new sheet. No list items are added, so the sheet shows only
                // the header with the current mRate. The item listener just dismisses it.
                QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
                View headerView = LayoutInflater.from(context).inflate(R.layout.order_price, null, false);
                TextView tv = headerView.findViewById(R.id.order_tv);
                // If tapped before the rate request returns, mRate is still null here.
                tv.setText(mRate);
                builder.addHeaderView(headerView);
                builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet qmuiBottomSheet, View itemView, int position, String tag) {
                        qmuiBottomSheet.dismiss();
                    }
                })
                        .build()
                        .show();

                break;
        }
    }
}
