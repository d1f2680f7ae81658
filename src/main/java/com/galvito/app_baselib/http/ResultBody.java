/*
 * Generic server envelope around a result of type T.
 */
package com.galvito.app_baselib.http;

/**
 * 服务器返回的统一结构 {code, description, result}，code 为 "200" 表示成功
 */
public class ResultBody<T> {

    public static final String CODE_SUCCESS = "200";

    private String code;
    private String description;
    private T result;

    public boolean isSuccessful() {
        // The constant is compared first, so a null code yields false. The result can still be
        // null when this is true, which is why TokenUtil checks both.
        return CODE_SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public T getResult() {
        return result;
    }
}
