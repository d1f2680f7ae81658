/*
 * Relays message requests from the view to MessageModel and relays the model's results back to the
 * view. Each request method only forwards its arguments to getModel(). Each on...Requst method
 * forwards to the view method of the same name. A view call such as getVisitorCause therefore
 * ends, through the model's callback, in the view's onVisitorCauseRequst. createModel passes this
 * presenter into MessageModel, which is what lets the model's getPresenter() reach these
 * callbacks.
 */
package com.galvito.messagelib.mvp.presenter

import android.content.Context

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.messagelib.entity.MessageInfoEntity
import com.galvito.messagelib.mvp.contract.IMessageContract
import com.galvito.messagelib.mvp.model.MessageModel
import com.lib.common.entity.CodeValueEntity

class MessagePresenter constructor(context: Context, view: IMessageContract.IView) : IMessageContract.IPresenter(context, view) {
    /**
     * 获取来访原因
     */
    override fun getVisitorCause(typecode: String) {
        getModel().getVisitorCause(typecode)
    }

    /**
     * MessageModel calls this only after a successful response; failures go to onHttpFailure
     * instead and never reach here.
     */
    override fun onVisitorCauseRequst(entitys: List<CodeValueEntity>) {
        getView().onVisitorCauseRequst(entitys)
    }

    /**
     * 删除消息
     */
    override fun deleteAPPInformation(msgId: String) {
        getModel().deleteAPPInformation(msgId)
    }

    override fun onDeleteAPPInformationRequst() {
        getView().onDeleteAPPInformationRequst()
    }

    /**
     * 房屋认证审核
     */
    override fun houseCertificationAudit(informationId: String, businessCode: String, operationType: Int) {
        getModel().houseCertificationAudit(informationId, businessCode, operationType)
    }

    override fun onHouseCertificationAuditRequst() {
        getView().onHouseCertificationAuditRequst()
    }

    /**
     * 更新消息状态
     */
    override fun updinformationParam(msgId: String, isStatus: Int) {
        getModel().updinformationParam(msgId, isStatus)
    }

    override fun onUpdinformationParamRequst() {
        getView().onUpdinformationParamRequst()
    }

    /**
     * 来访记录处理
     */
    override fun uptVisitRecord(uuid: String, visitRecordId: String, status: Int, refuseMsg: String) {
        getModel().uptVisitRecord(uuid, visitRecordId, status, refuseMsg)
    }

    override fun onUptVisitRecordRequst() {
        getView().onUptVisitRecordRequst()
    }

    /**
     * 获取消息列表
     */
    override fun getMessageInfos(roomId: String, informationType: String, startTime: Long, endTime: Long, pageNum: Int, pageSize: Int) {
        getModel().getMessageInfos(roomId,informationType,startTime,endTime,pageNum,pageSize)
    }

    override fun onMessageInfosRequst(entity: MessageInfoEntity) {
        getView().onMessageInfosRequst(entity)
    }

    /**
     * 创建model
     */
    override fun createModel(context: Context): IBaseContract.IModel {
        return MessageModel(context, this)
    }

    /**
     * 获取model
     */
    override fun getModel(): IMessageContract.IModel {
        // The cast holds because createModel returns a MessageModel, which implements
        // IMessageContract.IModel.
        return super.getModel() as IMessageContract.IModel
    }

    override fun getView(): IMessageContract.IView {
        // The constructor accepts only an IMessageContract.IView, which is the type this cast
        // expects.
        return super.getView() as IMessageContract.IView
    }
}
