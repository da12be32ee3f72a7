/*
 * Runs the password-reset screen for the merchant whose number, name and phone arrive as Intent
 * extras. Tapping yanzhengma posts the phone number for an SMS code, and only a "0000" reply
 * starts a 60-second TimeCount that locks that view and shows the seconds left. The submit button
 * runs filter() and then posts mobile, captcha, mercNum and the new password passed through
 * Des3Util.encode. A "0000" reply closes the screen. Both handlers overwrite the shared url field
 * just before their request, and the one timer instance is created on the first code request and
 * cancelled in onDestroy.
 */
package com.pelrevia.hpay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrevia.hpay.Bean.ForgetPwdDTO;
import com.pelrevia.hpay.R;
import com.pelrevia.hpay.base.BaseActivity;
import com.pelrevia.hpay.utils.Des3Util;
import com.pelrevia.hpay.utils.ToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

    private int GET_VER_CODE = 0;
    private int SUBMIT_REGISTER = 1;
    private Dialog dialog;
    private String url;
    private String paramsData;
    private String jsondata;
    private TextView topTitle;
    EditText captcha;
    TextView  tv_buniss_name;
    TextView  phone_text;
    TextView  yanzhengma;
    EditText et_new_pass;
    EditText et_new_pass_confirm;
    private String mBuniss_num;
    private String mBuniss_name;
    private String mPhone;
    private int    mType;
    /**
     * Created lazily on the first code request and reused for later ones. It is null if no code
     * was ever requested, which onDestroy allows for.
     */
    private TimeCount timer;

    @Override
    public void init() {
        topTitle = findViewById(R.id.top_title);
        et_new_pass = findViewById(R.id.et_new_pass);
        captcha = findViewById(R.id.et_code);
        et_new_pass_confirm = findViewById(R.id.et_new_pass_confirm);
        topTitle.setText("忘记密码");

        findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_buniss_name = findViewById(R.id.tv_buniss_name);
        phone_text = findViewById(R.id.phone_text);
        yanzhengma = findViewById(R.id.yanzhengma);

        // Fills mBuniss_num, mBuniss_name and mPhone from the extras. mBuniss_num and mPhone are
        // what the reset request sends.
        Intent intent = getIntent();
        mBuniss_num = intent.getStringExtra("buniss_num");
        mBuniss_name = intent.getStringExtra("buniss_name");
        mPhone = intent.getStringExtra("phone");
        phone_text.setText(mPhone);
        tv_buniss_name.setText(mBuniss_name);

        findViewById(R.id.yanzhengma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from the displayed text, which was set from the "phone"
                // extra. An absent extra therefore shows up here as an empty string and is
                // rejected.
                String phone = phone_text.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.ToastCenter(ForgetPwdActivity.this, "手机号为空");
                    return;
                }
                if (timer == null) {
                    // 60000 ms total in 1000 ms steps, giving about sixty onTick calls with one
                    // per second.
                    timer = new TimeCount(60000, 1000);
                }
                mTipDialog.show();
                url = "https://pay-server.example/commsmscaptcha/sms/send.action";
                Map<String, String> params = new HashMap<>();
                // This request sends the mobile field as a plain form value and reads code and msg
                // straight from the top-level JSON, without any encoded envelope.
                params.put("mobile", phone_text.getText().toString());
                PostRequest stringPostRequest = OkGo.post(url)
                        .params(params);
                stringPostRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mTipDialog.dismiss();
                        LogUtils.d(s);
                        try {
                            String code = (String) new JSONObject(s).get("code");
                            String msg = (String) new JSONObject(s).get("msg");
                            // The server's msg is shown whatever the code is, so a failed send
                            // shows the server's reason.
                            ToastUtil.ToastCenter(ForgetPwdActivity.this, msg);
                            if (code.equals("0000")) {
                                // The countdown starts only after a successful send, so after a
                                // failure yanzhengma stays clickable for another try.
                                timer.start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.ToastCenter(ForgetPwdActivity.this, "服务器异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mTipDialog.dismiss();
                        ToastUtil.ToastCenter(ForgetPwdActivity.this, "服务器异常");
                    }
                });
            }
        });

        findViewById(R.id.input_information_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // filter() shows its own toast when it fails, so this handler simply does nothing
                // in that case.
                if (filter()) {
                    mTipDialog.show();
                    url = "https://pay-server.example/merController/forgetPassword.action";
                    ForgetPwdDTO forgetPwdDTO = new ForgetPwdDTO();
                    forgetPwdDTO.setMercNum(mBuniss_num);
                    forgetPwdDTO.setCaptcha(captcha.getText().toString().trim());
                    forgetPwdDTO.setNewPassWord(et_new_pass.getText().toString().trim());
                    forgetPwdDTO.setMobile(mPhone);

                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", mPhone);
                    params.put("captcha", captcha.getText().toString().trim());
                    params.put("mercNum", mBuniss_num);
                    try {
                        // Only the password goes through Des3Util.encode, while mobile, captcha
                        // and mercNum go as plain form values.
                        params.put("newPassWord", Des3Util.encode(et_new_pass.getText().toString().trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PostRequest stringPostRequest = OkGo.post(url)
                            .params(params);
                    stringPostRequest.execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            mTipDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // Success closes the activity. Any other code keeps the form open
                                // and shows the server's msg.
                                if (((String) jsonObject.get("code")).equals("0000")) {
                                    ToastUtil.ToastCenter(ForgetPwdActivity.this, "密码修改成功");
                                    finish();
                                } else {
                                    ToastUtil.ToastCenter(ForgetPwdActivity.this, jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.ToastCenter(ForgetPwdActivity.this, "服务器异常");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            mTipDialog.dismiss();
                            ToastUtil.ToastCenter(ForgetPwdActivity.this, "服务器异常");
                        }
                    });
                }
            }
        });

    }

    @Override
    public int initLayout() {
        return R.layout.activity_forget;
    }

    @OnClick(R.id.top_back)
    public void onclick(View view) {
        finish();
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. For example, with
     * captcha filled and passwords "abc1" and "abc2", it fails at the match step with 两次输入密码不一致.
     * With "123456" in both password fields it passes the match step and then fails at the last
     * check.
     */
    private boolean filter() {
        if (captcha.getText().toString().equals("")) {
            ToastUtil.ToastCenter(this, "请输入验证码");
            return false;
        }
        if (et_new_pass.getText().toString().trim().equals("")) {
            ToastUtil.ToastCenter(this, "请输入新密码");
            return false;
        }
        if (et_new_pass_confirm.getText().toString().trim().equals("")) {
            ToastUtil.ToastCenter(this, "请确认");
            return false;
        }
        if (!et_new_pass.getText().toString().trim().equals(et_new_pass_confirm.getText().toString().trim())) {
            ToastUtil.ToastCenter(this, "两次输入密码不一致");
            return false;
        }
        // This runs after the match check, so testing the confirm field also tests the new
        // password.
        if (et_new_pass_confirm.getText().toString().equals("123456")) {
            ToastUtil.ToastShort(this, "密码不能为123456");
            return false;
        }
        return true;
    }

    /**
     * An inner class rather than a static one, so it can reach the activity's yanzhengma view.
     * Each tick disables the view and each finish re-enables it.
     */
    class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Puts the view back into its requestable state with a retry label and the gold
            // background.
            yanzhengma.setText("重新获取");
            yanzhengma.setClickable(true);
            yanzhengma.setBackgroundResource(R.drawable.round_gold_bg);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the remainder, so 59400 ms left shows as 59秒.
            yanzhengma.setText((millisUntilFinished / 1000) + "秒");
            yanzhengma.setClickable(false);
            yanzhengma.setBackgroundResource(R.drawable.register_get_ver_code_bg);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops further ticks and the final onFinish, so the timer no longer updates
            // yanzhengma after the activity is destroyed.
            timer.cancel();
        }
    }
}
