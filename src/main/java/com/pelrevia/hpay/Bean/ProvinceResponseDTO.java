/*
 * Pairs a province's name with its provinceCode; getters and setters let a JSON mapper fill both
 * fields and a list show the name.
 */
package com.pelrevia.hpay.Bean;

/**
 * A province of the sign-up address list (FastJson).
 */
public class ProvinceResponseDTO {
    private String provinceName;
    private String provinceCode;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }
}
