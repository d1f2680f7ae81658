/*
 * Holds one lazily built Retrofit client and a cache of service proxies made from it. The first
 * getApiServer call for a service interface gets the client from getRetrofit and creates a proxy.
 * Later calls for that interface name return the cached proxy. Every request made through these
 * proxies passes the logging and token interceptors.
 */
package com.galvito.app_baselib.http;

import com.galvito.app_baselib.constant.Constants;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {

    /**
     * Keyed by the interface's class name; the values are Retrofit proxies shared by all callers.
     */
    private static final Hashtable<String, Object> apiServerMap = new Hashtable<>();
    private Retrofit retrofit;

    private HttpUtils() {
    }

    public static HttpUtils ins() {
        return HttpUtilsHolder.httpUtils;
    }

    /**
     * The holder class is loaded on the first ins() call, so the single instance is created at
     * that point, once.
     */
    private static class HttpUtilsHolder {
        private static HttpUtils httpUtils = new HttpUtils();
    }

    public Retrofit getRetrofit() {
        // Built on the first call only; the base URL and the debug flag are read then, so later
        // changes to either do not reach this client.
        if (retrofit == null) {
            //日志拦截器
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            //设置拦截级别
            if (Constants.isDebug) {
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            }

            // Application interceptors run in the order they are added, so the logger sees each
            // request before TokenInterceptor adds the apiToken header.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(12, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)//错误重试
                    .addInterceptor(logging)//添加接口日志
                    .addInterceptor(new TokenInterceptor())//添加token拦截器
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.getServerUrl())
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public <T> T getApiServer(Class<T> tClass) {
        if (!apiServerMap.containsKey(tClass.getName())) {
            Object object = getRetrofit().create(tClass);
            apiServerMap.put(tClass.getName(), object);
            return (T) object;
        } else {
            return (T) apiServerMap.get(tClass.getName());
        }
    }
}
