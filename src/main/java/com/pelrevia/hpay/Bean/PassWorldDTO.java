package com.pelrevia.hpay.Bean;

/**
 * The change-password request: old and new password (3DES) and the merchant number.
 */
public class PassWorldDTO {
    private String oPassWord;
    private String nPassWord;
    private String mercNum;

    public void setoPassWord(String oPassWord) {
        this.oPassWord = oPassWord;
    }

    public void setnPassWord(String nPassWord) {
        this.nPassWord = nPassWord;
    }

    public String getMercNum() {
        return mercNum;
    }

    public void setMercNum(String mercNum) {
        this.mercNum = mercNum;
    }
}
