package com.pelrevia.hpay.Bean;

/**
 * A county (district) of a city; citycode is the county's own code (FastJson).
 */
public class CountyResponseBean {
    private String area;
    private String citycode;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }
}
