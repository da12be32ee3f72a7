package com.pelrevia.hpay.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * FastJson conversions of the sign-up screens: request beans to JSON, JSON arrays to bean lists.
 */
public class FastJsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> List<T> getList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
