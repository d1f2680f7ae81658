/*
 * Holds one in-memory token string per process, empty until setToken; ins() creates the instance
 * lazily under the class lock, and nothing here persists the token across restarts.
 */
package com.galvito.app_baselib.config;

public class TokenManage {
    private static TokenManage manage = null;
    private TokenManage(){}
    private String token = ""; //验证token

    private static synchronized void init() {
        if (manage == null) {
            manage = new TokenManage();
        }
    }

    public static synchronized TokenManage ins() {
        if (manage == null) {
            init();
        }
        return manage;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
