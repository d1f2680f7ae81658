/*
 * Forwards the home screen's requests for unread message counts, account types, room infos and the
 * door list to a HomeModel, and passes each result to the view unchanged. The one added rule is in
 * getDoorList, which reads the shared UserManage singleton and sends no request while no room is
 * selected.
 */
package com.galvito.module.room.mvp.presenter

import android.content.Context

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.DoorInfo
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.entity.MsgNnreadNum
import com.galvito.module.room.mvp.contract.IHomeContract
import com.galvito.module.room.mvp.model.HomeModel

import java.util.ArrayList

class HomePresenter(context: Context, view: IHomeContract.IView) :
    IHomeContract.IPresenter(context, view) {

    override fun getMsgNnreadNum() {
        model.getMsgNnreadNum()
    }

    override fun onGetMsgNnreadNumRequst(entity: MsgNnreadNum) {
        view.onGetMsgNnreadNumRequst(entity)
    }

    override fun getAccountTypes() {
        model.getAccountTypes()
    }

    override fun onAccountTypesRequst(entitys: List<AccountTypeEvent>) {
        view.onAccountTypesRequst(entitys)
    }

    override fun getRoomInfos(authType: String) {
        model.getRoomInfos(authType)
    }

    override fun onRoomInfosRequst(entitys: List<RoomInfoEntity>) {
        view.onRoomInfosRequst(entitys)
    }

    override fun getDoorList() {
        // With no selected room no request is made, so the view gets no onDoorListResult call
        // either and must not wait for one.
        if(UserManage.getInstance().roomInfo == null){
            return
        }
        model.getDoorList()
    }

    /**
     * The list is nullable and reaches the view unchecked, so the view has to handle null.
     */
    override fun onDoorListResult(result: ArrayList<DoorInfo>?) {
        view.onDoorListResult(result)
    }

    override fun createModel(context: Context): IBaseContract.IModel {
        return HomeModel(context, this)
    }

    override fun getModel(): IHomeContract.IModel =
        super.getModel() as IHomeContract.IModel

    override fun getView(): IHomeContract.IView =
        super.getView() as IHomeContract.IView
}
