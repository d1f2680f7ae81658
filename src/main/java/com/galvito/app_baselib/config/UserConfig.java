/*
 * Caches the user's phone and uuid in a lazily created singleton: the first ins() call loads both
 * from SPUtils, and each setter writes storage before updating the field, so the getters never
 * touch storage.
 */
package com.galvito.app_baselib.config;

import com.galvito.baselib.util.SPUtils;

public class UserConfig {
    private static UserConfig config = null;
    private String phone;
    private String uuid;
    private static final String KEY_PHONE = "key_phone";
    private static final String KEY_UUID = "key_uuid";

    private UserConfig() {
        phone = SPUtils.getString(KEY_PHONE);
        uuid = SPUtils.getString(KEY_UUID);
    }

    private static synchronized void init() {
        if (config == null) {
            config = new UserConfig();
        }
    }

    public static synchronized UserConfig ins() {
        if (config == null) {
            init();
        }
        return config;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Writing storage first and then the field keeps both in step for the next process start; null
     * is handed to SPUtils as given.
     */
    public void setPhone(String phone) {
        SPUtils.putString(KEY_PHONE,phone);
        this.phone = phone;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        SPUtils.putString(KEY_UUID,uuid);
        this.uuid = uuid;
    }
}
