/*
 * Declares the MVP contract for the room requests: the view, presenter and model types, and the
 * request and callback method sets they share. IPresenter extends BaseHttpPresenter over IView and
 * IModel and implements both IRequstHttp and IRequstCallback, so it offers the request methods and
 * also receives the results. IModel extends BaseHttpModel typed on IPresenter and implements the
 * same IRequstHttp methods. IView takes only the callbacks.
 */
package com.galvito.module.room.mvp.contract

import android.content.Context

import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.galvito.module.room.entity.BuildUnitEntity
import com.galvito.module.room.entity.CityListByCommunityEntity
import com.galvito.module.room.entity.CommunityEntity
import com.galvito.module.room.entity.HouseDoorEntity
import com.galvito.module.room.entity.OwnerPhoneEntity
import com.galvito.module.room.entity.RelationShipEntity
import com.lib.common.entity.RoomAuthenticationRequst

interface IRoomContract {
    interface IView : IBaseContract.IView, IRequstCallback

    /**
     * Implements both sides: the same request methods the model offers, and the same callbacks the
     * view receives.
     */
    abstract class IPresenter(context: Context, view: IView) :
        BaseHttpPresenter<IView, IModel>(context, view), IRequstHttp, IRequstCallback

    abstract class IModel(context: Context, presenter: IPresenter) :
        BaseHttpModel<IPresenter>(context, presenter), IRequstHttp

    /**
     * Each method returns Unit, so any result has to come back through callbacks such as those in
     * IRequstCallback.
     */
    interface IRequstHttp {
        fun getAccountTypes()
        fun getRoomInfos(authType: String)
        fun submitApprovalInfo(
            recognizeResultInfo: RecognizeResultInfo?,
            roomAuthenticationRequst: RoomAuthenticationRequst
        )

        fun queryCommunityList(city: String, communityName: String, pageNum: Int, pageSize: Int)
        fun getBuildUnitList(communityCode: String, pageNum: Int, pageSize: Int)
        /**
         * Both codes are nullable, unlike communityCode in getBuildUnitList.
         */
        fun getHouseDoorList(buildCode: String?, unitCode: String?, pageNum: Int, pageSize: Int)
        fun getAllRoomInfos(authType: String)
        fun getRelationShipList(houseCode: String)
        fun saveAPPInformation(requst: RoomAuthenticationRequst)
        fun getOwnerPhoneByHouseCode(houseCode: String)
        fun getCityListByCommunity(pageNum: Int, pageSize: Int)
    }

    /**
     * Every callback except onSubmitOwnerApprovalInfo has an empty default body, so a concrete
     * view or presenter must implement that one and may skip the rest.
     */
    interface IRequstCallback {
        fun onAccountTypesRequst(entitys: List<AccountTypeEvent>) {}
        fun onRoomInfosRequst(entitys: List<RoomInfoEntity>) {}
        fun onCommunityListRequst(entity: List<CommunityEntity>) {}
        fun onBuildUnitListRequst(entitys: List<BuildUnitEntity>) {}
        fun onCityListByCommunity(entity: List<CityListByCommunityEntity>) {}
        fun onHouseDoorListRequst(entitys: List<HouseDoorEntity>) {}
        fun onSubmitOwnerApprovalInfo(name: String?)
        fun onRelationShipListRequst(entitys: List<RelationShipEntity>){}
        fun onAPPInformationRequst(){}
        fun onOwnerPhoneByHouseCodeRequst(entitys: List<OwnerPhoneEntity>){}
    }
}
