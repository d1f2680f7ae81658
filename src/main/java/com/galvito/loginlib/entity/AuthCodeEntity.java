/*
 * Holds the auth_code value parsed from an SMS-code response body.
 */
package com.galvito.loginlib.entity;

public class AuthCodeEntity {
    private String auth_code;

    public String getAuthCode() {
        return auth_code;
    }

    public void setAuthCode(String auth_code) {
        this.auth_code = auth_code;
    }
}
