/*
 * Reads the merchant's on/off status from the server and lets the user flip it with one button.
 * initData posts the merchant number and stores the returned string in status, then labels
 * mBtCheck to match. A click on bt_check sends the opposite value and, if the server accepts it,
 * calls initData(false) to read the status again. Both requests put a Gson-built JSON map through
 * Des3Util.encode as the requestData field. Both read back a JSON envelope whose responseData is
 * decoded into an inner JSON carrying code, msg and response.
 */
package com.pelrevia.hpay.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrevia.hpay.BaseApplication;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.base.BaseActivity;
import com.pelrevia.hpay.utils.Des3Util;
import com.pelrevia.hpay.utils.ToastUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 智能匹配状态开关
 */

public class ColdActivity extends BaseActivity {

    @BindView(R.id.top_left)
    TextView              top_left;
    @BindView(R.id.top_title)
    TextView              mTopTitle;
    @BindView(R.id.top_right_btn)
    ImageView             mTopRightBtn;
    @BindView(R.id.bt_check)
    Button                mBtCheck;
    /**
     * Holds the last status string from the server. "on" makes the button offer closing, and any
     * other value offers enabling. It stays null until the first read finishes, and the toggle
     * click refuses to send while it is null or empty.
     */
    private String status;

    @Override
    public void init() {
        // Binding has to come before initView, because initView dereferences the @BindView fields
        // and they are null until this call.
        ButterKnife.bind(this);
        initView();
        try {
            initData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_cold;
    }

    public void initView() {
        mTopRightBtn.setVisibility(View.INVISIBLE);
        top_left.setText(resource.getString(R.string.main));
        mTopTitle.setText(resource.getString(R.string.cold));
    }

    /**
     * @param isShowDialog 是否显示loading
     */
    private void initData(boolean isShowDialog) {
        // A refresh after a toggle passes false, because that callback has just dismissed the
        // dialog and showing it again would be pointless.
        if (isShowDialog) {
            mTipDialog.show();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mercNum", BaseApplication.getInstance().get("business_number",""));
        String s = new Gson().toJson(params);
        LogUtils.d(s);
        try {
            PostRequest stringPostRequest = OkGo.post("https://pay-server.example/pmsmerchantinfosub/selintelligentMatchStatus.action")
                    .params("requestData", Des3Util.encode(s))
                    .isMultipart(true);
            stringPostRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    mTipDialog.dismiss();
                    try {
                        // Any failure while unwrapping or parsing lands in the catch below, and
                        // status keeps its previous value.
                        String decode = Des3Util.decode(new JSONObject(s).getString("responseData"));
                        LogUtils.d(decode);
                        JSONObject jsonObject = new JSONObject(decode);
                        // "0000" is the success code. For example, response "on" sets the label to
                        // 关闭, and "off" or any other value sets it to 一键开启.
                        if (jsonObject.getString("code").equals("0000")) {
                            status = jsonObject.getString("response");
                            if (status.equals("on")) {
                                mBtCheck.setText("关闭");
                            } else {
                                mBtCheck.setText("一键开启");
                            }
                        } else {
                            // A failed read forces status to "off", so the next click sends
                            // witStatus "on".
                            status = "off";
                            mBtCheck.setText("一键开启");
                            ToastUtil.ToastCenter(context, jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.ToastShort(context, "数据异常");
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    mTipDialog.dismiss();
                    ToastUtil.ToastShort(context, "服务器异常");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.top_left, R.id.top_right_btn, R.id.bt_check})
    public void onViewClicked(View view) {
        // top_right_btn matches neither branch, so its click does nothing; initView also hides it.
        if (view.getId() == R.id.top_left){
            finish();
        }else if (view.getId() == R.id.bt_check) {
            // The dialog opens before the status check, so the early return below has to dismiss
            // it itself.
            mTipDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("mercNum", BaseApplication.getInstance().get("business_number",""));
            if (TextUtils.isEmpty(status)) {
                mTipDialog.dismiss();
                ToastUtil.ToastShort(context, "获取状态失败");
                return;
            }
            // Inverts the stored status: "on" sends "off", and anything else, "off" included,
            // sends "on".
            if (status.equals("on")){
                params.put("witStatus", "off");
            }else{
                params.put("witStatus", "on");
            }
            String s = new Gson().toJson(params);
            LogUtils.d(s);
            try {
                PostRequest stringPostRequest = OkGo.post("https://pay-server.example/pmsmerchantinfosub/intelligentMatch.action")
                        .params("requestData", Des3Util.encode(s));
                stringPostRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mTipDialog.dismiss();
                        try {
                            String decode = Des3Util.decode(new JSONObject(s).getString("responseData"));
                            LogUtils.d(decode);
                            JSONObject jsonObject = new JSONObject(decode);
                            ToastUtil.ToastCenter(context, jsonObject.getString("msg"));
                            // The label is not flipped here. It comes from the fresh read, so it
                            // shows what the server now reports.
                            if (jsonObject.getString("code").equals("0000")){
                                initData(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.ToastShort(context,"数据异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        try {
                            mTipDialog.dismiss();
                            ToastUtil.ToastShort(context, "服务器异常");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
