package com.pelrevia.hpay.utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A string map that travels in a Bundle (key "data") from the card read to the signature and the result.
 */
public class SerializableHashMap implements Serializable {
    private HashMap<String, String> map = new HashMap<>();

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
