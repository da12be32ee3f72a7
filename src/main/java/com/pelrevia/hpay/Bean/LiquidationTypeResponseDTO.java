package com.pelrevia.hpay.Bean;

/**
 * A settlement (liquidation) type, shown by its value in a choice list.
 */
public class LiquidationTypeResponseDTO {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
