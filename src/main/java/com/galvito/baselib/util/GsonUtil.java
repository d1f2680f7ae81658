/*
 * Converts objects to and from JSON with one shared Gson instance.
 */
package com.galvito.baselib.util;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Gson 工具类
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * 空字符串返回 null
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Malformed JSON makes Gson throw JsonSyntaxException.
        return gson.fromJson(json, cls);
    }
}
