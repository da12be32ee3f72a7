/*
 * Maps the cashback reply to a list of records, each with thirteen String fields about the event,
 * its period, target, status and amounts. All fields are read through getters; the class adds no
 * logic or conversion.
 */
package com.pelrevia.hpay.Bean;

import java.util.List;

/**
 * The merchant's cashback activity records (findActivitySubByMercNum); standardStatus "0" = withdrawable.
 */
public class DingDTO {
    private List<ResponseBean> response;

    public List<ResponseBean> getResponse() {
        return response;
    }

    public static class ResponseBean {
        /**
         * thowStatus keeps that spelling because the field name must match the reply's key;
         * renaming the field would leave it null.
         */
        private String thowStatus;
        /**
         * transamt and money are separate Strings; neither is parsed to a number here.
         */
        private String transamt;
        private String eventName;
        private String childEventName;
        private String startCreateTime;
        private String endCreateTime;
        private String activeTarget;
        private String standardStatus;
        private String posNum;
        private String mercNum;
        private String eventRecordNum;
        private String eventNum;
        private String money;

        public String getThowStatus() {
            return thowStatus;
        }

        public String getTransamt() {
            return transamt;
        }

        public String getEventName() {
            return eventName;
        }

        public String getChildEventName() {
            return childEventName;
        }

        public String getStartCreateTime() {
            return startCreateTime;
        }

        public String getEndCreateTime() {
            return endCreateTime;
        }

        public String getActiveTarget() {
            return activeTarget;
        }

        public String getStandardStatus() {
            return standardStatus;
        }

        /**
         * standardStatus has the only setter, so it is the one field a caller can change after
         * parsing; any list holding this record sees the new value.
         */
        public void setStandardStatus(String standardStatus) {
            this.standardStatus = standardStatus;
        }

        public String getPosNum() {
            return posNum;
        }

        public String getMercNum() {
            return mercNum;
        }

        public String getEventRecordNum() {
            return eventRecordNum;
        }

        public String getEventNum() {
            return eventNum;
        }

        public String getMoney() {
            return money;
        }
    }
}
