/*
 * Unpacks the spending reply in three levels: data holds the totals and a list of groups, and each
 * group holds its type, its sum and its own bills. Every member is read-only, so only the JSON
 * mapper fills it.
 */
package com.pelrevia.hpay.Bean;

import java.util.List;

/**
 * A card's spending in a date range (pmsmerchantcreditcard/ConDetail): count, total, and the bills grouped by type.
 */
public class CreditCardDetailDTO {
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
         * countMon and traySum are primitives, so a missing value reads as 0 or 0.0, not null;
         * traySum is a double, so a decimal total may not be exact.
         */
        private int countMon;
        private double traySum;
        private List<ConDetailBackBean> conDetailBack;

        public int getCountMon() {
            return countMon;
        }

        public double getTraySum() {
            return traySum;
        }

        public List<ConDetailBackBean> getConDetailBack() {
            return conDetailBack;
        }

        public static class ConDetailBackBean {
            /**
             * moneySum stays a String while traySum above is a double, so a group's sum is kept as
             * sent and is never added up here.
             */
            private String moneySum;
            private String type;
            private List<ListsBean> lists;

            public String getMoneySum() {
                return moneySum;
            }

            public String getType() {
                return type;
            }

            public List<ListsBean> getLists() {
                return lists;
            }

            public static class ListsBean {
                private String transTime;
                private String mercName;
                private String transAmount;

                public String getTransTime() {
                    return transTime;
                }

                public String getMercName() {
                    return mercName;
                }

                public String getTransAmount() {
                    return transAmount;
                }
            }
        }
    }
}
