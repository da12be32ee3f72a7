package com.pelrevia.hpay.activity;

import com.pelrevia.hpay.utils.ToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class MerchantsJoinActivity$14$1 extends StringCallback {
    final MerchantsJoinActivity$14 parent;

    MerchantsJoinActivity$14$1(MerchantsJoinActivity$14 parent) {
        super();
        this.parent = parent;
    }

    public void onSuccess(final String s, Call call, Response response) {
        parent.activity.runOnUiThread(() -> {
            parent.activity.getTipDialog().dismiss();

            parent.activity.mSubmit.setClickable(true);
            LogUtils.d("result.............." + s);
            if (s != null && !s.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    parent.activity.processBusinessWork(parent.activity, jsonObject, 6, parent.activity.strings);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    ToastUtil.ToastCenter(parent.activity.mContext, "数据异常");
                }
            }
        });
    }

    public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        parent.activity.mSubmit.setClickable(true);
        parent.activity.runOnUiThread(() -> {
            parent.activity.showErrorInfo();
        });
    }
}
