/*
 * Carries the four values of a reset through setters alone; with no getters, a serializer reads
 * the fields, so their names are the keys sent.
 */
package com.pelrevia.hpay.Bean;

/**
 * A password reset by SMS code.
 */
public class ForgetPwdDTO {
    private String mercNum;
    private String captcha;
    private String newPassWord;
    private String mobile;

    public void setMercNum(String mercNum) {
        this.mercNum = mercNum;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setNewPassWord(String newPassWord) {
        this.newPassWord = newPassWord;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
