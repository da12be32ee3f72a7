package com.pelrevia.hpay.Bean;

/**
 * Asks for the cities of a province (provinceCode) or the counties of a city (citynum); FastJson omits the unset one.
 */
public class CityRequestDTO {
    private String provinceCode;
    private String citynum;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCitynum() {
        return citynum;
    }

    public void setCitynum(String citynum) {
        this.citynum = citynum;
    }
}
