/*
 * Issues the room module's network requests and reports each outcome to the presenter. The
 * requests cover account types, room authentication and owner approval, and building, unit, door,
 * city and community lookups. Every method hands runRx a RoomApi call, a consumer for the decoded
 * ResultBody and throwableConsumer() for errors. A successful body sends its result to one
 * presenter callback. An unsuccessful body goes whole to onHttpFailure, so the presenter sees the
 * full response rather than just a flag. No fields are declared here; whatever a request needs
 * lives only in its consumer.
 */
package com.galvito.module.room.mvp.model

import android.content.Context
import android.text.TextUtils

import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.http.ResultBody
import com.galvito.module.room.entity.BuildUnitEntity
import com.galvito.module.room.entity.CityListByCommunityEntity
import com.galvito.module.room.entity.CommunityEntity
import com.galvito.module.room.entity.HouseDoorEntity
import com.galvito.module.room.entity.OwnerPhoneEntity
import com.galvito.module.room.entity.RelationShipEntity
import com.galvito.module.room.entity.SubmitAuthOwnerRespnoe
import com.galvito.module.room.http.RoomApi
import com.galvito.module.room.mvp.contract.IRoomContract
import com.lib.common.entity.RoomAuthenticationRequst

import io.reactivex.functions.Consumer

/**
 * Extends the contract's base model, passing the Context and presenter straight to its
 * constructor.
 */
class RoomModel : IRoomContract.IModel {
    constructor(context: Context, presenter: IRoomContract.IPresenter) : super(context, presenter)

    /**
     * Fetches the account type list; on success the MutableList goes to onAccountTypesRequst as
     * received.
     */
    override fun getAccountTypes() {
        runRx(
            RoomApi.getInstance().getAccountTypes(),
            object : Consumer<ResultBody<MutableList<AccountTypeEvent>>> {
                override fun accept(resultBody: ResultBody<MutableList<AccountTypeEvent>>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onAccountTypesRequst(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * Saves the authentication request; the response body is typed Any and never read, so success
     * only triggers onAPPInformationRequst with no arguments.
     */
    override fun saveAPPInformation(requst: RoomAuthenticationRequst) {
        runRx(
            RoomApi.getInstance().saveAPPInformation(requst),
            object : Consumer<ResultBody<Any>> {
                override fun accept(resultBody: ResultBody<Any>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onAPPInformationRequst()
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }


    /**
     * recognizeResultInfo may be null; the safe calls then make name null, and the request still
     * goes out with the null info passed through to RoomApi.
     */
    override fun submitApprovalInfo(
        recognizeResultInfo: RecognizeResultInfo?,
        roomAuthenticationRequst: RoomAuthenticationRequst
    ) {
        // The name is read once, before the request is sent, and this captured value is the one
        // tested when the response arrives.
        val name = recognizeResultInfo?.idCardResult?.idCard?.name
        runRx(
            RoomApi.getInstance().submitOwnerApprovalInfoV2(
                recognizeResultInfo,
                roomAuthenticationRequst
            ),
            object : Consumer<ResultBody<SubmitAuthOwnerRespnoe>> {
                // The SubmitAuthOwnerRespnoe result is never read; success is reported to the
                // presenter only through the owner name.
                override fun accept(resultBody: ResultBody<SubmitAuthOwnerRespnoe>) {
                    if (resultBody.isSuccessful) {
                        // TextUtils.isEmpty is true for both null and zero-length names; in that
                        // case the presenter gets the name read again from recognizeResultInfo at
                        // response time, which may also be null.
                        if (!TextUtils.isEmpty(name)) {
                            getPresenter().onSubmitOwnerApprovalInfo(name)
                        } else {
                            getPresenter().onSubmitOwnerApprovalInfo(recognizeResultInfo?.idCardResult?.idCard?.name)
                        }
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * Looks up owner phone numbers for a house code; the list goes to
     * onOwnerPhoneByHouseCodeRequst.
     */
    override fun getOwnerPhoneByHouseCode(houseCode: String) {
        runRx(
            RoomApi.getInstance().getOwnerPhoneByHouseCode(houseCode),
            object : Consumer<ResultBody<MutableList<OwnerPhoneEntity>>> {
                override fun accept(resultBody: ResultBody<MutableList<OwnerPhoneEntity>>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onOwnerPhoneByHouseCodeRequst(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * Relationship options for the given house code go to onRelationShipListRequst.
     */
    override fun getRelationShipList(houseCode: String) {
        runRx(
            RoomApi.getInstance().getRelationShipList(houseCode),
            object : Consumer<ResultBody<MutableList<RelationShipEntity>>> {
                override fun accept(resultBody: ResultBody<MutableList<RelationShipEntity>>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onRelationShipListRequst(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * buildCode and unitCode are nullable and are forwarded unchanged with the paging values; how
     * a null is handled is up to RoomApi.
     */
    override fun getHouseDoorList(buildCode: String?, unitCode: String?, pageNum: Int, pageSize: Int) {
        runRx(
            RoomApi.getInstance().getHouseDoorList(buildCode,unitCode,pageNum,pageSize),
            object : Consumer<ResultBody<MutableList<HouseDoorEntity>>> {
                override fun accept(resultBody: ResultBody<MutableList<HouseDoorEntity>>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onHouseDoorListRequst(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )

    }

    /**
     * Lists buildings and units of a community one page at a time and passes the page to
     * onBuildUnitListRequst.
     */
    override fun getBuildUnitList(communityCode: String, pageNum: Int, pageSize: Int) {
        runRx(
            RoomApi.getInstance().getBuildUnitList(communityCode,pageNum,pageSize),
            object : Consumer<ResultBody<MutableList<BuildUnitEntity>>> {
                override fun accept(resultBody: ResultBody<MutableList<BuildUnitEntity>>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onBuildUnitListRequst(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )

    }

    /**
     * Unlike the other list requests here, this result is typed as a read-only List rather than a
     * MutableList.
     */
    override fun getCityListByCommunity(pageNum: Int, pageSize: Int) {
        runRx(
            RoomApi.getInstance().getCityListByCommunity(pageNum,pageSize),
            object : Consumer<ResultBody<List<CityListByCommunityEntity>>> {
                override fun accept(resultBody: ResultBody<List<CityListByCommunityEntity>>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onCityListByCommunity(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * Searches communities by city and name; both strings are sent as given, together with the
     * paging values.
     */
    override fun queryCommunityList(city: String, communityName: String, pageNum: Int, pageSize: Int) {
        runRx(
            RoomApi.getInstance().queryCommunityList(city,communityName,pageNum, pageSize),
            object : Consumer<ResultBody<List<CommunityEntity>>> {
                override fun accept(resultBody: ResultBody<List<CommunityEntity>>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onCommunityListRequst(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * getRoomInfos and getAllRoomInfos both end in onRoomInfosRequst, so the callback alone does
     * not say which request produced the list. If both are in flight, the one that answers last is
     * delivered last.
     */
    override fun getRoomInfos(authType: String) {
        runRx(
            RoomApi.getInstance().getRoomInfos(authType),
            object : Consumer<ResultBody<MutableList<RoomInfoEntity>>> {
                override fun accept(resultBody: ResultBody<MutableList<RoomInfoEntity>>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onRoomInfosRequst(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * Same flow as getRoomInfos against the all-rooms endpoint, with the same authType forwarded.
     */
    override fun getAllRoomInfos(authType: String) {
        runRx(
            RoomApi.getInstance().getAllRoomInfos(authType),
            object : Consumer<ResultBody<MutableList<RoomInfoEntity>>> {
                override fun accept(resultBody: ResultBody<MutableList<RoomInfoEntity>>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onRoomInfosRequst(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * Narrows the base presenter so the typed callbacks above compile; the as cast throws if the
     * stored presenter belongs to another contract.
     */
    override fun getPresenter(): IRoomContract.IPresenter {
        return super.getPresenter() as IRoomContract.IPresenter
    }

}
