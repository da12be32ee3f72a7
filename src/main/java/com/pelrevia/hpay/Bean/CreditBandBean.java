/*
 * Holds the reply as code, msg and a nested data object whose seven fields have getters but no
 * setters, so only the JSON mapper fills them.
 */
package com.pelrevia.hpay.Bean;

/**
 * The merchant's credit card check application (isRegister): status "0" signed, "1" cancelled,
 * "2" under review, "3" rejected; username, cardNo and mobile are 3DES text.
 */
public class CreditBandBean {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * status is a String, so the codes are text like "2", not numbers; when the reply omits
         * it, getStatus returns null, which matches none of the four codes.
         */
        private String status;
        private String username;
        private String cardNo;
        private String mobile;
        private String bankName;
        private String validity;
        private String rejectionMsg;

        public String getStatus() {
            return status;
        }

        public String getUsername() {
            return username;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getMobile() {
            return mobile;
        }

        public String getBankName() {
            return bankName;
        }

        public String getValidity() {
            return validity;
        }

        public String getRejectionMsg() {
            return rejectionMsg;
        }
    }
}
