package com.pelrevia.hpay.activity;

import com.pelrevia.hpay.R;
import com.pelrevia.hpay.base.BaseActivity;

/**
 * Merchant registration (issue 3 brings the form).
 */
public class MerchantsJoinActivity extends BaseActivity {

    @Override
    public int initLayout() {
        return R.layout.title_bar;
    }

    @Override
    public void init() {
    }
}
