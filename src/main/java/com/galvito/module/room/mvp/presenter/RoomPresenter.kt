/*
 * Forwards the room screens' requests to a RoomModel: account types, saving app information,
 * approval submission, owner phones and relationships by house code, house doors, building units,
 * cities, communities and room infos. Each on-prefixed method passes its result to the view
 * unchanged, and nothing is cached or checked between calls. The paged lookups take pageNum and
 * pageSize and pass them through as given.
 */
package com.galvito.module.room.mvp.presenter

import android.content.Context

import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.module.room.entity.BuildUnitEntity
import com.galvito.module.room.entity.CityListByCommunityEntity
import com.galvito.module.room.entity.CommunityEntity
import com.galvito.module.room.entity.HouseDoorEntity
import com.galvito.module.room.entity.OwnerPhoneEntity
import com.galvito.module.room.entity.RelationShipEntity
import com.galvito.module.room.mvp.contract.IRoomContract
import com.galvito.module.room.mvp.model.RoomModel
import com.lib.common.entity.RoomAuthenticationRequst

class RoomPresenter(context: Context, view: IRoomContract.IView) :
    IRoomContract.IPresenter(context, view) {

    /**
     * The model receives this presenter as its argument, and the cast in getModel below needs it
     * to implement IRoomContract.IModel or it throws ClassCastException.
     */
    override fun createModel(context: Context): IRoomContract.IModel {
        return RoomModel(context, this)
    }

    override fun getAccountTypes() {
        model.getAccountTypes()
    }

    override fun onAccountTypesRequst(entitys: List<AccountTypeEvent>) {
        view.onAccountTypesRequst(entitys)
    }

    override fun saveAPPInformation(requst: RoomAuthenticationRequst) {
        model.saveAPPInformation(requst)
    }

    /**
     * recognizeResultInfo is nullable here, unlike in MemberPresenter, so a submission without a
     * recognition result still reaches the model.
     */
    override fun submitApprovalInfo(recognizeResultInfo: RecognizeResultInfo?, roomAuthenticationRequst: RoomAuthenticationRequst) {
        model.submitApprovalInfo(recognizeResultInfo,roomAuthenticationRequst)
    }

    override fun onAPPInformationRequst() {
        view.onAPPInformationRequst()
    }

    override fun onSubmitOwnerApprovalInfo(name: String?) {
        view.onSubmitOwnerApprovalInfo(name)
    }

    override fun getOwnerPhoneByHouseCode(houseCode: String) {
        model.getOwnerPhoneByHouseCode(houseCode)
    }

    override fun onOwnerPhoneByHouseCodeRequst(entitys: List<OwnerPhoneEntity>) {
        view.onOwnerPhoneByHouseCodeRequst(entitys)
    }

    override fun getRelationShipList(houseCode: String) {
        model.getRelationShipList(houseCode)
    }

    override fun onRelationShipListRequst(entitys: List<RelationShipEntity>) {
        view.onRelationShipListRequst(entitys)
    }

    /**
     * Both codes may be null and go to the model unchecked, so how a missing building or unit code
     * is handled is up to the model.
     */
    override fun getHouseDoorList(buildCode: String?,unitCode: String?,pageNum: Int,pageSize: Int) {
        model.getHouseDoorList(buildCode, unitCode,pageNum, pageSize)
    }

    override fun onHouseDoorListRequst(entitys: List<HouseDoorEntity>) {
        view.onHouseDoorListRequst(entitys)
    }

    override fun getBuildUnitList(communityCode: String,pageNum: Int,pageSize: Int) {
        model.getBuildUnitList(communityCode,pageNum,pageSize)
    }

    override fun onBuildUnitListRequst(entitys: List<BuildUnitEntity>) {
        view.onBuildUnitListRequst(entitys)
    }

    override fun getCityListByCommunity(pageNum: Int,pageSize: Int) {
        model.getCityListByCommunity(pageNum,pageSize)
    }

    override fun onCityListByCommunity(entity: List<CityListByCommunityEntity>) {
        view.onCityListByCommunity(entity)
    }

    /**
     * communityName is passed exactly as given, whether empty or not, so any matching rule lives
     * in the model.
     */
    override fun queryCommunityList(cityId: String,communityName: String,pageNum: Int,pageSize: Int) {
        model.queryCommunityList(cityId,communityName,pageNum,pageSize)
    }

    override fun onCommunityListRequst(entity: List<CommunityEntity>) {
        view.onCommunityListRequst(entity)
    }

    override fun getRoomInfos(authType: String) {
        model.getRoomInfos(authType)
    }

    /**
     * Differs from getRoomInfos only in which model method it calls. Both take the same authType
     * argument, and this class has a single result callback for room infos, onRoomInfosRequst.
     */
    override fun getAllRoomInfos(authType: String) {
        model.getAllRoomInfos(authType)
    }
    override fun onRoomInfosRequst(entitys: List<RoomInfoEntity>) {
        view.onRoomInfosRequst(entitys)
    }

    override fun getModel(): IRoomContract.IModel =
        super.getModel() as IRoomContract.IModel

    override fun getView(): IRoomContract.IView =
        super.getView() as IRoomContract.IView
}
