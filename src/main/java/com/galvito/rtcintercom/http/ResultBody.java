package com.galvito.rtcintercom.http;

/**
 * The server's common answer {code, description, result}: the same as app_baselib's.
 */
public class ResultBody<T> extends com.galvito.app_baselib.http.ResultBody<T> {
}
