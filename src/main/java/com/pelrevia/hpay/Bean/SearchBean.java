package com.pelrevia.hpay.Bean;

/**
 * A Bluetooth device found by the reader search: its name and address.
 */
public class SearchBean {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
