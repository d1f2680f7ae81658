/*
 * Retrofit interface for the user endpoints that UserApi calls. Most methods POST a prebuilt
 * RequestBody and get the reply back in a ResultBody, while download and detectedVersion return
 * the raw ResponseBody.
 */
package com.galvito.module.user.http;

import com.galvito.app_baselib.entity.UserInfoEntity;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.module.user.entity.CardInfo;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface UserService {

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

    /**
     * 获取用户基本信息
     */
    @POST("/api-pre/user/getUserInfo")
    Observable<ResultBody<UserInfoEntity>> getUserInfo(@Body RequestBody body);

    /**
     * 获取身份证信息
     */
    @POST("/api-pre/user/getIdCardInfo")
    Observable<ResultBody<CardInfo>> getCardInfo(@Body RequestBody body);


    /**
     * Used by both UserApi's image-id upload and its full recognition-result upload.
     */
    @POST("/api-pre/user/uploadIdcard")
    Observable<ResultBody> postIDCardToServer(@Body RequestBody body);

    /**
     * 登出
     */
    @POST("/sys/user/logout")
    Observable<ResultBody> outLogin(@Body RequestBody body);

    @POST("/api-pre/user/updateUserInfo")
    Observable<ResultBody> updateUserInfo(@Body RequestBody body);

    /**
     * 上传人员头像
     */
    @POST("/api-pre/user/updateFaceImage")
    Observable<ResultBody> updateFaceImage(@Body RequestBody body);

    /**
     * 监测是否有最新版本
     */
    @GET("/appManager/version/list")
    Observable<ResponseBody> detectedVersion(@Query("os") String os, @Query("appName") String appName);

    /**
     * 更新用户头像
     */
    @POST("/api-pre/user/updateHeadImage")
    Observable<ResultBody> updateHeadImage(@Body RequestBody body);

    /**
     * Unlike the other paths, these two have no leading slash, so Retrofit resolves them against
     * the base URL's path rather than the host root.
     */
    @POST("api-pre/qr-code/queryHouseholdQrCodeUrl")
    Observable<ResultBody<String>> getHouseholdQrCode(@Body RequestBody body);

    @POST("api-pre/qr-code/genHouseholdQrCode")
    Observable<ResultBody<String>> genHouseholdQrCode(@Body RequestBody body);


}
