/*
 * Read-only result of login and token refresh: a token, a uuid and two string flags. There are no
 * setters.
 */
package com.galvito.app_baselib.entity;

/**
 * 登录、刷新token的返回信息
 */
public class LoginEntity {

    private String token;
    private String uuid;
    /**
     * "0" 微信未绑定手机
     */
    private String flag;
    /**
     * "0" 未设置密码
     */
    private String registerFlag;

    public String getToken() {
        return token;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFlag() {
        return flag;
    }

    public String getRegisterFlag() {
        return registerFlag;
    }
}
