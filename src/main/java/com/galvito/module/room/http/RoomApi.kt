/*
 * Builds request bodies for room, visitor, community, door, message and owner-authentication
 * calls, then hands them to a RoomService that is obtained once from HttpUtils. Most methods put
 * their parameters into a HashMap, stamp it through a BaseHttpModel helper (appendTimestamp,
 * appendDoorListTimestamp or appendAllRoomTimestamp), wrap it with getRequestBody and return the
 * service's Observable. addIDCardInfo is the exception: it reads two local image files, builds a
 * multipart body and returns a Retrofit Call, or null. One shared instance is reached through
 * getInstance, and its two bitmap fields carry state from one addIDCardInfo call to the next.
 */
package com.galvito.module.room.http

import android.graphics.Bitmap
import android.text.TextUtils
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.DoorInfo
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.http.BaseHttpModel
import com.galvito.app_baselib.http.HttpUtils
import com.galvito.app_baselib.http.ResultBody
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.room.entity.AddVisitRecordRequest
import com.galvito.module.room.entity.AddVisitRecordResponse
import com.galvito.module.room.entity.BuildUnitEntity
import com.galvito.module.room.entity.CheckIDCardInfo
import com.galvito.module.room.entity.CityListByCommunityEntity
import com.galvito.module.room.entity.CommunityEntity
import com.galvito.module.room.entity.CurrentRecordLiseEntity
import com.galvito.module.room.entity.HouseDoorEntity
import com.galvito.module.room.entity.MsgNnreadNum
import com.galvito.module.room.entity.OpenDoorEntity
import com.galvito.module.room.entity.OpenDoorRecordEntity
import com.galvito.module.room.entity.OwnerPhoneEntity
import com.galvito.module.room.entity.RelationShipEntity
import com.galvito.module.room.entity.SubmitAuthOwnerRespnoe
import com.galvito.module.room.entity.VisitingListEntity
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.DetectResult
import com.lib.common.entity.RoomAuthenticationRequst
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Call

class RoomApi : BaseHttpModel() {
    /**
     * These are fields, not locals. If a later addIDCardInfo call gets a path that is not a file,
     * the bitmap from the previous call stays here and its width and height are reported again.
     */
    private var faceBitmap: Bitmap? = null
    private var idCardBitmap: Bitmap? = null

    /**
     * Assigned once in init. Every request method in this class goes through this one service
     * object.
     */
    private var service: RoomService

    init {
        service = initRoomService()
    }

    private fun initRoomService(): RoomService {
        // The explicit cast throws ClassCastException while the instance is being built if
        // getApiServer returns anything other than a RoomService.
        return HttpUtils.ins().getApiServer(RoomService::class.java) as RoomService
    }

    companion object {
        /**
         * JvmStatic lets Java callers write RoomApi.getInstance(). Every caller gets the same
         * object, so they all share its bitmap fields.
         */
        @JvmStatic
        fun getInstance(): RoomApi = RoomApiHolder.roomApi

        class RoomApiHolder {
            companion object {
                /**
                 * The instance is created when the holder's companion is first loaded, which
                 * happens on the first getInstance call. It is a var, so assigning it replaces the
                 * shared instance for all later callers.
                 */
                var roomApi = RoomApi()
            }
        }
    }


    fun getRoomInfos(authType: String): Observable<ResultBody<MutableList<RoomInfoEntity>>> {
        val map = HashMap<String, Any>()
        map.put("authType", authType)
        // The body is the same as in getAllRoomInfos, just authType plus the stamp; only the
        // service endpoint differs.
        return service.getRoomInfos(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 获取所有房间信息
     */

    fun getAllRoomInfos(authType: String): Observable<ResultBody<MutableList<RoomInfoEntity>>> {
        val map = HashMap<String, Any>()
        map.put("authType", authType)
        return service.getAllRoomInfos(getRequestBody(appendTimestamp(map)))
    }


    /**
     *获取访客记录
     * @param uuid 用户uuid
     */
    fun getVisitingInfoList(
        uuid: String,
        status: Int,
        start_time: Long,
        end_time: Long,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResultBody<VisitingListEntity>> {
        // Zero or negative values mean "no filter": status 0 and non-positive times are left out.
        // For example, status=0, start_time=0, end_time=5000 gives a body with endTime, pageNum
        // and pageSize only.
        val map = HashMap<String, Any>()
        if (status != 0) {
            map.put("status", status)
        }
        if (start_time > 0) {
            map.put("startTime", start_time)
        }
        if (end_time > 0) {
            map.put("endTime", end_time)
        }
        map.put("pageNum", pageNum)
        map.put("pageSize", pageSize)
        return service.getVisitingInfoList(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 添加访客记录
     */
    fun addVisitRecord(
        uuid: String,
        roomId: String,
        status: Int,
        inviteCode: String,
        noticeType: String,
        requst: AddVisitRecordRequest
    ): Observable<ResultBody<AddVisitRecordResponse>> {
        // roomId and status are always sent, and the invite code and notice type only when
        // non-empty. The whole AddVisitRecordRequest goes in as a nested value under "info".
        val map = HashMap<String, Any>()
        map.put("roomId", roomId)
        map.put("status", status)
        if (!TextUtils.isEmpty(inviteCode))
            map.put("inviteCode", inviteCode)
        if (!TextUtils.isEmpty(noticeType))
            map.put("noticeType", noticeType)
        map.put("info", requst)
        return service.addVisitRecord(getRequestBody(appendTimestamp(map)))
    }

    /**
     *查询来访原因
     */
    fun getVisitorCause(typeCode: String): Observable<ResultBody<MutableList<CodeValueEntity>>> {
        val map = HashMap<String, Any>()
        // The key is the lowercase "typecode", unlike the camelCase keys elsewhere. The call goes
        // to the generic queryCodevalue endpoint.
        map.put("typecode", typeCode)
        return service.queryCodevalue(getRequestBody(appendTimestamp(map)))
    }

    /**
     *小区查询
     */
    fun queryCommunityList(
        city: String,
        communityName: String,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResultBody<List<CommunityEntity>>> {
        // TextUtils.isEmpty treats null and "" alike. With both strings blank, only the paging
        // values and the stamp are sent.
        val map = HashMap<String, Any>()
        if (!TextUtils.isEmpty(city)) {
            map.put("city", city)
        }
        if (!TextUtils.isEmpty(communityName)) {
            map.put("communityName", communityName)
        }
        map.put("pageNum", pageNum)
        map.put("pageSize", pageSize)
        return service.queryCommunityList(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 获取已认证城市列表
     */
    fun getCityListByCommunity(
        pageNum: Int,
        pageSize: Int
    ): Observable<ResultBody<List<CityListByCommunityEntity>>> {
        // Only paging values are sent; there is no filter key.
        val map = HashMap<String, Any>()
        map.put("pageNum", pageNum)
        map.put("pageSize", pageSize)
        return service.getCityListByCommunity(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 获取楼号列表
     */
    fun getBuildUnitList(
        communityCode: String,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResultBody<MutableList<BuildUnitEntity>>> {
        // communityCode is sent even when it is empty; only paging is checked for nothing.
        val map = HashMap<String, Any>()
        map.put("communityCode", communityCode)
        map.put("pageNum", pageNum)
        map.put("pageSize", pageSize)
        return service.getBuildUnitList(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 楼号下面的户门列表
     */
    fun getHouseDoorList(
        buildCode: String?,
        unitCode: String?,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResultBody<MutableList<HouseDoorEntity>>> {
        // isEmpty returns true for null, so the !! on each of the next lines only runs on a
        // non-empty value and cannot throw.
        val map = HashMap<String, Any>()
        if (!TextUtils.isEmpty(buildCode)) {
            map.put("buildCode", buildCode!!)
        }
        if (!TextUtils.isEmpty(unitCode)) {
            map.put("unitCode", unitCode!!)
        }
        map.put("pageNum", pageNum)
        map.put("pageSize", pageSize)
        return service.getHouseDoorList(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 获取与业主的关系列表
     */
    fun getRelationShipList(houseCode: String): Observable<ResultBody<MutableList<RelationShipEntity>>> {
        // The map is typed Any? here, but houseCode is non-null, so only a non-null value is put
        // in.
        val map = HashMap<String, Any?>()
        map.put("houseCode", houseCode)
        return service.getRelationShipList(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 通过户号户户主电话列表
     */
    fun getOwnerPhoneByHouseCode(houseCode: String): Observable<ResultBody<MutableList<OwnerPhoneEntity>>> {
        val map = HashMap<String, Any>()
        map.put("houseCode", houseCode)
        return service.getOwnerPhoneByHouseCode(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 提交本人授权信息
     */
    fun saveAPPInformation(requst: RoomAuthenticationRequst): Observable<ResultBody<Any>> {
        // Unlike the other methods, the return value of appendTimestamp is ignored and this same
        // map is what gets passed to getRequestBody.
        val map = HashMap<String, Any>()
        appendTimestamp(map)
        // Each required field is unwrapped with !!, so one null field in requst throws
        // NullPointerException before any request is made.
        map.put("CompanyCode", requst.companyCode!!)
        map.put("houseCode", requst.houseCode!!)
        map.put("informationContent", requst.informationContent!!)
        map.put("informationType", requst.informationType!!)
        map.put("msgType", requst.msgType!!)
        // ownerUuid is the only optional field: null or empty becomes "" instead of throwing.
        map.put("ownerUuid", if (TextUtils.isEmpty(requst.ownerUuid)) "" else requst.ownerUuid!!)
        map.put("ownerPhone", requst!!.ownerPhone!!)
        map.put("relationCode", requst.relationCode!!)
        map.put("title", requst.title!!)
        map.put("uuid", requst.uuid!!)
        return service.saveAPPInformation(getRequestBody(map))
    }

    /**
     *查询实时对讲待接任务
     */
    fun getCurrentRecord(
        community_code: String,
        uuid: String,
        start_time: Long,
        end_time: Long,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResultBody<CurrentRecordLiseEntity>> {
        // community_code is always sent, and the time filters only when they are positive, as in
        // getVisitingInfoList.
        val map = HashMap<String, Any>()
        map.put("community_code", community_code)
        if (start_time > 0) {
            map.put("startTime", start_time)
        }
        if (end_time > 0) {
            map.put("endTime", end_time)
        }
        map.put("pageNum", pageNum)
        map.put("pageSize", pageSize)
        return service.getCurrentRecord(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 实名认证调用
     * @param faceBitmapPath 人员照片文件地址
     * @param idCardBitmapPath 身份证正面
     */
    fun addIDCardInfo(
        faceBitmapPath: String?,
        idCardBitmapPath: String?
    ): Call<DetectResult<Any>>? {
        // Both names start as "" so that a failure inside the try still leaves usable values. For
        // example, a null path makes splitPicName throw, the catch swallows it, the names stay ""
        // and no new bitmap is loaded.
        var faceName = ""
        var idCardName = ""
        try {
            faceName = splitPicName(faceBitmapPath)
            // A bitmap is decoded only when the path names an existing file. It is used just to
            // read its dimensions below.
            if (FileUtils.isFile(faceBitmapPath)) {
                faceBitmap = ImageUtils.getBitmap(faceBitmapPath)
            }
            idCardName = splitPicName(idCardBitmapPath)
            if (FileUtils.isFile(idCardBitmapPath)) {
                idCardBitmap = ImageUtils.getBitmap(idCardBitmapPath)
            }
        } catch (e: Exception) {

        }
        val info = CheckIDCardInfo()
        // Width and height come from whatever bitmap the field holds at this point. That may be
        // one left over from an earlier call.
        faceBitmap?.let { info.setFace(faceName, it.width, it.height) }
        idCardBitmap?.let { info.setIDCardFront(idCardName, it.width, it.height) }
        // The check comes after info is filled in. A null or empty path for either image returns
        // null, and no JSON or network work is done.
        if (TextUtils.isEmpty(faceBitmapPath) || TextUtils.isEmpty(idCardBitmapPath))
            return null
        val infoStr = JSON.toJSONString(info)
        // The multipart body carries both image files plus the JSON describing their names and
        // sizes. It is posted to the fixed Constants.KEY_IDCardUrl.
        val request = getRequestFileBody(faceBitmapPath, idCardBitmapPath, infoStr)
        return service.postPicFiles(Constants.KEY_IDCardUrl, request)
    }


    /**
     * Splits on "/", drops trailing empty pieces and returns the last one. "/sdcard/a/face.jpg"
     * gives "face.jpg". "/sdcard/a/" gives "a". A path with no slash comes back whole. "" leaves
     * an empty array and throws ArrayIndexOutOfBoundsException, and null throws
     * NullPointerException at the !!.
     */
    fun splitPicName(picPath: String?): String {
        val split = picPath!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return split[split.size - 1]
    }

    /**
     * 更新访客状态
     */
    fun uptVisitRecord(
        uuid: String,
        visitRecordId: String,
        status: Int,
        refuseMsg: String
    ): Observable<ResultBody<Any>> {
        // refuseMsg is always sent, even when it is empty. Only the record id, status and message
        // are sent.
        val map = HashMap<String, Any>()
        map.put("visitRecordId", visitRecordId)
        map.put("status", status)
        map.put("refuseMsg", refuseMsg)
        return service.uptVisitRecord(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 删除访客
     */
    fun deleteVisitRecord(visitRecordId: String): Observable<ResultBody<Any>> {
        val map = HashMap<String, Any>()
        map.put("visitRecordId", visitRecordId)
        return service.deleteVisitRecord(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 获取账号类型列表
     */
    fun getAccountTypes(): Observable<ResultBody<MutableList<AccountTypeEvent>>> {
        // The body holds nothing but the stamp.
        val map = HashMap<String, Any>()
        return service.getAccountTypes(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 查询设备授权门禁列表
     */
    fun getDoorList(): Observable<ResultBody<List<DoorInfo>>> {
        val map = HashMap<String, Any>()
        // Uses appendDoorListTimestamp instead of appendTimestamp, so this body is stamped by a
        // different base-class helper.
        return service.getDoorList(getRequestBody(appendDoorListTimestamp(map)))
    }

    /**
     * 根据id开门
     */
    fun openDoor(roomId: String, doorId: String): Observable<ResultBody<OpenDoorEntity>> {
        val map = HashMap<String, Any>()
        map.put("roomId", roomId)
        map.put("doorId", doorId)
        return service.openDoor(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 获取消息列表数量type=4
     */
    fun getMessageInfos(): Observable<ResultBody<MsgNnreadNum>> {
        val map = HashMap<String, Any>()
        // The informationType "4" and a page of one item are fixed, so callers cannot change the
        // filter or paging.
        map.put("informationType", "4")
        map.put("pageNum", 1)
        map.put("pageSize", 1)
        return service.getMessageInfos(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 获取开门记录
     */
    fun getOpenDoorRecord(
        roomId: String,
        uuid: String,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResultBody<OpenDoorRecordEntity>> {
        // The room id, and the optional bound uuid, go into a nested map under "body", while
        // paging stays at the top level. The bound uuid comes from UserManage, not from a
        // parameter.
        val map = HashMap<String, Any>()
        val mapBody = HashMap<String, Any>()
        mapBody.put("roomId", roomId)
        if (UserManage.getInstance().isAccountTypeNotEmpty())
            // The !! assumes getAccountTypeInfo is non-null whenever isAccountTypeNotEmpty is
            // true. If that ever fails to hold, it throws NullPointerException.
            mapBody.put("uuid", UserManage.getInstance().getAccountTypeInfo()!!.bindUuid)
        map.put("body", mapBody)
        map.put("pageSize", pageSize)
        map.put("pageNum", pageNum)
        return service.getOpenDoorRecord(getRequestBody(appendTimestamp(map)))
    }

    /**
     * 提交业主认证信息
     */
    fun submitOwnerApprovalInfoV2(
            recognizeResultInfo: RecognizeResultInfo?,
            roomAuthenticationRequst: RoomAuthenticationRequst
    ): Observable<ResultBody<SubmitAuthOwnerRespnoe>> {
        // Merges fields recognized from the ID card with the form data in
        // roomAuthenticationRequst. Every optional value is added only when non-null, and the
        // fixed values set near the end override earlier keys with the same name.
        val map = HashMap<String, Any?>()
        if (recognizeResultInfo?.idCardResult?.idCard?.name != null&&recognizeResultInfo?.idCardResult?.idCard?.name!=null)
            // ownerName is written only when the recognized name is not null; a missing card name
            // leaves the key out.
            map["ownerName"] = recognizeResultInfo?.idCardResult?.idCard?.name
        roomAuthenticationRequst.phone?.let { map["phone"] = it }
        recognizeResultInfo?.idCardResult?.idCard?.idcode?.let {
            map["idNumber"] = it
        }
        recognizeResultInfo?.idCardResult?.idCard?.address?.let {
            map["address"] = it
        }
        try {
            // The recognized birthday is parsed with the pattern yyyy年MM月dd日 and reformatted with
            // DateUtils.formaterYMD. If either step throws, the stack trace is printed and the map
            // simply has no birthday key; the remaining fields are still filled in.
            var birthday = recognizeResultInfo?.idCardResult?.idCard?.birthday
            val birthdayLong = DateUtils.stringToLong(birthday, "yyyy年MM月dd日")
            val birthdayStr = DateUtils.getFormatedDate(birthdayLong, DateUtils.formaterYMD, "")
            map.put("birthday", birthdayStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // These three are image ids taken from the recognition result, not file contents. Each is
        // sent only when present.
        recognizeResultInfo?.face_image_id?.let {
            map["facePic"] = it
        }
        recognizeResultInfo?.back_image_id?.let {
            map["idPhotoBackPic"] = it
        }
        recognizeResultInfo?.front_image_id?.let {
            map["idPhotoFrontPic"] = it
        }
        try {
            recognizeResultInfo?.idCardResult?.idCard?.issue_org?.let {
                map["issueOrg"] = it
            }
            recognizeResultInfo?.idCardResult?.idCard?.valid_date?.let {
                map["validDate"] = it
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        roomAuthenticationRequst.companyCode?.let { map["CompanyCode"] = it }
        roomAuthenticationRequst.houseCode?.let { map["houseCode"] = it }
        roomAuthenticationRequst.informationContent?.let { map["informationContent"] = it }
        roomAuthenticationRequst.informationType?.let { map["informationType"] = it }
        roomAuthenticationRequst.msgType?.let { map["msgType"] = it }
        roomAuthenticationRequst.ownerPhone?.let { map["ownerPhone"] = it }
        roomAuthenticationRequst.ownerUuid?.let { map["ownerUuid"] = it }
        roomAuthenticationRequst.relationCode?.let { map["relationCode"] = it }
        roomAuthenticationRequst.title?.let { map["title"] = it }
        // The validity times are sent as decimal strings, and only when positive, so 0 means "not
        // set".
        if (roomAuthenticationRequst.validateStart > 0) {
            map["validityStartTime"] = roomAuthenticationRequst.validateStart.toString()
        }
        if (roomAuthenticationRequst.validateEnd > 0) {
            map["validityEndTime"] = roomAuthenticationRequst.validateEnd.toString()
        }
        // The recognized sex text is turned into a numeric code by getSexCode before it is sent.
        recognizeResultInfo?.idCardResult?.idCard?.sex?.let { map["sex"] = getSexCode(it) }
        roomAuthenticationRequst.communityCode?.let { map["communityCode"] = it }
        roomAuthenticationRequst.doorCode?.let { map["doorCode"] = it }
        roomAuthenticationRequst.isAutoAuthentication?.let {
            map["isAutoAuthentication"] = it
        }
        roomAuthenticationRequst.relationCode?.let { map["relationCode"] = it }
        roomAuthenticationRequst.appType?.let { map["appType"] = it }
        // Set after the request-derived fields, so the informationType and msgType copied from
        // roomAuthenticationRequst above are always replaced with "1".
        map["idType"] = "1"
        map["source"] = "app"
        map["informationType"] = "1"
        map["msgType"] = "1"
        // The login uuid is added under the key "logiUuid" only when UserManage returns one.
        UserManage.getInstance().getLoginUuid()?.let { map["logiUuid"] = it }
        // Stamped with appendAllRoomTimestamp, unlike the other methods, and posted to
        // submitOwnerApprovalInfo.
        return service.submitOwnerApprovalInfo(getRequestBody(appendAllRoomTimestamp(map)))
    }

    /**
     * Maps "男" to "1" and "女" to "2". "保密" and any other text, including an empty string, give
     * "0".
     */
    private fun getSexCode(value: String): String {
        return when (value) {
            "男" -> "1"
            "女" -> "2"
            "保密" -> "0"
            else -> "0"
        }
    }
}
