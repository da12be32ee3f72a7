package com.pelrevia.hpay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.URLManager;
import com.pelrevia.hpay.utils.Des3Util;
import com.pelrevia.hpay.utils.ToastUtil;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Merchant sign-up form: SMS code, business area picked through ProvinceListActivity, and a two-step submit
 * (pmsmerchantinfo/save.action answers mercId/mercNum to MerchantsJoinActivity$13, then
 * MerchantsJoinActivity$14 posts the whole form to pmsmerchantinfo/update.action).
 * Listeners are lambdas, so javac numbers fewer than 13 anonymous classes here and none meets the
 * decompiled MerchantsJoinActivity$13/$14 classes beside it.
 */
public class MerchantsJoinActivity extends BaseJoinActivity {
    private static final int GET_CODE = 0;
    private static final int SUBMIT = 1;
    private static final int UPLOAD = 6;

    // set by ProvinceListActivity / CityListActivity when a row is tapped
    static String pCode, cCode, aCode;

    Context mContext;
    View mSubmit;
    EditText et_code, et_short_name, et_area_detail, et_name, et_id_number, et_phone, et_bank_card_number, ed_sn, et_password;
    TextView valid_kaishi, valid_jieshu, tv_head_bank, tv_branch_bank, tv_province, tv_city, dj_fee, select_business_area;

    String[] strings;
    String url, jsonParamsString;
    String biaoshiId, customertype, registeredaddress, startbusinessdate, normalbusinessdate, mHuodongType;
    String BankNumOne, proCodeOne, cityCodeOne, mcc_cd, province_city, mer_type, transCardType;
    String mChildEventNum, mEventNum, mSysNumber, mAgentNum;
    String id_front_base64, id_back_base64, card_front_base64, card_back_base64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchants_join);
        initView();
    }

    @Override
    public void initView() {
        mContext = this;
        ((TextView) findViewById(R.id.top_title)).setText("商户入驻");
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        et_short_name = findViewById(R.id.et_short_name);
        select_business_area = findViewById(R.id.select_business_area);
        et_area_detail = findViewById(R.id.et_area_detail);
        et_name = findViewById(R.id.et_name);
        et_id_number = findViewById(R.id.et_id_number);
        valid_kaishi = findViewById(R.id.valid_kaishi);
        valid_jieshu = findViewById(R.id.valid_jieshu);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        et_code = findViewById(R.id.et_code);
        et_bank_card_number = findViewById(R.id.et_bank_card_number);
        tv_head_bank = findViewById(R.id.tv_head_bank);
        tv_branch_bank = findViewById(R.id.tv_branch_bank);
        tv_province = findViewById(R.id.tv_province);
        tv_city = findViewById(R.id.tv_city);
        dj_fee = findViewById(R.id.dj_fee);
        ed_sn = findViewById(R.id.ed_sn);
        mSubmit = findViewById(R.id.bt_submit);
        select_business_area.setOnClickListener(v -> startActivityForResult(new Intent(this, ProvinceListActivity.class), URLManager.REQUEST_FROM_PROVINCE));
        findViewById(R.id.tv_get_code).setOnClickListener(v -> requestData(GET_CODE));
        mSubmit.setOnClickListener(v -> {
            if (filter()) requestData(SUBMIT);
        });
    }

    /** The area picked (province, city, county if any) is the business area and the settlement bank's place. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == URLManager.REQUEST_FROM_PROVINCE && resultCode == RESULT_OK) {
            String county = data.getStringExtra("county");
            tv_province.setText(data.getStringExtra("province"));
            tv_city.setText(data.getStringExtra("city"));
            proCodeOne = data.getStringExtra("provinceId");
            cityCodeOne = data.getStringExtra("cityID");
            select_business_area.setText(tv_province.getText() + "-" + tv_city.getText() + (county == null ? "" : "-" + county));
            province_city = pCode + "-" + cCode + (county == null ? "" : "-" + aCode);
        }
    }

    /** GET_CODE: SMS code to the phone; SUBMIT: the first POST, enc style, answered to MerchantsJoinActivity$13. */
    @Override
    public void requestData(int type, String... strings) {
        String phone = et_phone.getText().toString().trim();
        if (type == GET_CODE) {
            if (phone.isEmpty()) {
                ToastUtil.ToastCenter(mContext, et_phone.getHint().toString());
                return;
            }
            getTipDialog().show();
            OkGo.post("https://merchant-api.example/commsmscaptcha/sms/send.action").params("mobile", phone).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    getTipDialog().dismiss();
                    handleResponse(MerchantsJoinActivity.this, s, GET_CODE);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    showErrorInfo();
                }
            });
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("captcha", et_code.getText().toString().trim());
        map.put("mercName", et_short_name.getText().toString().trim());
        map.put("passWord", et_password.getText().toString().trim());
        getTipDialog().show();
        try {
            OkGo.post("https://merchant-api.example/pmsmerchantinfo/save.action")
                    .params("requestData", Des3Util.encode(new Gson().toJson(map)))
                    .execute(new MerchantsJoinActivity$13(this));
        } catch (Exception e) {
            showErrorInfo();
        }
    }

    void uploadData(String mercNum, String mercId) {
        mSubmit.setClickable(false);
        getTipDialog().show();
        new Thread(new MerchantsJoinActivity$14(this, mercId, mercNum)).start();
    }

    /** Shows the server's msg; a completed sign-up (UPLOAD, "0000") closes the form. */
    @Override
    public void processBusinessWork(Activity activity, JSONObject json, int type, String... strings) throws IOException, JSONException {
        ToastUtil.ToastCenter(mContext, json.getString("msg"));
        if (type == UPLOAD && "0000".equals(json.getString("code"))) {
            finish();
        }
    }

    /** Every required field must be filled; the first empty one's hint is shown. */
    @Override
    public boolean filter() {
        TextView[] required = {et_short_name, select_business_area, et_area_detail, et_name, et_id_number, et_phone,
                et_password, et_bank_card_number, tv_head_bank, et_code};
        for (TextView view : required) {
            if (TextUtils.isEmpty(view.getText().toString().trim())) {
                ToastUtil.ToastCenter(mContext, view.getHint().toString());
                return false;
            }
        }
        return true;
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    void showErr(QMUITipDialog tipDialog) {
        tipDialog.dismiss();
        ToastUtil.ToastCenter(mContext, "服务器连接异常，请稍后再试");
    }

    void showErrorInfo() {
        showErr(getTipDialog());
    }
}
