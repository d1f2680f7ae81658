/*
 * Relays visit-record operations between an IVisitingInfoContract view and a VisitingInfoModel.
 * The request methods (delete, update, add, list and visitor-cause lookup) pass their arguments
 * unchanged to the model. The on...Requst callbacks pass each result unchanged to the view.
 * createModel hands this presenter to the model, and getModel and getView narrow the base class's
 * references by casting.
 */
package com.galvito.module.room.mvp.presenter

import android.content.Context

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.entity.AddVisitRecordRequest
import com.galvito.module.room.entity.AddVisitRecordResponse
import com.galvito.module.room.entity.VisitingListEntity
import com.galvito.module.room.mvp.contract.IVisitingInfoContract
import com.galvito.module.room.mvp.model.VisitingInfoModel
import com.lib.common.entity.CodeValueEntity

class VisitingInfoPresenter(context: Context, view: IVisitingInfoContract.IView) : IVisitingInfoContract.IPresenter(context, view){
    override fun getModel(): IVisitingInfoContract.IModel {
        // The cast throws ClassCastException if the base class holds a model that does not
        // implement IVisitingInfoContract.IModel.
        return super.getModel()as IVisitingInfoContract.IModel
    }
    override fun getView(): IVisitingInfoContract.IView {
        return super.getView() as IVisitingInfoContract.IView
    }

    override fun createModel(context: Context): IBaseContract.IModel {
        // This presenter is the model's second constructor argument, giving the model a reference
        // back to the on...Requst callbacks.
        return VisitingInfoModel(context,this)
    }

    override fun deleteVisitRecord(visitRecordId: String) {
        getModel().deleteVisitRecord(visitRecordId)
    }

    /**
     * The delete and update completion callbacks carry no payload, so the view gets only the
     * signal.
     */
    override fun onDeleteVisitRecordRequst() {
        getView().onDeleteVisitRecordRequst()
    }

    override fun uptVisitRecord(uuid: String, visitRecordId: String, status: Int, refuseMsg: String) {
        getModel().uptVisitRecord(uuid,visitRecordId,status,refuseMsg)
    }

    override fun onUptVisitRecordRequst() {
        getView().onUptVisitRecordRequst()
    }

    override fun getVisitorCause(typecode: String) {
        getModel().getVisitorCause(typecode)
    }

    override fun onVisitorCauseRequst(causes: List<CodeValueEntity>) {
        getView().onVisitorCauseRequst(causes)
    }

    override fun addVisitRecord(uuid:String,roomId:String,status:Int,inviteCode:String,noticeType:String,requst: AddVisitRecordRequest) {

        getModel().addVisitRecord(uuid,roomId,status,inviteCode,noticeType,requst)
    }
    override fun onAddVisitRecordRequst(entity:AddVisitRecordResponse) {

        getView().onAddVisitRecordRequst(entity)
    }

    /**
     * The time range and page values reach the model without checks here, so range or page
     * validation is left to the model or the caller.
     */
    override fun getVisitingInfoList(uuid: String,status:Int,start_time:Long,end_time:Long,pageNum:Int, pageSize:Int) {
        getModel().getVisitingInfoList(uuid,status,start_time,end_time,pageNum,pageSize)

    }

    override fun onVisitingInfoListRequst(entity: VisitingListEntity) {
         getView().onVisitingInfoListRequst(entity)
    }

}
