/*
 * Reads the supported-bank list through a chain of getters only: getResponse, then getList, then
 * each entry's bankname and bankid.
 */
package com.pelrevia.hpay.Bean;

import java.util.List;

/**
 * The banks supported for credit card checks (findPSBankInfo): {response:{list:[{bankname, bankid}]}}.
 */
public class CardHeadDTO {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private List<ListBean> list;

        /**
         * If the JSON lacks list, this returns null rather than an empty list, so callers must
         * check it before iterating.
         */
        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String bankname;
            private String bankid;

            public String getBankname() {
                return bankname;
            }

            public String getBankid() {
                return bankid;
            }
        }
    }
}
