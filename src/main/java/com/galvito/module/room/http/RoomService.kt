/*
 * Declares the room module's HTTP endpoints as a Retrofit interface: account types, a login's room
 * info, housing lookups for cities, communities, units, doors, owners and relationships, visit
 * records, one-tap door opening and its records, notifications, owner approval, and a picture
 * upload. Every method sends its input in the POST body, with no query or path parameters. All but
 * postPicFiles return an RxJava Observable of ResultBody, which sends nothing until subscribed;
 * postPicFiles returns a Call instead. The typed payload of each ResultBody is what callers
 * receive from the matching entity class.
 */
package com.galvito.module.room.http

import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.DoorInfo
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.http.ResultBody
import com.galvito.module.room.entity.AddVisitRecordResponse
import com.galvito.module.room.entity.BuildUnitEntity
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
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.DetectResult

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * getAllRoomInfos and getRoomInfos post to the same path with the same return type, as do
 * queryCodevalue here and in FamilyMemberService, so either name reaches the same endpoint. The
 * door-opening calls use the /api-im prefix; the rest use /api-pre.
 */
interface RoomService {
    /**
     * 查询所有账号类型
     */
    @POST("/api-pre/user/accountTypeList")
    fun getAccountTypes(
        @Body body: RequestBody
    ): Observable<ResultBody<MutableList<AccountTypeEvent>>>


    /**
     * 根据登陆账号获取业主与房屋的对应关系信息
     */
    @POST("/api-pre/user/getAllRoomInfo")
    fun getAllRoomInfos(
        @Body body: RequestBody
    ): Observable<ResultBody<MutableList<RoomInfoEntity>>>

    /**
     * 根据登陆账号获取业主与房屋的对应关系信息
     */
    @POST("/api-pre/user/getAllRoomInfo")
    fun getRoomInfos(
        @Body body: RequestBody
    ): Observable<ResultBody<MutableList<RoomInfoEntity>>>

    /**
     * 查询所在小区所绑定的城市
     */
    @POST("/api-pre/housing/selectCityListByCommunity")
    fun getCityListByCommunity(
        @Body body: RequestBody
    ): Observable<ResultBody<List<CityListByCommunityEntity>>>

    /**
     * 查询单元列表
     */
    @POST("/api-pre/housing/queryBuildUnitList")
    fun getBuildUnitList(
        @Body body: RequestBody
    ): Observable<ResultBody<MutableList<BuildUnitEntity>>>


    /**
     * 查询小区列表
     */
    @POST("/api-pre/housing/queryCommunityList")
    fun queryCommunityList(
        @Body body: RequestBody
    ): Observable<ResultBody<List<CommunityEntity>>>

    /**
     * 查询码表
     */
    @POST("/api-pre/base/queryCodevalue")
    fun queryCodevalue(
        @Body body: RequestBody
    ): Observable<ResultBody<MutableList<CodeValueEntity>>>

    /**
     * 查询门列表
     */
    @POST("/api-pre/housing/queryHouseDoorList")
    fun getHouseDoorList(
        @Body body: RequestBody
    ): Observable<ResultBody<MutableList<HouseDoorEntity>>>

    /**
     * 添加到时记录
     */
    @POST("/api-pre/pre/visitRecord/addVisitRecord")
    fun addVisitRecord(
        @Body body: RequestBody
    ): Observable<ResultBody<AddVisitRecordResponse>>


    /**
     * 修改到时记录
     */
    @POST("/api-pre/pre/visitRecord/uptVisitRecord")
    fun uptVisitRecord(
        @Body body: RequestBody
    ): Observable<ResultBody<Any>>

    /**
     * 删除到时记录
     */
    @POST("/api-pre/pre/visitRecord/delVisitRecord")
    fun deleteVisitRecord(
        @Body body: RequestBody
    ): Observable<ResultBody<Any>>

    /**
     * 门禁一键开门
     */
    @POST("/api-im/OneOpen/openDoor")
    fun openDoor(@Body body: RequestBody): Observable<ResultBody<OpenDoorEntity>>

    /**
     * 获取当前时间段在线状态
     */
    @POST("/api-pre/pre/currentrecord/queryCurrentRecord")
    fun getCurrentRecord(
        @Body body: RequestBody
    ):
            Observable<ResultBody<CurrentRecordLiseEntity>>

    @POST
    fun postPicFiles(@Url url: String?, @Body body: RequestBody?): Call<DetectResult<Any>>




    /**
     * 查询当前登录账号指定房屋下所对应的门禁信息
     */
    @POST("/api-pre/app/housing/queryGateListForOneOpen")
    fun getDoorList(
        @Body body: RequestBody
    ): Observable<ResultBody<List<DoorInfo>>>

    /**
     * 根据登陆账号和小区获取到访记录
     */
    @POST("/api-pre/pre/visitRecord/visitRecordList")
    fun getVisitingInfoList(
        @Body body: RequestBody
    ): Observable<ResultBody<VisitingListEntity>>


    /**
     * Returns MsgNnreadNum for the notification list. This path sits under
     * /api-pre/pre/notification, while saveAPPInformation below uses /api-pre/notification without
     * the pre segment.
     */
    @POST("/api-pre/pre/notification/informationList")
    fun getMessageInfos(
        @Body body: RequestBody
    ): Observable<ResultBody<MsgNnreadNum>>

    /**
     * The payload type is Any, so callers get no typed response data beyond ResultBody itself.
     */
    @POST("/api-pre/notification/SaveAPPInformation")
    fun saveAPPInformation(
        @Body body: RequestBody
    ): Observable<ResultBody<Any>>

    /**
     * Shares the /api-im/OneOpen prefix with openDoor and returns OpenDoorRecordEntity. Its body
     * parameter is named requestBody rather than body, which does not change the request.
     */
    @POST("/api-im/OneOpen/queryOneOpenRecordPage")
    fun getOpenDoorRecord(
        @Body requestBody: RequestBody
    ): Observable<ResultBody<OpenDoorRecordEntity>>

    /**
     * 查询小区业主列表
     */
    @POST("/api-pre/housing/queryOwnerPhoneByHouseCode")
    fun getOwnerPhoneByHouseCode(
        @Body body: RequestBody
    ): Observable<ResultBody<MutableList<OwnerPhoneEntity>>>

    /**
     * 提交认证信息
     */
    @POST("/api-pre/pre/ownerApproval/addOwnerApprovalInfo")
    fun submitOwnerApprovalInfo(
        @Body requestBody: RequestBody
    ): Observable<ResultBody<SubmitAuthOwnerRespnoe>>

    /**
     * 查询业主与房屋的关系表
     */
    @POST("/api-pre/housing/queryRelationShip")
    fun getRelationShipList(
        @Body body: RequestBody
    ): Observable<ResultBody<MutableList<RelationShipEntity>>>
}
