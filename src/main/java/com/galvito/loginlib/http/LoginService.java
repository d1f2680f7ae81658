/*
 * Declares the Retrofit endpoints behind LoginApi, one method per request. Most are POSTs that
 * take an already-built RequestBody and return a ResultBody wrapper. Their paths begin with a
 * slash, so Retrofit resolves them from the host root of the base URL and drops any path in the
 * base URL. The two WeChat lookups take a full URL through @Url plus a query map and return bare
 * beans, and the captcha call returns the raw streamed image.
 */
package com.galvito.loginlib.http;

import com.galvito.app_baselib.entity.AccountTypeEvent;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.loginlib.entity.AuthCodeEntity;
import com.galvito.loginlib.entity.WXAccessTokenBean;
import com.galvito.loginlib.entity.WXUserInfoBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 登录相关的api
 *
 */
public interface LoginService {
    /**
     * 获取图形验证码
     * @param phone
     * @return
     */
    @Headers("Content-Type:image/png; charset=utf-8")
    @GET("/api-sms/notification-anon/getKaptcha")
    @Streaming
    Observable<ResponseBody> getBitmapCodeBody(@Query("phone") String phone);

    /**
     * 注册获取验证码
     */
    @Deprecated
    @POST("/api-pre/user/getSmsCode")
    Observable<ResultBody<AuthCodeEntity>> getAuthCodeBody(@Body RequestBody data) ;

    /**
     * 注册/忘记密码获取验证码 V2
     */
    @POST("/api-pre/user/getSmsCodeV2")
    Observable<ResultBody<AuthCodeEntity>> getAuthCodeBodyV2(@Body RequestBody data) ;

    /**
     * Serves LoginApi.loginByAuthCode, even though the path is the register one.
     */
    @POST("/sys/user/register")
    Observable<ResultBody<LoginEntity>> loginByAuthCode(@Body RequestBody data) ;

    @POST("/api-pre/user/accountTypeList")
    Observable<ResultBody<List<AccountTypeEvent>>> getAccountTypes(@Body RequestBody data);

    @POST("/sys/user/login-finger")
    Observable<ResultBody<LoginEntity>> fingerprintLogin(@Body RequestBody data);

    /**
     * 用户登录
     */
    @POST("/sys/user/login")
    Observable<ResultBody<LoginEntity>> login(@Body RequestBody data) ;

    /**
     * 根据手机验证码重置密码
     */
    @POST("/api-pre/user/updatePwd")
    Observable<ResultBody> updatePwd(@Body RequestBody data);

    @GET
    Observable<WXAccessTokenBean> getWXAccessToken(@Url String url, @QueryMap Map<String, String> data);

    @GET
    Observable<WXUserInfoBean> getWXUserInfoBean(@Url String url, @QueryMap Map<String, String> data);

    @POST("/sys/user/login-wechat")
    Observable<ResultBody<LoginEntity>> loginByWechat(@Body RequestBody data);

    @POST("/sys/user/wechat-authorize")
    Observable<ResultBody<LoginEntity>> bindingWechat(@Body RequestBody data);
}
