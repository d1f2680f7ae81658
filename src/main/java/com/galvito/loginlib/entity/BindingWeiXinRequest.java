/*
 * Serializable request for a WeChat login or phone binding. openid, unionid and nick_name have
 * getters and no setters here, and the Gson name on nick_name shows they are read from JSON. The
 * caller sets phone, authCode, areaCode and flag before the request is sent.
 */
package com.galvito.loginlib.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 微信登录/绑定手机号的请求信息：openid、unionid、昵称来自微信个人信息，手机号和验证码在绑定时填入
 */
public class BindingWeiXinRequest implements Serializable {

    private String openid;
    private String unionid;
    /**
     * 微信个人信息里的字段名是 nickname
     */
    @SerializedName("nickname")
    private String nick_name;
    private String phone;
    private String authCode;
    private String areaCode;
    private String flag;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * areaCode has a setter but no getter, so it leaves only through serialization.
     */
    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
