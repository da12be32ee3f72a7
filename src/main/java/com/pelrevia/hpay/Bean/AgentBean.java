/*
 * Carries a reply made of a code string, a message string, a nested response object and a list of
 * entries, each entry holding three strings. Every field is read and written only through its
 * plain getter and setter, and nothing is validated or defaulted.
 */
package com.pelrevia.hpay.Bean;

import java.util.List;

public class AgentBean {

    private String code;
    private String msg;
    /**
     * ResponseBean declares no fields, so this value carries nothing beyond whether it is null.
     */
    private ResponseBean response;
    /**
     * Stays null until setResponse1 is called, so callers that iterate it need a null check first.
     */
    private List<Response1Bean> response1;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    public List<Response1Bean> getResponse1() {
        return response1;
    }

    public void setResponse1(List<Response1Bean> response1) {
        this.response1 = response1;
    }

    public static class ResponseBean {
    }

    /**
     * One entry of the response1 list; each of its three string fields stays null unless its
     * setter is called.
     */
    public static class Response1Bean {

        private String posBnum;
        private String posNum;
        private String posVendorNamePosModel;

        public String getPosBnum() {
            return posBnum;
        }

        public void setPosBnum(String posBnum) {
            this.posBnum = posBnum;
        }

        public String getPosNum() {
            return posNum;
        }

        public void setPosNum(String posNum) {
            this.posNum = posNum;
        }

        public String getPosVendorNamePosModel() {
            return posVendorNamePosModel;
        }

        public void setPosVendorNamePosModel(String posVendorNamePosModel) {
            this.posVendorNamePosModel = posVendorNamePosModel;
        }
    }
}
