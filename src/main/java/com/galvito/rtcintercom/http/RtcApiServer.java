/*
 * Retrofit interface for the channel HTTP endpoints. Every method POSTs a caller-built RequestBody
 * and returns an RxJava Observable of a ResultBody wrapper. The two channel methods yield
 * ResultRtcTokenEntity, while the picture upload and download methods yield a plain String.
 * IRtcIntercomConfig.getRtcApiServer caches one instance built by createRtcApiServer.
 */
package com.galvito.rtcintercom.http;

import com.galvito.rtcintercom.entity.ResultRtcTokenEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RtcApiServer {

    /**
     * 邀请其他人通话
     */
    @POST("/api-im/channel/create")
    Observable<ResultBody<ResultRtcTokenEntity>> createRtcChannelAndToken(@Body RequestBody requestBody);

    /**
     * 加入通话
     */
    @POST("/api-im/channel/getRTCToken")
    Observable<ResultBody<ResultRtcTokenEntity>> getRtcChannelToken(@Body RequestBody requestBody);

    /**
     * 上传呼叫抓拍图片
     */
    @POST("/api-im/channel/uploadCallpic")
    Observable<ResultBody<String>> uploadCallPic(@Body RequestBody requestBody);


    /**
     * 图片下载路径
     */
    @POST("/api-im/channel/FacePicId")
    Observable<ResultBody<String>> downloadCallPic(@Body RequestBody requestBody);

}
