/*
 * Persists app settings in one private SharedPreferences file: login info, per-user account type
 * and room JSON, login phone, first-launch and fingerprint flags, plus typed get and set by any
 * key. Every call fetches the file through ContextHolder, so ContextHolder.init must have run
 * first. Writes use apply, which updates memory at once and writes to disk in the background.
 */
package com.galvito.app_baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 存储
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "app_sp";
    private static final String KEY_USER_LOGIN_INFO = "KEY_USER_LOGIN_INFO";
    private static final String KEY_ACCOUNT_TYPE = "KEY_ACCOUNT_TYPE";
    private static final String KEY_ROOM = "KEY_ROOM";
    private static final String KEY_LOGIN_PHONE = "KEY_LOGIN_PHONE";
    private static final String KEY_FIRST_LOAD = "KEY_FIRST_LOAD";
    private static final String KEY_FINGERPRINT_LOGIN = "KEY_FINGERPRINT_LOGIN";

    private static SharedPreferences sp() {
        return ContextHolder.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getUserLoginInfo() {
        return sp().getString(KEY_USER_LOGIN_INFO, "");
    }

    public static void saveUserLoginInfo(String json) {
        sp().edit().putString(KEY_USER_LOGIN_INFO, json).apply();
    }

    public static String getAccountType(String uuid) {
        // The uuid is appended to the key, so uuid "u1" reads "KEY_ACCOUNT_TYPEu1" and each user
        // keeps separate data. A null uuid gives the key "KEY_ACCOUNT_TYPEnull".
        return sp().getString(KEY_ACCOUNT_TYPE + uuid, "");
    }

    public static void saveAccountType(String json, String uuid) {
        sp().edit().putString(KEY_ACCOUNT_TYPE + uuid, json).apply();
    }

    public static String getRoom(String uuid) {
        return sp().getString(KEY_ROOM + uuid, "");
    }

    public static void saveRoom(String json, String uuid) {
        sp().edit().putString(KEY_ROOM + uuid, json).apply();
    }

    /**
     * Removes exactly the given key, with no prefix or uuid added.
     */
    public static void clear(String key) {
        sp().edit().remove(key).apply();
    }

    public static String getLoginPhone() {
        return sp().getString(KEY_LOGIN_PHONE, "");
    }

    public static void saveLoginPhone(String phone) {
        sp().edit().putString(KEY_LOGIN_PHONE, phone).apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object getParam(String key, Object defaultObject) {
        SharedPreferences sp = sp();
        // The default's runtime type picks the getter, so getParam("k", 0) reads an int. A stored
        // value of another type makes SharedPreferences throw ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Strings and any other type, including a null default, are read as strings.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    /**
     * 按值的类型保存
     */
    public static void setParam(String key, Object object) {
        SharedPreferences.Editor editor = sp().edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Types without a branch, such as Double, are stored as text. For example,
            // setParam("k", 1.5d) saves "1.5", and getParam("k", 0.0d) reads it back as a String.
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    /**
     * 已下载文件的路径（由 setParam(md5, path) 保存），没有时为空字符串
     */
    public static String getFilePathByMd5(String md5) {
        return sp().getString(md5, "");
    }

    public static boolean isFirstLoad() {
        // Returns true until setFirstLoadFalse has stored false.
        return sp().getBoolean(KEY_FIRST_LOAD, true);
    }

    public static void setFirstLoadFalse() {
        sp().edit().putBoolean(KEY_FIRST_LOAD, false).apply();
    }

    public static boolean isOpenFingerprintLogin() {
        return sp().getBoolean(KEY_FINGERPRINT_LOGIN, false);
    }

    public static void openFingerprintLogin(boolean open) {
        sp().edit().putBoolean(KEY_FINGERPRINT_LOGIN, open).apply();
    }
}
