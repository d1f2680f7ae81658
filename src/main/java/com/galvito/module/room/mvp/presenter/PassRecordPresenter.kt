/*
 * Passes two paged record queries from the view to a PassRecordModel and hands each returned
 * entity back to the view. One query is keyed by a community code and a time window, the other by
 * a room id. It keeps no state and validates nothing.
 */
package com.galvito.module.room.mvp.presenter

import android.content.Context

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.entity.CurrentRecordLiseEntity
import com.galvito.module.room.entity.OpenDoorRecordEntity
import com.galvito.module.room.mvp.contract.IPassRecordContract
import com.galvito.module.room.mvp.model.PassRecordModel

class PassRecordPresenter(context: Context, view: IPassRecordContract.IView) :
    IPassRecordContract.IPresenter(context, view) {

    override fun createModel(context: Context): IBaseContract.IModel {
        return PassRecordModel(context, this)
    }

    /**
     * start_time and end_time are forwarded as raw Longs, so their unit and the rule that start
     * comes before end are left to the model and the caller.
     */
    override fun getCurrentRecord(community_code: String,uuid:String,start_time: Long,end_time: Long,pageNum: Int, pageSize: Int) {
        model.getCurrentRecord(community_code,uuid,start_time, end_time,pageNum, pageSize)
    }

    override fun getOpenDoorRecord(roomId: String,uuid:String,pageNum: Int, pageSize: Int) {
        model.getOpenDoorRecord(roomId,uuid, pageNum, pageSize)
    }

    override fun onCurrentRecordRequst(entity: CurrentRecordLiseEntity) {
        view.onCurrentRecordRequst(entity)
    }

    override fun onGetOpenDoorRecord(entity: OpenDoorRecordEntity) {
        view.onGetOpenDoorRecord(entity)
    }

    override fun getModel(): IPassRecordContract.IModel =
        super.getModel() as IPassRecordContract.IModel

    override fun getView(): IPassRecordContract.IView =
        super.getView() as IPassRecordContract.IView
}
