/*
 * Adds the current user's token as an "apiToken" header to each outgoing request and returns the
 * response through decryptResponse, which passes it back as is.
 */
package com.galvito.app_baselib.http;

import android.text.TextUtils;

import com.galvito.app_baselib.UserManage;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * token拦截器
 *
 */
public class TokenInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = getRequest(chain);
        Response response = chain.proceed(request);
        // Both branches take the same path, so failed responses also reach the caller unchanged.
        if (response.isSuccessful()) {
            return decryptResponse(response);
        }
        return decryptResponse(response);
    }

    @Deprecated
    private static Request encryptRequest(Request oldRequest) {
        return oldRequest;
    }

    private static Response decryptResponse(Response response) {
        return response;
    }

    /**
     * Reads the token on every request, so a new token applies from the next call; with no token
     * the header is sent empty, and addHeader appends rather than replacing an existing apiToken
     * header.
     */
    public Request getRequest(Chain chain) {
        String token = UserManage.getInstance().getToken();
        return chain.request().newBuilder()
                .addHeader("apiToken", TextUtils.isEmpty(token) ? "" : token)
                .build();
    }
}
