package com.galvito.messagelib.http

import com.galvito.app_baselib.http.ResultBody
import com.galvito.messagelib.entity.MessageInfoEntity
import com.lib.common.entity.CodeValueEntity

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 消息请求api
 */
interface MessageServer {

    /**
     * 获取消息列表
     */
    @POST("api-pre/pre/notification/informationList")
    fun getMessageInfos(@Body body: RequestBody) : Observable<ResultBody<MessageInfoEntity>>

    /**
     * 访客响应呼叫
     */
    @POST("/api-pre/pre/visitRecord/uptVisitRecord")
    fun uptVisitRecord(@Body body: RequestBody) : Observable<ResultBody<Any>>

    /**
     * 更新消息状态
     */
    @POST("/api-pre/pre/notification/updinformationParam")
    fun updinformationParam(@Body body: RequestBody) : Observable<ResultBody<Any>>

    /**
     * 同意/拒绝房屋绑定验证
     */
    @POST("/api-pre/housing/HouseCertificationAudit")
    fun houseCertificationAudit(@Body body: RequestBody) : Observable<ResultBody<Any>>

    /**
     * 删除APP消息
     */
    @POST("/api-pre/notification/app/delAPPInformation")
    fun deleteAPPInformation(@Body body: RequestBody) : Observable<ResultBody<Any>>

    /**
     * 根据typeCode查询对应的值
     */
    @POST("/api-pre/base/queryCodevalue")
    fun queryCodevalue(@Body body: RequestBody) : Observable<ResultBody<List<CodeValueEntity>>>

}
