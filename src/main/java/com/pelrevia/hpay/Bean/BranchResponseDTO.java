package com.pelrevia.hpay.Bean;

/**
 * A branch of a bank (name), as BranchSelectAdapter lists it.
 */
public class BranchResponseDTO {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
