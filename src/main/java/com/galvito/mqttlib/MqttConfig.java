package com.galvito.mqttlib;

import android.net.Uri;
import android.text.TextUtils;

import com.galvito.app_baselib.constant.Constants;
import com.galvito.baselib.util.DeviceUtil;
import com.galvito.baselib.util.MD5;
import com.galvito.baselib.util.SPUtils;
import com.blankj.utilcode.util.AppUtils;

/**
 * mqtt连接的一些配置
 */
public class MqttConfig {

    /**
     * Keys under which SPUtils stores overrides; getClientId and getAppId fall back to the derived
     * defaults only while no value is stored.
     */
    private static final String KEY_MQTT_APPID = "mqtt_appid";
    private static final String KEY_MQTT_CLIENT_ID = "mqtt_client_id";
    private static final String KEY_MQTT_SERVER_URI = "mqtt_server_uri";

    private static final String DEF_MQTT_SERVER_URI = "tcp://192.168.0.93:1883";
    /**
     * Only replaced through setMqttServerURI, which ignores empty hosts and non-positive ports, so
     * this default stays in use until a valid pair is given.
     */
    private static String mqttServerUri = DEF_MQTT_SERVER_URI;

    private static String userId;
    private static String username;
    private static char[] password;

    /**
     * Milliseconds. MqttService reads it on each connectComplete, so a change takes effect at the
     * next (re)connect.
     */
    private static int heartbeatInterval = 30 * 1000;

    /** The app.server setting (Constants.APP_SERVER) points the default address at that host and its MQTT port. */
    static { if (Constants.APP_SERVER != null) mqttServerUri = "tcp://" + Uri.parse(Constants.APP_SERVER).getHost() + ":" + Constants.APP_MQTT_PORT; }

    private MqttConfig() {
    }

    private static String getDefUserId() {
        return DeviceUtil.getSerialNumber();
    }

    private static String getDefMqttAppid() {
        // Same input as the client id but truncated to the 16-character MD5 form, so appId and
        // clientId differ yet both stay stable per device and package.
        return MD5.encrypt(DeviceUtil.getSerialNumber() + AppUtils.getAppPackageName(), 16);
    }

    private static String getDefMqttClientid() {
        return MD5.encrypt(DeviceUtil.getSerialNumber() + AppUtils.getAppPackageName());
    }

    /**
     * 获取 MQTT 服务器地址
     * @return MQTT 服务器地址
     */
    public static String getMqttServerURI() {
        return mqttServerUri;
    }

    /**
     * 设置 MQTT 服务器地址
     * @param useSSL 是否使用ssl连接MQTT服务器
     * @param serverHost IP或域名
     * @param serverPort 端口
     */
    public static void setMqttServerURI(boolean useSSL, String serverHost, int serverPort) {
        // An invalid host or port leaves the previous URI in place rather than clearing it.
        if (!TextUtils.isEmpty(serverHost) && serverPort > 0) {
            String serverURI;
            if (useSSL) {
                serverURI = "ssl://" + serverHost + ":" + serverPort;
            } else {
                serverURI = "tcp://" + serverHost + ":" + serverPort;
            }
            mqttServerUri = serverURI;
        }
    }

    /**
     * 获取 MQTT 账户
     */
    public static String getUsername() {
        return username;
    }

    /**
     * 设置 MQTT 账户
     * @param username 账户
     */
    public static void setUsername(String username) {
        MqttConfig.username = username;
    }

    /**
     * 获取 MQTT 密码
     */
    public static char[] getPassword() {
        return password;
    }

    /**
     * 设置 MQTT 密码
     * @param password 密码
     */
    public static void setPassword(char[] password) {
        MqttConfig.password = password;
    }

    /**
     * Sets both at once; MqttManager sends credentials only when the username is non-empty and the
     * password has at least one char.
     */
    public static void setUserPassword(String username, char[] password) {
        MqttConfig.username = username;
        MqttConfig.password = password;
    }

    /**
     *  获取用户id，默认是硬件原始序列号
     * @return 用户id
     */
    public static String getUserId() {
        // Resolved lazily and cached, so the serial number is read at most once unless setUserId
        // supplies a value first.
        if (TextUtils.isEmpty(userId)) {
            userId = getDefUserId();
        }
        return userId;
    }

    /**
     * 设置用户id
     */
    public static void setUserId(String userId) {
        // Empty input is ignored, so an id can be replaced but never cleared back to the default.
        if (!TextUtils.isEmpty(userId)) {
            MqttConfig.userId = userId;
        }
    }

    /**
     * 获取 MQTT ClientId，默认由硬件原始序列号和包名生成
     * @return MQTT ClientId
     */
    public static String getClientId() {
        // The default is computed on every call even when a stored value exists.
        return SPUtils.getString(KEY_MQTT_CLIENT_ID, getDefMqttClientid());
    }

    /**
     * 设置 MQTT ClientId
     * @param clientId MQTT ClientId
     */
    public static void setClientId(String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            SPUtils.putString(KEY_MQTT_CLIENT_ID, clientId);
        }
    }

    /**
     * 获取 MQTT appId，默认由硬件原始序列号和包名生成
     * @return  MQTT appId
     */
    public static String getAppId() {
        return SPUtils.getString(KEY_MQTT_APPID, getDefMqttAppid());
    }

    /**
     * 设置 MQTT appId
     * @param appId appId
     */
    public static void setAppId(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            SPUtils.putString(KEY_MQTT_APPID, appId);
        }
    }

    public static int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public static void setHeartbeatInterval(int ms) {
        // Values below one second are silently ignored and the previous interval is kept.
        if (ms < 1000) {
            return;
        }
        heartbeatInterval = ms;
    }
}
