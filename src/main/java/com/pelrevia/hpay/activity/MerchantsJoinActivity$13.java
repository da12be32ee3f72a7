package com.pelrevia.hpay.activity;

import com.pelrevia.hpay.utils.Des3Util;
import com.pelrevia.hpay.utils.ToastUtil;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

// 商户信息提交
class MerchantsJoinActivity$13 extends StringCallback {
    final MerchantsJoinActivity activity;

    MerchantsJoinActivity$13(MerchantsJoinActivity activity) {
        super();
        this.activity = activity;
    }

    public void onSuccess(final String s, Call call, Response response) {
        activity.runOnUiThread(() -> {
            activity.getTipDialog().dismiss();
            try {
                final JSONObject jsonObject = new JSONObject(s);
                String responseData = jsonObject.getString("responseData");
                String decode = Des3Util.decode(responseData);
                System.out.println(decode);
                JSONObject jsonObject1 = new JSONObject(decode);
                String code1 = jsonObject1.getString("code");
                if (code1.equals("0000")) {
                    try {
                        final String mercId = jsonObject1.getJSONObject("response").getString("mercId");
                        final String mercNum = jsonObject1.getJSONObject("response").getString("mercNum");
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
        activity.runOnUiThread(new MerchantsJoinActivity$13$1(this));
    }
}
