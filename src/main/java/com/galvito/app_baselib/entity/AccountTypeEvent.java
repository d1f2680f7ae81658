/*
 * Mutable holder for the user's current account type: a numeric type, its display name and a bound
 * uuid. With the no-argument constructor, every field stays at 0 or null until a setter runs.
 */
package com.galvito.app_baselib.entity;

/**
 * 用户当前的身份（账号类型，见 AccountTypes）
 */
public class AccountTypeEvent {

    private int accountType;
    private String accountTypeName;
    private String bindUuid;

    public AccountTypeEvent() {
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountTypeName() {
        return accountTypeName;
    }

    public void setAccountTypeName(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public String getBindUuid() {
        return bindUuid;
    }

    public void setBindUuid(String bindUuid) {
        this.bindUuid = bindUuid;
    }
}
