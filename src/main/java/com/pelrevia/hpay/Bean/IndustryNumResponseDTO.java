package com.pelrevia.hpay.Bean;

/**
 * An industry (MCC) code and its category name, for the MCC choice list.
 */
public class IndustryNumResponseDTO {
    private String mcccode;
    private String jylb;

    public String getMcccode() {
        return mcccode;
    }

    public void setMcccode(String mcccode) {
        this.mcccode = mcccode;
    }

    public String getJylb() {
        return jylb;
    }

    public void setJylb(String jylb) {
        this.jylb = jylb;
    }
}
