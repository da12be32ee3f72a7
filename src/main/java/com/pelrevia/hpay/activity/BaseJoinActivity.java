/*
 * Gives the sign-up screens one shared loading dialog and a common check on replies. onCreate
 * builds a QMUI loading tip dialog and exposes it both through the protected dialog field and
 * through getTipDialog, so a subclass must call super.onCreate before showing it. Subclasses
 * supply their views, requests, field checks and result handling through the abstract methods, and
 * route parsed replies through handleResponse.
 */
package com.pelrevia.hpay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrevia.hpay.utils.ToastUtil;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Base of the merchant sign-up screens: a loading tip dialog, and server answers checked for code "0000"
 * before the subclass's processBusinessWork gets them.
 */
public abstract class BaseJoinActivity extends AppCompatActivity {
    protected Dialog dialog;
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍等...")
                .create();
        // dialog and tipDialog refer to the same object, so dismissing either one closes the
        // single loading dialog.
        dialog = tipDialog;
    }

    public QMUITipDialog getTipDialog() {
        return tipDialog;
    }

    /** Parses the answer; "0000" goes on to processBusinessWork, any other code shows its msg. */
    public void handleResponse(Activity activity, String json, int type) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string when code is missing, so such a reply takes the
            // else branch instead of throwing.
            if ("0000".equals(jsonObject.optString("code"))) {
                processBusinessWork(activity, jsonObject, type);
            } else {
                ToastUtil.ToastCenter(activity, jsonObject.optString("msg", "数据异常"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            ToastUtil.ToastCenter(activity, "数据异常");
        }
    }

    public abstract void initView();

    public abstract void requestData(int type, String... strings) throws IOException;

    public abstract void processBusinessWork(Activity activity, JSONObject json, int type, String... strings) throws IOException, JSONException;

    public abstract boolean filter();

    public abstract Dialog getDialog();
}
