/*
 * Declares the Retrofit endpoints that MainApi calls: each POST takes an already built RequestBody
 * and maps the reply into ResultBody, while the version check is a GET with query parameters that
 * returns the raw ResponseBody.
 */
package com.galvito.module.main.http

import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.http.ResultBody
import com.lib.common.entity.AlfAdsEntity
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MainService {
    /**
     * Because each path starts with a slash, Retrofit resolves it against the host of the base URL
     * and drops any path the base URL carries.
     */
    @POST("/sys/user/validatatoken")
    fun validatatoken(@Body body: RequestBody?): Observable<ResultBody<Any>>

    @POST("/api-pre/user/getUserInfo")
    fun getUserInfo(@Body requestBody: RequestBody?): Observable<ResultBody<UserInfoEntity>>

    @GET("/appManager/version/list") //appName=communitapp&os=android
    fun detectedVersion(@Query("os") os: String, @Query("appName") appName: String): Observable<ResponseBody>

    @POST("/api-pre/ad/getAppAdPutList") //广告下载地址
    fun loadAdsData(@Body requestBody: RequestBody?): Observable<ResultBody<List<AlfAdsEntity>>>

    @POST("/api-im/channel/deviceToken")
    fun bindDeviceToken(@Body requestBody: RequestBody?): Observable<ResultBody<Any>>


    @POST("/sys/user/refreshToken")
    fun freshToken(@Body equestBody: RequestBody?): Observable<ResultBody<LoginEntity>>

}
