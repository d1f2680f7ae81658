/*
 * Failure callbacks for HTTP work: a message, a failed ResultBody, a thrown error, or no network.
 */
package com.galvito.app_baselib.http;

public interface IHttpFailCallback {
    /**
     * 一些请求失败后的错误提示
     *
     * @param msg
     */
    void onHttpFail(String msg);

    //请求返回失败结果时的提示
    void onHttpFailure(ResultBody resultBody);

    void onHttpThrowable(Throwable throwable);

    /**
     * 无网络连接
     *
     */
    void onNoConnectNet();
}
