/*
 * Declares the Retrofit endpoints behind AuthorizationApi; each method POSTs one prepared
 * RequestBody. All but face detection use a fixed path and return an RxJava Observable of
 * ResultBody wrapping the decoded payload. Face detection takes its address as a @Url argument and
 * returns a Retrofit Call instead. Retrofit generates the implementation from these annotations.
 */
package com.galvito.module.authorization.http

import com.galvito.app_baselib.http.ResultBody
import com.galvito.module.authorization.entity.AuthorizationListEntity
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.DetectResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The paths begin with "/", so Retrofit resolves them against the host of the base URL and drops
 * any path part that base URL has.
 */
interface AuthorizationService {
    /**
     * 获取授权列表
     */
    @POST("/api-pre/pre/ownerauth/findOwnerAuthList")
    fun getOwnerAuthList(@Body body: RequestBody?): Observable<ResultBody<AuthorizationListEntity>>

    /**
     * 码表字典
     */
    @POST("/api-pre/base/queryCodevalue")
    fun queryCodeValue(@Body body: RequestBody?): Observable<ResultBody<List<CodeValueEntity>>>

    /**
     * 新增业主代修
     */
    @POST("/api-pre/pre/ownerauth/addOwnerAuth")
    fun addOwnerAuth(@Body body: RequestBody): Observable<ResultBody<Any>>


    /**
     * unboundAgentOwner
     */
    @POST("/api-pre/pre/ownerauth/unboundAgentOwner")
    fun unboundAgentOwner(@Body body: RequestBody): Observable<ResultBody<Any>>

    /**
     * 修改授权信息
     */
    @POST("/api-pre/pre/ownerauth/modifyOwnerAuth")
    fun modifyOwnerAuth(@Body body: RequestBody?): Observable<ResultBody<Any>>

    /**
     * 人脸识别
     *
     * @param url
     * @param body
     */
    @POST
    fun postFaceDetect(@Url() url: String?, @Body body: RequestBody?): Call<DetectResult<Any>>

    /**
     * 业主入住审批信息
     */
    @POST("/api-pre/pre/ownerApproval/addOwnerApprovalInfo")
    fun submitOwnerApprovalInfo(@Body requestBody: RequestBody): Observable<ResultBody<Any>>

    /**
     * 授权码
     */
    @POST("/api-pre/user/generateCodeForSaveFamilyMembers")
    fun getAuthCodeBody(@Body body: RequestBody): Observable<ResultBody<Any>>


}
