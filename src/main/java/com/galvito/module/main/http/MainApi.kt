/*
 * Wraps the main module's backend calls in a single shared instance. Each request method puts its
 * parameters into a map, runs it through appendTimestamp and getRequestBody inherited from
 * BaseHttpModel, and passes the body to the matching MainService method. The Observable is
 * returned unsubscribed. detectedVersion differs by sending fixed query values instead of a body.
 */
package com.galvito.module.main.http

import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.http.BaseHttpModel
import com.galvito.app_baselib.http.HttpUtils
import com.galvito.app_baselib.http.ResultBody
import com.lib.common.entity.AlfAdsEntity
import io.reactivex.Observable
import okhttp3.ResponseBody
import java.util.HashMap

class MainApi : BaseHttpModel() {

    /**
     * Created during construction, so the service exists before any request method can run.
     */
    private var service: MainService = initService()

    private fun initService(): MainService {
        return HttpUtils.ins().getApiServer(MainService::class.java) as MainService
    }


    fun validatatoken(apiToken: String): Observable<ResultBody<Any>> {
        val param: MutableMap<String, Any> = HashMap()
        param["apiToken"] = apiToken
        return service.validatatoken(getRequestBody(appendTimestamp(param)))
    }

    /***
     * 获取用户信息
     */
    fun getUserInfo(): Observable<ResultBody<UserInfoEntity>> {
        // Adds no fields of its own; the body carries only whatever appendTimestamp puts into the
        // empty map.
        val param: MutableMap<String, Any> = HashMap()
        return service.getUserInfo(getRequestBody(appendTimestamp(param)))
    }

    /**
     * Skips the parameter map and the ResultBody wrapper, leaving the caller to parse the raw
     * response.
     */
    fun detectedVersion(): Observable<ResponseBody> {
        return service.detectedVersion("android", "communitapp")
    }

    fun loadAdsData(adType: String): Observable<ResultBody<List<AlfAdsEntity>>> {
        val param: MutableMap<String, Any> = HashMap()
        param["adType"] = adType
        return service.loadAdsData(getRequestBody(appendTimestamp(param)))
    }

    fun bindDeviceToken(deviceToken: String, type: Int): Observable<ResultBody<Any>> {
        val param: MutableMap<String, Any> = HashMap()
        param["deviceToken"] = deviceToken
        param["login_type"] = 1
        param["type"] = 1
        return service.bindDeviceToken(getRequestBody(appendTimestamp(param)))
    }

    /**
     * refreshToken
     * @param token token
     * @return Observable<ResultBody<LoginEntity>>
     */
    fun freshToken(token: String): Observable<ResultBody<LoginEntity>> {
        val param: MutableMap<String, Any> = HashMap()
        param["token"] = token
        return service.freshToken(getRequestBody(appendTimestamp(param)))
    }


    companion object {

        /**
         * Reads the holder's field, so the one MainApi is created on first access rather than when
         * MainApi itself loads; JvmStatic lets Java callers use MainApi.getInstance().
         */
        @JvmStatic
        val instance: MainApi
            get() = MainApiHolder.mainApi

        class MainApiHolder {
            companion object {
                var mainApi: MainApi = MainApi()
            }
        }

    }

}
