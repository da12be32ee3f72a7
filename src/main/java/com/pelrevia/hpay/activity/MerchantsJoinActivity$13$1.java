package com.pelrevia.hpay.activity;

class MerchantsJoinActivity$13$1 implements Runnable {
    final MerchantsJoinActivity$13 callback;

    MerchantsJoinActivity$13$1(MerchantsJoinActivity$13 callback) {
        this.callback = callback;
    }

    public void run() {
        this.callback.activity.showErr(this.callback.activity.getTipDialog());
    }
}
