/*
 * Builds request bodies for the family-member endpoints of FamilyMemberService and hands back the
 * service's Observables unchanged. Each public method fills a fresh HashMap, passes it through
 * BaseHttpModel.appendTimestamp and then BaseHttpModel.getRequestBody, and calls one service
 * method; nothing is subscribed here. The list, add, modify, remove and detail calls also put a
 * familyMemberType chosen by the current account: owner accounts send the caller's memberType, and
 * all other accounts send "2". Add and modify first write any non-empty image values into the
 * caller's AddMemberRequst, then place it under "info". The shared instance comes from
 * getInstance.
 */
package com.galvito.module.room.http

import android.text.TextUtils

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.http.BaseHttpModel
import com.galvito.app_baselib.http.HttpUtils
import com.galvito.app_baselib.http.ResultBody
import com.lib.common.entity.AddMemberRequst
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.MemberEntity
import com.lib.common.entity.MemberListEntity

import io.reactivex.Observable

class FamilyMemberApi {

    /**
     * Resolved once, when the instance is constructed; every request from this object goes through
     * it.
     */
    private var service = initService()


    private fun initService(): FamilyMemberService {
        // The cast throws ClassCastException if getApiServer returns an object that is not a
        // FamilyMemberService.
        return HttpUtils.ins().getApiServer(FamilyMemberService::class.java) as FamilyMemberService
    }

    //获取房屋实有人员列表
    fun getFamilyMemsList(
        memberType: Int,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResultBody<MemberListEntity>> {
        val params: MutableMap<String, Any> = HashMap()
        // familyMemberType may be forced to "2" for non-owner accounts, while relationCode below
        // always carries the caller's raw memberType, so the two values can differ in one request.
        params["familyMemberType"] = getFamilyMemberType(memberType.toString())
        params["relationCode"] = memberType.toString()
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        return service.getFamilyMemsList(
            BaseHttpModel.getRequestBody(
                BaseHttpModel.appendTimestamp(params)
            )
        )
    }

    //新增房屋实有人员
    fun addFamilyMemInfo(
        memberType: Int,
        faceBitmapBase64: String?,
        idCardBitmapPath: String?,
        idCardBackBitmapPath: String?,
        info: AddMemberRequst
    ): Observable<ResultBody<Any>> {
        val params: MutableMap<String, Any> = HashMap()
        params["familyMemberType"] = getFamilyMemberType(memberType.toString())
        // A null or empty value leaves the existing field of info untouched. The !! cannot throw,
        // because TextUtils.isEmpty returns true for null.
        if (!TextUtils.isEmpty(faceBitmapBase64)) {
            info.faceImageId = faceBitmapBase64!!
        }
        if (!TextUtils.isEmpty(idCardBitmapPath)) {
            info.identityFrontImageId = idCardBitmapPath
        }
        if (!TextUtils.isEmpty(idCardBackBitmapPath)) {
            info.identityBackImageId = idCardBackBitmapPath
        }
        // info is the caller's own object, changed above, so the caller still sees the new image
        // values after this returns.
        params["info"] = info

        return service.addFamilyMemInfo(
            BaseHttpModel.getRequestBody(
                BaseHttpModel.appendTimestamp(params)
            )
        )
    }

    //修改实有人员详情V2
    fun modifyFamilyMemInfoV2(
        memberType: Int,
        faceBitmapBase64: String?,
        idCardBitmapPath: String?,
        idCardBackBitmapPath: String?,
        info: AddMemberRequst
    ): Observable<ResultBody<Any>> {
        val params: MutableMap<String, Any> = HashMap()
        params["familyMemberType"] = getFamilyMemberType(memberType.toString())
        if (!TextUtils.isEmpty(faceBitmapBase64)) {
            // Same three checks as addFamilyMemInfo: null or empty values keep what info already
            // holds, and the !! cannot throw after the isEmpty test.
            info.faceImageId = faceBitmapBase64!!
        }
        if (!TextUtils.isEmpty(idCardBitmapPath)) {
            info.identityFrontImageId = idCardBitmapPath
        }
        if (!TextUtils.isEmpty(idCardBackBitmapPath)) {
            info.identityBackImageId = idCardBackBitmapPath
        }
        params["info"] = info
        // Posts to the same modifyFamilyMemInfo endpoint as modifyFamilyMemInfo below, with a body
        // built the same way.
        return service.modifyFamilyMemInfo(
            BaseHttpModel.getRequestBody(
                BaseHttpModel.appendTimestamp(params)
            )
        )
    }

    //删除实有人员
    fun removeFamilyMemInfo(memberType: Int, familyMemberUuid: String): Observable<ResultBody<Any>> {
        val params: MutableMap<String, Any> = HashMap()
        params["familyMemberType"] = getFamilyMemberType(memberType.toString())
        // The uuid is sent as given; an empty string is not rejected here.
        params["familyMemberUuid"] = familyMemberUuid
        return service.removeFamilyMemInfo(
            BaseHttpModel.getRequestBody(
                BaseHttpModel.appendTimestamp(params)
            )
        )
    }

    //修改实有人员详情
    fun modifyFamilyMemInfo(
        memberType: Int,
        faceBitmapBase64: String?,
        idCardBitmapPath: String?,
        idCardBackBitmapPath: String?,
        info: AddMemberRequst
    ): Observable<ResultBody<Any>> {
        val params: MutableMap<String, Any> = HashMap()
        params["familyMemberType"] = getFamilyMemberType(memberType.toString())
        if (!TextUtils.isEmpty(faceBitmapBase64)) {
            info.faceImageId = faceBitmapBase64!!
        }
        if (!TextUtils.isEmpty(idCardBitmapPath)) {
            info.identityFrontImageId = idCardBitmapPath
        }
        if (!TextUtils.isEmpty(idCardBackBitmapPath)) {
            info.identityBackImageId = idCardBackBitmapPath
        }
        // info is mutated in place before being stored, exactly as in the add and V2 modify
        // methods.
        params["info"] = info

        return service.modifyFamilyMemInfo(
            BaseHttpModel.getRequestBody(
                BaseHttpModel.appendTimestamp(params)
            )
        )
    }

    //根据uuid查询实有人员详情
    fun findFamilyMemDetail(memberType: Int, familyMemberUuid: String): Observable<ResultBody<MemberEntity>> {
        val params: MutableMap<String, Any> = HashMap()
        params["familyMemberType"] = getFamilyMemberType(memberType.toString())
        params["familyMemberUuid"] = familyMemberUuid

        return service.findFamilyMemDetail(
            BaseHttpModel.getRequestBody(
                BaseHttpModel.appendTimestamp(params)
            )
        )
    }

    /**
     * Example: an owner account passing memberType 3 sends "3"; a non-owner account, or one with
     * no account type info, sends "2" whatever was passed.
     */
    private fun getFamilyMemberType(memberType: String): String {
        return if (isOwnerMember()) {
            memberType
        } else {
            "2"    //非业主账号固定使用类型2
        }
    }

    /**
     * True only when account type info exists and its accountTypeName contains 业主; a null info or
     * an empty name gives false. The info is read again at each step rather than kept in a local.
     */
    private fun isOwnerMember(): Boolean {
        if (UserManage.instance.getAccountTypeInfo() != null) {
            if (!TextUtils.isEmpty(UserManage.instance.getAccountTypeInfo()?.accountTypeName)) {
                return UserManage.instance.getAccountTypeInfo()?.accountTypeName!!.contains("业主")
            }
        }
        return false
    }

    //获取码值列表
    fun getCodeValue(typeCode: String): Observable<ResultBody<MutableList<CodeValueEntity>>> {
        val params: MutableMap<String, Any> = HashMap()
        // Unlike the member calls, no familyMemberType is added, and the key is the lowercase
        // "typecode".
        params["typecode"] = typeCode
        return service.queryCodevalue(
            BaseHttpModel.getRequestBody(
                BaseHttpModel.appendTimestamp(params)
            )
        )
    }

    //生成验证码
    fun getAuthCode(phone : String,ownerName : String,
                    accountType : Int): Observable<ResultBody<Any>> {
        val params: MutableMap<String, Any> = HashMap()
        params["phone"] = phone
        // accountType travels as an Int, while phone and ownerName are strings taken as given.
        params["accountType"] = accountType
        params["ownerName"] = ownerName
        return service.getAuthCodeBody(
            BaseHttpModel.getRequestBody(
                BaseHttpModel.appendTimestamp(params)
            )
        )
    }

    companion object {

        @JvmStatic
        fun getInstance(): FamilyMemberApi = FamilyMemberApiHolder.roomApi

        class FamilyMemberApiHolder {
            companion object {
                /**
                 * Created when FamilyMemberApiHolder is first loaded, which is the first
                 * getInstance call, so JVM class initialization makes creation happen once; being
                 * a var, it can still be reassigned.
                 */
                var roomApi = FamilyMemberApi()
            }
        }
    }
}
