/*
 * Lets the user set a new login password, confirmed by an SMS captcha sent to the phone number
 * kept in the app's stored settings. `init` binds the views, decodes the stored phone with
 * `Des3Util` and shows it masked. Tapping the captcha view posts that phone number to the SMS
 * endpoint and starts a 60-second countdown when the reply code is "0000". Submit runs `filter`,
 * then `requestData` posts the phone, captcha, merchant number and encoded new password.
 * `handleData` then either shows the server message or flags the change on `MainActivity` and
 * closes; `onDestroy` cancels any running countdown.
 */
package com.pelrevia.hpay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrevia.hpay.BaseApplication;
import com.pelrevia.hpay.MainActivity;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.base.BaseActivity;
import com.pelrevia.hpay.utils.Des3Util;
import com.pelrevia.hpay.utils.HideNumberUtil;
import com.pelrevia.hpay.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdCodeActivity extends BaseActivity {
    @BindView(R.id.top_title)
    TextView mTopTitle;
    @BindView(R.id.new_pwb)
    EditText mNewPwb;
    @BindView(R.id.confirm)
    EditText mConfirm;
    @BindView(R.id.bt_submit)
    Button mBtSubmit;
    @BindView(R.id.phone_text)
    TextView mPhoneText;
    @BindView(R.id.yanzhengma)
    TextView mYanzhengma;
    @BindView(R.id.captcha)
    EditText mCaptcha;

    /**
     * Created lazily on the first captcha tap and then reused, started only after a successful
     * send, and cancelled in onDestroy.
     */
    private TimeCount timer;

    private String TAG = this.getClass().getSimpleName();
    /**
     * Decoded phone number filled by getInfo; it stays null if decoding throws, and the captcha
     * tap then refuses to send.
     */
    private String mAgent_phone;
    private String mUsername;

    public void initView() {
    }

    @Override
    public int initLayout() {
        return R.layout.activity_change_pwd_code;
    }

    @Override
    public void init() {
        // Two injectors run: ButterKnife binds the fields and onViewClicked, while xUtils handles
        // the separate top_back onclick method.
        ButterKnife.bind(this);
        ViewUtils.inject(this);
        mTopTitle.setText("修改密码");
        // Must run after binding because it writes into mPhoneText.
        getInfo();

    }

    /**
     * The type and strings arguments are not read; every value comes from the current field
     * contents. The tip dialog shown here is dismissed in both callbacks.
     */
    public void requestData(int type, String... strings) throws IOException {
        mTipDialog.show();
        String url = "https://merchant-api.example/merController/forgetPassword.action";
        Map<String, String> params = new HashMap<>();
        try {
            params.put("mobile", mAgent_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("captcha", mCaptcha.getText().toString().trim());
        params.put("mercNum", BaseApplication.getInstance().get("mercNum", ""));
        // If encoding throws, newPassWord is simply left out of the params and the request is
        // still sent.
        try {
            params.put("newPassWord", Des3Util.encode(mNewPwb.getText().toString().trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent as multipart form data, unlike the captcha request below.
        OkGo.post(url)
                .isMultipart(true)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mTipDialog.dismiss();
                        System.out.println(s);
                        try {
                            // A body that is not JSON, or a reply without a "code" key (handleData
                            // uses getString), lands in the catch and shows the connection-error
                            // toast.
                            JSONObject jsonObject = new JSONObject(s);
                            handleData(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ChangePwdCodeActivity.this, "服务器连接异常，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mTipDialog.dismiss();
                        Toast.makeText(ChangePwdCodeActivity.this, "服务器连接异常，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void getInfo() {
        try {
            // If the stored value cannot be decoded, the exception is only logged and the phone
            // label keeps its layout text.
            mAgent_phone = Des3Util.decode(BaseApplication.getInstance().get("phone", ""));
            mPhoneText.setText(HideNumberUtil.hideCardNo(3, 4, mAgent_phone));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; this screen handles its replies in handleData instead.
     */
    public void processBusinessWork(Activity activity, JSONObject json, int type, String... strings) throws IOException, JSONException {

    }

    /**
     * Checks run in order and stop at the first failure with a toast. For example, new "abc1" and
     * confirm "abc2" pass the empty checks and the "123456" check, then fail the match check with
     * "密码不一致".
     */
    public boolean filter() {
        if (TextUtils.isEmpty(mNewPwb.getText().toString().trim())) {
            ToastUtil.ToastShort(this, "新密码不能为空");
            return false;
        } else if (TextUtils.isEmpty(mConfirm.getText().toString().trim())) {
            ToastUtil.ToastShort(this, "请确认密码");
            return false;
        } else if (mNewPwb.getText().toString().equals("123456")) {
            ToastUtil.ToastShort(this, "密码不能为123456");
            return false;
        } else if (!mConfirm.getText().toString().trim().equals(mNewPwb.getText().toString().trim())) {
            ToastUtil.ToastShort(this, "密码不一致");
            return false;
        }
        return true;
    }

    public Dialog getDialog() {
        return null;
    }

    public void handleData(JSONObject json) throws JSONException {
        // Any code other than "0000" shows the server's own msg, which must also be present or
        // getString throws.
        if (!json.getString("code").equals("0000")) {
            String msg = json.getString("msg");
            ToastUtil.ToastCenter(this, msg);
        } else {
            // The flag is set on MainActivity's companion before finish, so it is already in place
            // when this screen closes.
            MainActivity.Companion.setPasswordChanged(true);
            ToastUtil.ToastCenter(this, "修改成功");
            finish();
        }
    }

    @OnClick(R.id.top_back)
    public void onclick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * While ticking, the captcha view shows the remaining seconds and cannot be clicked; onFinish
     * restores the "重新获取" text, click and background.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mYanzhengma.setText("重新获取");
            mYanzhengma.setClickable(true);
            mYanzhengma.setBackgroundResource(R.drawable.round_gold_bg);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates, e.g. 59400 ms left shows "59秒".
            mYanzhengma.setText(millisUntilFinished / 1000 + "秒");
            mYanzhengma.setClickable(false);
            mYanzhengma.setBackgroundResource(R.drawable.register_get_ver_code_bg);

        }
    }

    @butterknife.OnClick({R.id.top_back, R.id.bt_submit, R.id.yanzhengma})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.yanzhengma:
                // Without a decoded phone number there is nothing to send the captcha to.
                if (TextUtils.isEmpty(mAgent_phone)) {
                    ToastUtil.ToastShort(this, "请重新获取手机号");
                    return;
                }
                // 重新获取验证码
                if (timer == null) {
                    timer = new TimeCount(1000 * 60, 1000);
                }

                mTipDialog.show();
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", mAgent_phone);
                String url = "https://merchant-api.example/commsmscaptcha/sms/send.action";
                OkGo.post(url)
                        .params(params)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mTipDialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // The server message is shown whatever the code, so the user
                                    // also sees failure reasons.
                                    String msg = (String) jsonObject.get("msg");
                                    ToastUtil.ToastShort(ChangePwdCodeActivity.this, msg);
                                    // A failed send leaves the timer idle, so the view stays
                                    // clickable for another try.
                                    if (jsonObject.getString("code").equals("0000")) {
                                        timer.start();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.ToastShort(ChangePwdCodeActivity.this, "服务连接异常，请稍候再试");
                                }

                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                mTipDialog.dismiss();
                                ToastUtil.ToastShort(ChangePwdCodeActivity.this, "服务连接异常，请稍候再试");
                            }
                        });
                break;
            case R.id.bt_submit:
                // The request is made only when every filter check passes.
                if (filter()) {
                    try {
                        requestData(0, "");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }


}
