/*
 * Declares the family-member, code-value and verification-code endpoints that FamilyMemberApi
 * calls. Every method posts one prebuilt RequestBody and returns an RxJava Observable of
 * ResultBody, so no request is sent until something subscribes.
 */
package com.galvito.module.room.http

import com.galvito.app_baselib.http.ResultBody
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.MemberEntity
import com.lib.common.entity.MemberListEntity

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The leading slash on each path makes Retrofit resolve it against the host of the base URL,
 * dropping any path the base URL has. The single modifyFamilyMemInfo endpoint serves both modify
 * methods of FamilyMemberApi.
 */
interface FamilyMemberService {

    //获取房屋实有人员列表
    @POST("/api-pre/pre/familymem/findFamilyMemsList")
    fun getFamilyMemsList(@Body body: RequestBody): Observable<ResultBody<MemberListEntity>>

    //新增房屋实有人员
    @POST("/api-pre/pre/familymem/addFamilyMemInfo")
    fun addFamilyMemInfo(@Body body: RequestBody): Observable<ResultBody<Any>>

    //删除实有人员
    @POST("/api-pre/pre/familymem/removeFamilyMemInfo")
    fun removeFamilyMemInfo(@Body body: RequestBody): Observable<ResultBody<Any>>

    //修改实有人员详情
    @POST("/api-pre/pre/familymem/modifyFamilyMemInfo")
    fun modifyFamilyMemInfo(@Body body: RequestBody): Observable<ResultBody<Any>>

    //根据uuid查询实有人员详情
    @POST("/api-pre/pre/familymem/findFamilyMemDetail")
    fun findFamilyMemDetail(@Body body: RequestBody): Observable<ResultBody<MemberEntity>>

    /**
     * 查询码表
     */
    @POST("/api-pre/base/queryCodevalue")
    fun queryCodevalue(
        @Body body: RequestBody
    ): Observable<ResultBody<MutableList<CodeValueEntity>>>


    /**
     * 生成验证码
     */
    @POST("/api-pre/user/generateCodeForSaveFamilyMembers")
    fun getAuthCodeBody(
        @Body body: RequestBody
    ): Observable<ResultBody<Any>>

}
