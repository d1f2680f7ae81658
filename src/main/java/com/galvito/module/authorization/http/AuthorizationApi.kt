/*
 * Builds request bodies for the owner-authorization screens and sends them through the Retrofit
 * interface AuthorizationService. Most calls return RxJava Observables; face detection returns a
 * plain Retrofit Call. Each public method copies its arguments into a fresh HashMap and passes it
 * through an inherited timestamp helper: appendTimestamp, or appendAllRoomTimestamp for the
 * approval call. It then builds a body with getRequestBody and hands it to the matching service
 * method. The only shared state is the service proxy created when the singleton instance is
 * constructed.
 */
package com.galvito.module.authorization.http

import android.text.TextUtils
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.http.BaseHttpModel
import com.galvito.app_baselib.http.HttpUtils
import com.galvito.app_baselib.http.ResultBody
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.authorization.entity.AddAuthorizationRequst
import com.galvito.module.authorization.entity.AuthorizationListEntity
import com.galvito.module.authorization.entity.FaceInfo
import com.alibaba.fastjson.JSON
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.DetectResult
import com.lib.common.entity.RoomAuthenticationRequst
import com.lib.common.utils.UserHelper
import io.reactivex.Observable
import retrofit2.Call

class AuthorizationApi : BaseHttpModel() {
    /**
     * Resolved once per AuthorizationApi instance when it is constructed; every request method
     * below goes through this same proxy.
     */
    private var service: AuthorizationService = initRoomService()

    private fun initRoomService(): AuthorizationService {
        return HttpUtils.ins().getApiServer(AuthorizationService::class.java) as AuthorizationService
    }

    companion object {
        @JvmStatic
        fun getInstance(): AuthorizationApi {
            // The instance lives in RoomApiHolder's companion, which the JVM initialises the first
            // time that holder is touched. So the HTTP service proxy is not built until the first
            // getInstance call.
            return RoomApiHolder.authorizationApi
        }

        class RoomApiHolder {
            companion object {
                /**
                 * Declared var, so any code can replace the shared instance, and every later
                 * getInstance call then returns the replacement.
                 */
                var authorizationApi = AuthorizationApi()
            }
        }
    }

    /**
     * 查询授权列表
     */
    fun getOwnerAuthList(uuid: String, roomId: String, pageNum: Int, pageSize: Int): Observable<ResultBody<AuthorizationListEntity>> {
        val map: MutableMap<String, Any> = HashMap()
        map["uuid"] = uuid
        map["roomId"] = roomId
        // pageNum and pageSize stay Int values in the map rather than being turned into strings
        // like the ids.
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize

        val requestBody = getRequestBody(appendTimestamp(map))
        return service.getOwnerAuthList(requestBody)
    }

    /**
     * 码表接口
     */
    fun getCodeValue(typeCode: String): Observable<ResultBody<List<CodeValueEntity>>> {
        val map: MutableMap<String, Any> = HashMap()
        // The map key is spelled "typecode" in lower case, which differs from the camel-case
        // parameter name.
        map.put("typecode", typeCode)
        val requestBody = getRequestBody(appendTimestamp(map))
        return service.queryCodeValue(requestBody)
    }

    /**
     * 新增业主代修
     */
    fun addOwnerAuth(faceBitmapBase64: String?, idCardBitmapPath: String?, idCardBackBitmapPath: String?, familyMemberType: String, info: AddAuthorizationRequst): Observable<ResultBody<Any>> {
        val map: MutableMap<String, Any> = HashMap()
        map.put("familyMemberType", familyMemberType)
        // The caller's info object is changed in place. Each image field is replaced only when its
        // argument is neither null nor empty, since TextUtils.isEmpty covers both. Otherwise
        // whatever info already held is kept, e.g. faceBitmapBase64 = "" leaves info.faceImageId
        // as it was.
        if (!TextUtils.isEmpty(faceBitmapBase64)) {
            info.faceImageId = faceBitmapBase64
        }
        if (!TextUtils.isEmpty(idCardBitmapPath)) {
            info.identityFrontImageId = (idCardBitmapPath)
        }
        if (!TextUtils.isEmpty(idCardBackBitmapPath)) {
            info.identityBackImageId = (idCardBackBitmapPath)
        }
        // info goes in as one nested object under "info", while familyMemberType sits beside it at
        // the top level of the map.
        map.put("info", info)
        val requestBody = getRequestBody(appendTimestamp(map))
        return service.addOwnerAuth(requestBody)
    }

    /**
     * 解绑被代修人
     */
    fun unboundAgentOwner(uuid: String, roomId: String, authUuid: String): Observable<ResultBody<Any>> {
        val map: MutableMap<String, Any> = HashMap()
        map.put("uuid", uuid)
        map.put("roomId", roomId)
        map.put("authUuid", authUuid)
        val requestBody = getRequestBody(appendTimestamp(map))
        return service.unboundAgentOwner(requestBody)
    }

    /**
     * 修改授权信息
     */
    fun modifyOwnerAuth(faceBitmapBase64: String?, idCardBitmapPath: String?, idCardBackBitmapPath: String?, info: AddAuthorizationRequst): Observable<ResultBody<Any>> {
        val map: MutableMap<String, Any> = HashMap()
        // Same in-place image merge as addOwnerAuth, but no familyMemberType is added, so "info"
        // is the only key before the timestamp step.
        if (!TextUtils.isEmpty(faceBitmapBase64)) {
            info.faceImageId = (faceBitmapBase64)
        }
        if (!TextUtils.isEmpty(idCardBitmapPath)) {
            info.identityFrontImageId = (idCardBitmapPath)
        }
        if (!TextUtils.isEmpty(idCardBackBitmapPath)) {
            info.identityBackImageId = (idCardBackBitmapPath)
        }
        map.put("info", info)
        val requestBody = getRequestBody(appendTimestamp(map))
        return service.modifyOwnerAuth(requestBody)
    }

    /**
     * 人脸识别
     */
    fun faceDetect(faceBitmapPath: String?): Call<DetectResult<Any>>? {
        // A null or empty path returns null without building a request, so callers must check for
        // null before using the Call.
        if (!TextUtils.isEmpty(faceBitmapPath)) {
            val faceInfo = FaceInfo()
            // Only the last path segment goes into FaceInfo; the full path is still what
            // getRequestFileBody receives.
            val name = splitPicName(faceBitmapPath)
            faceInfo.setFaceInfo(name)
            val jsonStr = JSON.toJSONString(faceInfo)
            val requesytBody = getRequestFileBody(faceBitmapPath, "", jsonStr)
            // The address comes from Constants.KEY_FACEDETECT_URL through the @Url parameter
            // rather than from an annotation path. The Call is sent only when the caller executes
            // or enqueues it.
            return service.postFaceDetect(Constants.KEY_FACEDETECT_URL, requesytBody)
        }
        return null
    }

    fun splitPicName(picPath: String?): String {
        // Splits on "/", drops trailing empty pieces and returns the last one: "a/b/face.jpg"
        // gives "face.jpg" and "a/b/" gives "b". A null path throws at the !!, and an empty path
        // or one made only of slashes leaves no pieces, so srarry[count - 1] throws. faceDetect
        // calls this only after its empty check.
        val srarry = picPath!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val count = srarry.size
        return srarry[count - 1]
    }

    /**
     * 创建代修审批
     */
    fun submitOwnerApprovalInfoV2(recognizeResultInfo: RecognizeResultInfo?, roomAuthenticationRequst: RoomAuthenticationRequst): Observable<ResultBody<Any>> {
        val map: MutableMap<String, Any> = HashMap()
        if (recognizeResultInfo != null) {
            // Any idCardResult already set is overwritten by parsing the raw result string. A
            // parse exception here is not caught and leaves the method before any request is
            // built.
            recognizeResultInfo.idCardResult = com.alibaba.fastjson.JSON.parseObject(recognizeResultInfo.result, RecognizeResultInfo.IdCardResult::class.java)
        }
        // Each ID-card field is copied only when every link in the chain is non-null. A missing or
        // unparsed card therefore omits ownerName, idNumber, address and the like instead of
        // failing.
        if (recognizeResultInfo != null && recognizeResultInfo.idCardResult != null && recognizeResultInfo.idCardResult.idCard != null && recognizeResultInfo.idCardResult.idCard.name != null) {
            map.put("ownerName", recognizeResultInfo.idCardResult.idCard.name)
        }
        if (roomAuthenticationRequst.phone != null) {
            map.put("phone", roomAuthenticationRequst.phone!!)
        }
        if (recognizeResultInfo != null && recognizeResultInfo.idCardResult != null && recognizeResultInfo.idCardResult.idCard != null && recognizeResultInfo.idCardResult.idCard.idcode != null) {
            map.put("idNumber", recognizeResultInfo.idCardResult.idCard.idcode)
        }
        if (recognizeResultInfo != null && recognizeResultInfo.idCardResult != null && recognizeResultInfo.idCardResult.idCard != null && recognizeResultInfo.idCardResult.idCard.address != null) {
            map.put("address", recognizeResultInfo.idCardResult.idCard.address)
        }
        try {
            val dateTitle: String? = recognizeResultInfo?.idCardResult?.idCard?.birthday
            // The birthday text is parsed with a year-month-day pattern using Chinese unit
            // characters, e.g. 1990年05月01日, then reformatted with DateUtils.formaterYMD. Any
            // exception from either step is printed and the birthday key is left out.
            val timeStamp = DateUtils.stringToLong(dateTitle, "yyyy年MM月dd日")
            val dateStr = DateUtils.getFormatedDate(timeStamp, DateUtils.formaterYMD, "")
            map.put("birthday", dateStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (recognizeResultInfo != null && recognizeResultInfo.face_image_id != null) {
            map.put("facePic", recognizeResultInfo.face_image_id)
        }
        if (recognizeResultInfo != null && recognizeResultInfo.back_image_id != null) {
            map.put("idPhotoBackPic", recognizeResultInfo.back_image_id)
        }
        if (recognizeResultInfo != null && recognizeResultInfo.front_image_id != null) {
            map.put("idPhotoFrontPic", recognizeResultInfo.front_image_id)
        }
        try {
            if (recognizeResultInfo != null && recognizeResultInfo.idCardResult != null && recognizeResultInfo.idCardResult.idCard != null && recognizeResultInfo.idCardResult.idCard.issue_org != null) {
                map.put("issueOrg", recognizeResultInfo.idCardResult.idCard.issue_org)
            }
            if (recognizeResultInfo != null && recognizeResultInfo.idCardResult != null && recognizeResultInfo.idCardResult.idCard != null && recognizeResultInfo.idCardResult.idCard.valid_date != null) {
                map.put("validDate", recognizeResultInfo.idCardResult.idCard.valid_date)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (roomAuthenticationRequst.companyCode != null) {
            // This key is "CompanyCode" with a capital C, unlike the other camel-case keys in the
            // map.
            map.put("CompanyCode", roomAuthenticationRequst.companyCode!!)
        }
        if (roomAuthenticationRequst.houseCode != null) {
            map.put("houseCode", roomAuthenticationRequst.houseCode!!)
        }
        if (roomAuthenticationRequst.informationContent != null) {
            map.put("informationContent", roomAuthenticationRequst.informationContent!!)
        }
        if (roomAuthenticationRequst.informationType != null) {
            map.put("informationType", roomAuthenticationRequst.informationType!!)
        }
        if (roomAuthenticationRequst.msgType != null) {
            map.put("msgType", roomAuthenticationRequst.msgType!!)
        }
        if (roomAuthenticationRequst.ownerPhone != null) {
            map.put("ownerPhone", roomAuthenticationRequst.ownerPhone!!)
        }
        if (roomAuthenticationRequst.ownerUuid != null) {
            map.put("ownerUuid", roomAuthenticationRequst.ownerUuid!!)
        }
        if (roomAuthenticationRequst.relationCode != null) {
            map.put("relationCode", roomAuthenticationRequst.relationCode!!)
        }
        if (roomAuthenticationRequst.title != null) {
            map.put("title", roomAuthenticationRequst.title!!)
        }

        // Start and end times are sent as decimal strings and only when positive, e.g.
        // validateStart = 12345 becomes "12345". A value of 0 or below leaves the key out.
        if (roomAuthenticationRequst.validateStart > 0) {
            map.put("validityStartTime", roomAuthenticationRequst.validateStart.toString() + "")
        }
        if (roomAuthenticationRequst.validateEnd > 0) {
            map.put("validityEndTime", roomAuthenticationRequst.validateEnd.toString() + "")
        }

        val sexStr: String? = recognizeResultInfo?.idCardResult?.idCard?.sex
        var sexCode: String? = null
        if (sexStr != null) {
            // The card's sex text is mapped by UserHelper.getSexCode, and "sex" is added only when
            // both the text and the returned code are non-null.
            sexCode = UserHelper.getSexCode(sexStr)
        }
        if (sexCode != null) map.put("sex", sexCode)

        if (roomAuthenticationRequst.communityCode != null) {
            map.put("communityCode", roomAuthenticationRequst.communityCode!!)
        }
        if (roomAuthenticationRequst.doorCode != null) {
            map.put("doorCode", roomAuthenticationRequst.doorCode!!)
        }
        if (roomAuthenticationRequst.isAutoAuthentication != null) {
            map.put("isAutoAuthentication", roomAuthenticationRequst.isAutoAuthentication!!)
        }
        if (roomAuthenticationRequst.relationCode != null) {
            map.put("relationCode", roomAuthenticationRequst.relationCode!!)
        }
        if (roomAuthenticationRequst.appType != null) {
            map.put("appType", roomAuthenticationRequst.appType!!)
        }
        // These fixed values are put after the copied fields. So informationType and msgType from
        // roomAuthenticationRequst are always replaced by "1", and idType and source never come
        // from the caller.
        map.put("idType", "1")
        map.put("source", "app")
        map.put("informationType", "1")
        map.put("msgType", "1")
        if (UserManage.getInstance().loginUuid != null) {
            // The login uuid is added under the key "logiUuid" only when UserManage reports a
            // non-null loginUuid.
            map.put("logiUuid", UserManage.getInstance().loginUuid!!)
        }
        // Unlike the other methods, this one passes the map through appendAllRoomTimestamp instead
        // of appendTimestamp before building the body.
        val requestBody = getRequestBody(appendAllRoomTimestamp(map))
        return service.submitOwnerApprovalInfo(requestBody)
    }

    /**
     * 发送授权码
     */
    fun getAuthCode(phone: String, ownerName: String, accountType: Int): Observable<ResultBody<Any>> {
        val map: MutableMap<String, Any> = HashMap()
        map.put("phone", phone)
        // accountType stays an Int in the map, while phone and ownerName go in as strings.
        map.put("accountType", accountType)
        map.put("ownerName", ownerName)
        val requestBody = getRequestBody(appendTimestamp(map))
        return service.getAuthCodeBody(requestBody)
    }
}
