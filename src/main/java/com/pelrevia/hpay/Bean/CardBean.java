package com.pelrevia.hpay.Bean;

/**
 * One group of a card's bills in the detail list: the spending type and its total.
 */
public class CardBean {
    private String type;
    private String moneySum;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMoneySum() {
        return moneySum;
    }

    public void setMoneySum(String moneySum) {
        this.moneySum = moneySum;
    }
}
