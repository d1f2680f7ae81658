/*
 * Wraps the Retrofit LoginService in a lazily created singleton and turns each login call's
 * arguments into a request. Most methods put named values into a HashMap, pass it through the
 * inherited appendTimestamp and getRequestBody, and hand the result to the matching LoginService
 * method. They return its Observable without subscribing, so callers subscribe and choose threads
 * themselves. The two WeChat lookups instead send plain string query maps to full external URLs
 * and return the bare beans.
 */
package com.galvito.loginlib.http;

import android.text.TextUtils;

import com.galvito.app_baselib.entity.AccountTypeEvent;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.app_baselib.http.BaseHttpModel;
import com.galvito.app_baselib.http.HttpUtils;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.loginlib.entity.AuthCodeEntity;
import com.galvito.loginlib.entity.BindingWeiXinRequest;
import com.galvito.loginlib.entity.WXAccessTokenBean;
import com.galvito.loginlib.entity.WXUserInfoBean;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 登录相关的api
 *
 */
public class LoginApi extends BaseHttpModel {
    /**
     * Set once by the constructor, and every request goes through it, so replacing it with
     * setService redirects all later calls.
     */
    private LoginService service;

    /**
     * The holder class is initialised on the first call, so the instance and its service are
     * created lazily, and JVM class initialisation makes that creation happen once even across
     * threads.
     */
    public static LoginApi getInstance() {
        return UserApiHolder.userApi;
    }
    private LoginApi() {
        setService(initUserService());
    }
    private static class UserApiHolder {
        private static LoginApi userApi = new LoginApi();
    }
    private LoginService initUserService() {
        LoginService service = HttpUtils.ins().getApiServer(LoginService.class);
        return service;
    }

    public LoginService getService() {
        return service;
    }

    /**
     * Public, so any caller can swap the shared service, and the change affects every user of the
     * singleton.
     */
    public void setService(LoginService service) {
        this.service = service;
    }


    @Deprecated
    public Observable<ResultBody<AuthCodeEntity>> getAuthCodeBody(String phone, String bizCode) {

        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("biz_code", bizCode);

        return service.getAuthCodeBody(getRequestBody(appendTimestamp(map)));
    }

    /**
     * 获取手机验证码
     * @param phone
     * @param bizCode
     * @return
     */
    public Observable<ResultBody<AuthCodeEntity>> getAuthCodeBodyV2(String phone, String bizCode, String graphicCode) {

        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("biz_code", bizCode);
        // Keys are sent exactly as spelled, so graphicCode stays camelCase next to the snake_case
        // keys the server also expects.
        map.put("graphicCode", graphicCode);

        return service.getAuthCodeBodyV2(getRequestBody(appendTimestamp(map)));
    }

    /**
     * 获取图片验证码
     * @param phone
     * @return
     */
    public Observable<ResponseBody> getBitmapCodeBody(String phone) {
        // Returns the raw image stream; because the service method is streamed, the caller must
        // read and close the body itself.
        return service.getBitmapCodeBody(phone);
    }



    public Observable<ResultBody<LoginEntity>> loginByAuthCode(String phone, String authCode) {

        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("auth_code", authCode);

        // LoginService maps this call to the register path, not the login path.
        return service.loginByAuthCode(getRequestBody(appendTimestamp(map)));
    }

    public Observable<ResultBody<List<AccountTypeEvent>>> getAccountTypes(String loginUUID){
        Map<String, Object> map = new HashMap<>();
        // The map starts empty, so only what appendTimestamp and getRequestBody add reaches the
        // server.
        return service.getAccountTypes(getRequestBody(appendTimestamp(map)));
    }

    public Observable<ResultBody<LoginEntity>> fingerprintLogin(String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        return service.fingerprintLogin(getRequestBody(appendTimestamp(map)));
    }

    /**
     * 用户登录
     */
    public Observable<ResultBody<LoginEntity>> login(String phone, String password) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        return service.login(getRequestBody(appendTimestamp(map)));
    }

    public Observable<ResultBody> updatePwd(String phone, String password, String auth_code) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        // TextUtils.isEmpty treats null and "" alike. With a code such as "1234" the map gets
        // auth_code; with null or "" it gets valid_flag "0" and no auth_code key.
        if (!TextUtils.isEmpty(auth_code)) {
            map.put("auth_code", auth_code);
        } else {
            map.put("valid_flag", "0");
        }
        return service.updatePwd(getRequestBody(appendTimestamp(map)));
    }

    /**
     * Talks to WeChat's OAuth endpoint directly instead of the app's server, so the result is a
     * bare WXAccessTokenBean, not a ResultBody.
     */
    public Observable<WXAccessTokenBean> getWXAccessToken(String code){
        Map<String, String> map = new HashMap<>();
        map.put("appid", "YOUR_WECHAT_APP_ID");
        map.put("secret", "YOUR_WECHAT_APP_SECRET");
        map.put("code",code);
        map.put("grant_type", "authorization_code");
        // A full URL passed through @Url overrides the Retrofit base URL for this one call.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
        return service.getWXAccessToken(url,map);
    }

    /**
     * Needs the access_token and openid returned by getWXAccessToken, so the two calls must run in
     * that order.
     */
    public Observable<WXUserInfoBean> getWXUserInfoBean(String access_token, String openid){
        Map<String, String> map = new HashMap<>();
        map.put("access_token", access_token);
        map.put("openid", openid);

        String url = "https://api.weixin.qq.com/sns/userinfo";
        return service.getWXUserInfoBean(url,map);
    }

    public Observable<ResultBody<LoginEntity>> loginByWechat(String openid, String unionid){
        Map<String, Object> map = new HashMap<>();

        // login_type "2" selects the WeChat route; bindingWechat sends the same value.
        map.put("login_type", "2");
        map.put("openid", openid);
        map.put("unionid", unionid);

        return service.loginByWechat(getRequestBody(appendTimestamp(map)));
    }

    /**
     * Copies each request field into the map unchanged; a getter that returns null becomes a null
     * value, which HashMap accepts.
     */
    public Observable<ResultBody<LoginEntity>> bindingWechat(BindingWeiXinRequest bindingWeiXinRequest){

        Map<String, Object> map = new HashMap<>();

        map.put("phone", bindingWeiXinRequest.getPhone());
        map.put("auth_code",bindingWeiXinRequest.getAuthCode());
        map.put("openid", bindingWeiXinRequest.getOpenid());
        map.put("unionid",bindingWeiXinRequest.getUnionid());
        map.put("nick_name",bindingWeiXinRequest.getNick_name());
        map.put("flag",bindingWeiXinRequest.getFlag());
        map.put("login_type", "2");
        return service.bindingWechat(getRequestBody(appendTimestamp(map)));
    }
}
