package com.galvito.app_baselib.http;

/**
 * 服务器返回错误，message 为 ErrorResponse 的 json
 */
public class ResultErrorException extends RuntimeException {

    /**
     * Unchecked, so it can be thrown from Rx lambdas without being declared.
     */
    public ResultErrorException(String message) {
        super(message);
    }
}
