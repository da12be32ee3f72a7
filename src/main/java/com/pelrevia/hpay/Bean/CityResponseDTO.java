/*
 * Pairs a city's display name with its cityCode; getters and setters let a mapper fill both and a
 * list show the name.
 */
package com.pelrevia.hpay.Bean;

/**
 * A city of a province (FastJson).
 */
public class CityResponseDTO {
    private String name;
    private String cityCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
