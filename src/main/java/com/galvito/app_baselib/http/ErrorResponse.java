/*
 * Error payload carrying only a message, read through getMessage.
 */
package com.galvito.app_baselib.http;

/**
 * 错误信息结构
 */
public class ErrorResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
