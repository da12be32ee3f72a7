/*
 * Runs merchant sign-up from one form in two network steps. requestData either sends an SMS code
 * to the entered phone or, for SUBMIT once filter passes, posts the phone, code, short name and
 * password encoded with Des3Util. SaveCallback decodes that reply and, when it carries a merchant
 * id and number, calls uploadData. uploadData disables submit and starts UploadTask on a new
 * thread. UploadTask copies the form and stored selections into a BankSubmitRequestDTO and posts
 * it. UploadCallback passes the reply to processBusinessWork as UPLOAD. The area picker's result
 * fills the province, city and code fields that UploadTask later reads.
 */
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.pelrevia.hpay.Bean.BankSubmitRequestDTO;
import com.pelrevia.hpay.Bean.BaseRequestBean;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.URLManager;
import com.pelrevia.hpay.utils.Des3Util;
import com.pelrevia.hpay.utils.ToastUtil;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Merchant sign-up form: SMS code, business area picked through ProvinceListActivity, and a two-step submit
 * (pmsmerchantinfo/save.action answers mercId/mercNum to SaveCallback, then
 * UploadTask posts the whole form to pmsmerchantinfo/update.action).
 */
public class MerchantsJoinActivity extends BaseJoinActivity {
    /**
     * Request types passed to handleResponse and processBusinessWork. Only UPLOAD with code "0000"
     * finishes the screen.
     */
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
    /**
     * UploadTask sends an empty string in place of a null customertype, registeredaddress,
     * startbusinessdate or normalbusinessdate, and an empty id when biaoshiId is null or empty;
     * mHuodongType is passed unchanged.
     */
    String biaoshiId, customertype, registeredaddress, startbusinessdate, normalbusinessdate, mHuodongType;
    /**
     * proCodeOne and cityCodeOne come from the area picker's result. UploadTask joins them as the
     * bank's place.
     */
    String BankNumOne, proCodeOne, cityCodeOne, mcc_cd, province_city, mer_type, transCardType;
    String mChildEventNum, mEventNum, mSysNumber, mAgentNum;
    /**
     * Copied unchanged into the upload's ID card and bank card image fields.
     */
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
        // The picked area comes back through onActivityResult under REQUEST_FROM_PROVINCE.
        select_business_area.setOnClickListener(v -> startActivityForResult(new Intent(this, ProvinceListActivity.class), URLManager.REQUEST_FROM_PROVINCE));
        // The code button skips filter; only the phone is checked, inside requestData.
        findViewById(R.id.tv_get_code).setOnClickListener(v -> requestData(GET_CODE));
        mSubmit.setOnClickListener(v -> {
            // The save request goes out only when filter finds text in every required view.
            if (filter()) requestData(SUBMIT);
        });
    }

    /** The area picked (province, city, county if any) is the business area and the settlement bank's place. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check, so this relies on the picker returning an intent
        // whenever it reports RESULT_OK.
        if (requestCode == URLManager.REQUEST_FROM_PROVINCE && resultCode == RESULT_OK) {
            String county = data.getStringExtra("county");
            tv_province.setText(data.getStringExtra("province"));
            tv_city.setText(data.getStringExtra("city"));
            proCodeOne = data.getStringExtra("provinceId");
            cityCodeOne = data.getStringExtra("cityID");
            // The label becomes province-city or province-city-county. UploadTask later splits it
            // on '-' to rebuild the business area.
            select_business_area.setText(tv_province.getText() + "-" + tv_city.getText() + (county == null ? "" : "-" + county));
            // Built from the static pCode, cCode and aCode rather than the returned extras, and
            // aCode is added only when a county came back.
            province_city = pCode + "-" + cCode + (county == null ? "" : "-" + aCode);
        }
    }

    /** GET_CODE: SMS code to the phone; SUBMIT: the first POST, enc style, answered to SaveCallback. */
    @Override
    public void requestData(int type, String... strings) {
        // The phone is read for both request types, and the varargs are not used.
        String phone = et_phone.getText().toString().trim();
        if (type == GET_CODE) {
            // An empty phone shows the field's hint as the prompt, and nothing is sent.
            if (phone.isEmpty()) {
                ToastUtil.ToastCenter(mContext, et_phone.getHint().toString());
                return;
            }
            getTipDialog().show();
            OkGo.post("https://merchant-api.example/commsmscaptcha/sms/send.action").params("mobile", phone).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    getTipDialog().dismiss();
                    // A "0000" reply reaches processBusinessWork as GET_CODE, which only shows
                    // msg.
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
        // Only the SUBMIT path reaches this point. The map is serialized and encoded as a single
        // requestData value.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("captcha", et_code.getText().toString().trim());
        map.put("mercName", et_short_name.getText().toString().trim());
        map.put("passWord", et_password.getText().toString().trim());
        getTipDialog().show();
        try {
            // Encoding can throw before any request is made. The catch then closes the dialog and
            // shows the connection error.
            OkGo.post("https://merchant-api.example/pmsmerchantinfo/save.action")
                    .params("requestData", Des3Util.encode(new Gson().toJson(map)))
                    .execute(new SaveCallback(this));
        } catch (Exception e) {
            showErrorInfo();
        }
    }

    /**
     * Called by SaveCallback on the UI thread. The button stays unclickable until UploadCallback
     * answers, so no second upload can start meanwhile.
     */
    void uploadData(String mercNum, String mercId) {
        mSubmit.setClickable(false);
        getTipDialog().show();
        // The DTO is built on a plain thread, and the post it makes is answered through
        // UploadCallback.
        new Thread(new UploadTask(this, mercId, mercNum)).start();
    }

    /** Shows the server's msg; a completed sign-up (UPLOAD, "0000") closes the form. */
    @Override
    public void processBusinessWork(Activity activity, JSONObject json, int type, String... strings) throws IOException, JSONException {
        // getString throws JSONException when msg is missing; both callers catch it and show the
        // data-error toast.
        ToastUtil.ToastCenter(mContext, json.getString("msg"));
        // GET_CODE replies already passed the "0000" check in handleResponse, but UPLOAD replies
        // come straight from UploadCallback, so the code is tested here.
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
                // getHint is converted with toString, so each required view needs a hint in the
                // layout.
                ToastUtil.ToastCenter(mContext, view.getHint().toString());
                return false;
            }
        }
        return true;
    }

    @Override
    public Dialog getDialog() {
        // The same object getTipDialog returns, set by the base class's onCreate.
        return dialog;
    }

    void showErr(QMUITipDialog tipDialog) {
        tipDialog.dismiss();
        ToastUtil.ToastCenter(mContext, "服务器连接异常，请稍后再试");
    }

    void showErrorInfo() {
        showErr(getTipDialog());
    }

    // 商户信息提交
    static class SaveCallback extends StringCallback {
        /**
         * The activity is held for as long as the request runs.
         */
        final MerchantsJoinActivity activity;

        SaveCallback(MerchantsJoinActivity activity) {
            super();
            this.activity = activity;
        }

        public void onSuccess(final String s, Call call, Response response) {
            // Moved to the UI thread because the work dismisses the dialog and shows toasts.
            activity.runOnUiThread(() -> {
                activity.getTipDialog().dismiss();
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    // responseData holds the encoded JSON body, decoded the same way the request
                    // was encoded.
                    String responseData = jsonObject.getString("responseData");
                    String decode = Des3Util.decode(responseData);
                    System.out.println(decode);
                    JSONObject jsonObject1 = new JSONObject(decode);
                    String code1 = jsonObject1.getString("code");
                    if (code1.equals("0000")) {
                        try {
                            final String mercId = jsonObject1.getJSONObject("response").getString("mercId");
                            final String mercNum = jsonObject1.getJSONObject("response").getString("mercNum");
                            // The second step starts only when both values are non-empty. A
                            // missing response object or key throws into the inner catch, which
                            // shows the same empty-id toast.
                            if (!mercId.isEmpty() && !mercNum.isEmpty()) {
                                activity.uploadData(mercNum, mercId);
                            } else {
                                ToastUtil.ToastCenter(activity.mContext, "商户id或商户号为空");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.ToastCenter(activity.mContext, "商户id或商户号为空");
                        }
                    } else {
                        String msg = jsonObject1.getString("msg");
                        ToastUtil.ToastCenter(activity.mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.ToastCenter(activity.mContext, "数据异常");
                }
            });
        }

        public void onError(Call call, Response response, Exception e) {
            super.onError(call, response, e);
            // ErrorTask closes the dialog and shows the connection error on the UI thread.
            activity.runOnUiThread(new ErrorTask(this));
        }

        static class ErrorTask implements Runnable {
            final SaveCallback callback;

            ErrorTask(SaveCallback callback) {
                this.callback = callback;
            }

            public void run() {
                this.callback.activity.showErr(this.callback.activity.getTipDialog());
            }
        }
    }

    //提交商户信息
    static class UploadTask implements Runnable {
        final String mercNum;
        final String mercId;
        final MerchantsJoinActivity activity;

        UploadTask(MerchantsJoinActivity activity, String mercId, String mercNum) {
            this.activity = activity;
            this.mercId = mercId;
            this.mercNum = mercNum;
        }

        public void run() {
            // The update URL is stored on the activity, and the post at the end of run reads it
            // back.
            activity.url = "https://merchant-api.example/pmsmerchantinfo/update.action";


            //提交审核
            BankSubmitRequestDTO submitRequestDTO = new BankSubmitRequestDTO();
            if (activity.biaoshiId != null && !activity.biaoshiId.equals("")) {
                submitRequestDTO.setId(activity.biaoshiId);
            } else {
                submitRequestDTO.setId("");
            }

            submitRequestDTO.setPlatForm("android");
            submitRequestDTO.setMercId(mercId);
            submitRequestDTO.setMercNum(mercNum);
            submitRequestDTO.setCaptcha(activity.et_code.getText().toString().trim());
            submitRequestDTO.setShort_name(activity.et_short_name.getText().toString());
            // The short name fills both short_name and commerce_name, and also shortName below.
            submitRequestDTO.setCommerce_name(activity.et_short_name.getText().toString());

            try {
                // The tax certificate id is the current time in milliseconds written as a decimal
                // string.
                String timeStamp = System.currentTimeMillis() + "";
                submitRequestDTO.setTax_cert_id(timeStamp);
            } catch (Exception e) {
                e.printStackTrace();
                submitRequestDTO.setTax_cert_id("123456789");
            }
            if (activity.customertype != null)
                submitRequestDTO.setCustomertype(activity.customertype);
            else
                submitRequestDTO.setCustomertype("");

            if (activity.registeredaddress != null)
                submitRequestDTO.setRegisteredaddress(activity.registeredaddress);
            else
                submitRequestDTO.setRegisteredaddress("");

            if (activity.startbusinessdate != null)
                submitRequestDTO.setStartbusinessdate(activity.startbusinessdate);
            else
                submitRequestDTO.setStartbusinessdate("");
            submitRequestDTO.setShortName(activity.et_short_name.getText().toString().trim());
            submitRequestDTO.setBusAddr(activity.et_area_detail.getText().toString().trim());
            submitRequestDTO.setActivityReturnAmount(activity.mHuodongType);

            if (activity.normalbusinessdate != null)
                submitRequestDTO.setNormalbusinessdate(activity.normalbusinessdate);
            else
                submitRequestDTO.setNormalbusinessdate("");

            if (!activity.et_name.getText().toString().equals(""))
                submitRequestDTO.setCorporation_name(activity.et_name.getText().toString());
            else
                submitRequestDTO.setCorporation_name("");

            if (!activity.et_id_number.getText().toString().equals(""))
                submitRequestDTO.setCrp_id_no(activity.et_id_number.getText().toString());
            else
                submitRequestDTO.setCrp_id_no("");

            // The trimmed phone is sent both as the corporation phone and as the account phone.
            if (!activity.et_phone.getText().toString().equals(""))
                submitRequestDTO.setCorporation_phone(activity.et_phone.getText().toString().trim());
            else
                submitRequestDTO.setCorporation_phone("");

            if (!activity.et_phone.getText().toString().equals(""))
                submitRequestDTO.setPhone(activity.et_phone.getText().toString().trim());
            else
                submitRequestDTO.setPhone("");

            submitRequestDTO.setCard_startdate(activity.valid_kaishi.getText().toString());
            submitRequestDTO.setCard_enddate(activity.valid_jieshu.getText().toString());
            submitRequestDTO.setCrp_id_typ("1");

            if (!activity.tv_head_bank.getText().toString().equals(""))
                submitRequestDTO.setHeadquartersbank(activity.tv_head_bank.getText().toString());
            else
                submitRequestDTO.setHeadquartersbank("");

            if (!activity.tv_branch_bank.getText().toString().equals(""))
                submitRequestDTO.setBankname(activity.tv_branch_bank.getText().toString());
            else
                submitRequestDTO.setBankname("");

            submitRequestDTO.setBanksysnumber(activity.BankNumOne);

            // Sent as provinceCode-cityCode only when both labels have text. For example, codes 11
            // and 1101 give "11-1101"; otherwise it is empty.
            if (!activity.tv_province.getText().toString().equals("") && !activity.tv_city.getText().toString().equals(""))
                submitRequestDTO.setBank_province_city(activity.proCodeOne + "-" + activity.cityCodeOne);
            else
                submitRequestDTO.setBank_province_city("");

            // The name typed in et_name fills both the corporation name and the settlement name.
            if (!activity.et_name.getText().toString().equals(""))
                submitRequestDTO.setSettlementname(activity.et_name.getText().toString());
            else
                submitRequestDTO.setSettlementname("");

            if (!activity.et_bank_card_number.getText().toString().equals(""))
                submitRequestDTO.setClr_merc(activity.et_bank_card_number.getText().toString());
            else
                submitRequestDTO.setClr_merc("");

            submitRequestDTO.setBankTwoFlag("0");
            Double.parseDouble("0.02");
            submitRequestDTO.setCard_type("");

            submitRequestDTO.setMcc_cd(activity.mcc_cd);
            submitRequestDTO.setProvince_city(activity.province_city);
            submitRequestDTO.setMer_type(activity.mer_type);
            LogUtils.d("费率类型 + " + activity.mer_type);
            submitRequestDTO.setNaturebusiness("T0");
            submitRequestDTO.setTransCardType(activity.transCardType);

            try {
                // The percent sign is stripped, the number divided by 100 and formatted to four
                // decimals, so "0.6%" gives "0.0060". Empty or non-numeric text throws, and "0" is
                // sent instead.
                submitRequestDTO.setCreditCardFee(new DecimalFormat("0.0000").format(new BigDecimal(Double.valueOf((activity.dj_fee.getText().toString()).replace("%", "")) / 100)));
            } catch (Exception e) {
                e.printStackTrace();
                submitRequestDTO.setCreditCardFee("0");
            }

            submitRequestDTO.setChildEventNum(activity.mChildEventNum); //子类活动编号。
            System.out.println("mEventNum-------" + activity.mEventNum);
            submitRequestDTO.setEventNum(activity.mEventNum);//商户活动当前类型
            submitRequestDTO.setAdd_card_fee("0");
            submitRequestDTO.setPoscount("1");
            submitRequestDTO.setPosType("zbj");
            submitRequestDTO.setYaJin("200");

            String business = "";
            String businesArea = "";
            try {
                // The area label is split on '-'. "A-B-C" gives business "AB" and short area "C".
                // "A-B" throws at index 2 after business is set, leaving "AB" and an empty short
                // area, so mainbusiness becomes "AB-".
                String[] returnAreas = activity.select_business_area.getText().toString().split("-");
                business = returnAreas[0] + returnAreas[1];
                businesArea = returnAreas[2];
            } catch (Exception e) {
                e.printStackTrace();
                businesArea = "";
            }

            submitRequestDTO.setBusinessAera(business);
            submitRequestDTO.setShortAera(businesArea);
            submitRequestDTO.setMainbusiness(business + "-" + businesArea);

            submitRequestDTO.setFlag("1");
            submitRequestDTO.setPosNum(activity.ed_sn.getText().toString().trim());
            submitRequestDTO.setSysAgentNum(activity.mSysNumber);
            submitRequestDTO.setAgentNum(activity.mAgentNum);
            System.out.println("提交商户号" + mercNum + "==" + mercId);
            System.out.println(submitRequestDTO.toString());

            submitRequestDTO.setIdCard_f(activity.id_front_base64);
            submitRequestDTO.setIdCard_b(activity.id_back_base64);
            submitRequestDTO.setBankCard_f(activity.card_front_base64);
            submitRequestDTO.setBankCard_b(activity.card_back_base64);

            // The DTO is wrapped and serialized to JSON and, unlike the save step, posted without
            // Des3Util encoding.
            BaseRequestBean<BankSubmitRequestDTO> baseRequestBean = new BaseRequestBean<>(submitRequestDTO);
            activity.jsonParamsString = new Gson().toJson(baseRequestBean);
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("requestData", activity.jsonParamsString);

            LogUtils.d("ID...........  " + activity.biaoshiId);

            // execute is asynchronous, so run returns at once and the reply arrives in
            // UploadCallback.
            OkGo.post(activity.url)
                    .params("requestData", activity.jsonParamsString)
                    .execute(new UploadCallback(this));
        }

        static class UploadCallback extends StringCallback {
            final UploadTask parent;

            UploadCallback(UploadTask parent) {
                super();
                this.parent = parent;
            }

            public void onSuccess(final String s, Call call, Response response) {
                // On the UI thread, the dialog closes and submit becomes clickable again before
                // the reply is parsed.
                parent.activity.runOnUiThread(() -> {
                    parent.activity.getTipDialog().dismiss();

                    parent.activity.mSubmit.setClickable(true);
                    LogUtils.d("result.............." + s);
                    // A null or empty reply only closes the dialog and re-enables the button, with
                    // no message.
                    if (s != null && !s.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Passed as UPLOAD so that processBusinessWork can finish the screen
                            // on code "0000".
                            parent.activity.processBusinessWork(parent.activity, jsonObject, UPLOAD, parent.activity.strings);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            ToastUtil.ToastCenter(parent.activity.mContext, "数据异常");
                        }
                    }
                });
            }

            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The button is re-enabled on failure too, so the user can submit again.
                parent.activity.mSubmit.setClickable(true);
                parent.activity.runOnUiThread(() -> {
                    parent.activity.showErrorInfo();
                });
            }
        }
    }
}
