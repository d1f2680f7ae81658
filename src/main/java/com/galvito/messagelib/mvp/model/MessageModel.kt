/*
 * Runs the message module's network requests and reports each outcome to the presenter. Every
 * override hands a MessageApi call to runRx along with a Consumer that checks isSuccessful on the
 * returned ResultBody. On success it calls the matching on...Requst callback, passing the result
 * only for the two queries. Otherwise it passes the whole body to onHttpFailure. The base-class
 * throwableConsumer() is given to runRx as the second consumer for every request.
 */
package com.galvito.messagelib.mvp.model

import android.content.Context

import com.galvito.app_baselib.http.ResultBody
import com.galvito.messagelib.entity.MessageInfoEntity
import com.galvito.messagelib.http.MessageApi
import com.galvito.messagelib.mvp.contract.IMessageContract
import com.lib.common.entity.CodeValueEntity

import io.reactivex.functions.Consumer

class MessageModel constructor(context: Context, presenter: IMessageContract.IPresenter) : IMessageContract.IModel(context, presenter) {

    /**
     * 获取来访原因
     */
    override fun getVisitorCause(typecode: String) {
        runRx(
            MessageApi.instance.getVisitorCause(typecode), Consumer<ResultBody<List<CodeValueEntity>>> {
            if (it.isSuccessful) {
                // The result is cast to a non-null list, so a successful response is expected to
                // carry one.
                getPresenter().onVisitorCauseRequst(it.result as List<CodeValueEntity>)
            } else {
                getPresenter().onHttpFailure(it)
            }

        }, this.throwableConsumer()
        )
    }

    /**
     * 删除消息
     */
    override fun deleteAPPInformation(msgId: String) {
        runRx(
            MessageApi.instance.deleteAPPInformation(msgId), Consumer<ResultBody<Any>> {
                // Success carries no payload here; only the flag decides which presenter callback
                // runs.
                if (it.isSuccessful) {
                    getPresenter().onDeleteAPPInformationRequst()
                } else {
                    getPresenter().onHttpFailure(it)
                }

            }, this.throwableConsumer()
        )
    }

    /**
     * 房屋认证审核
     */
    override fun houseCertificationAudit(informationId: String, businessCode: String, operationType: Int) {
        runRx(MessageApi.instance.houseCertificationAudit(informationId, businessCode, operationType), Consumer<ResultBody<Any>> { it ->
            if (it.isSuccessful) {
                getPresenter().onHouseCertificationAuditRequst()
            } else {
                getPresenter().onHttpFailure(it)
            }
        }, this.throwableConsumer())
    }

    /**
     * Sends msgId and isStatus, which the presenter describes as updating a message's status;
     * success triggers onUpdinformationParamRequst with no data.
     */
    override fun updinformationParam(msgId: String, isStatus: Int) {
        runRx(
            MessageApi.instance.updinformationParam(msgId, isStatus),
            Consumer<ResultBody<Any>> { it ->
                if (it.isSuccessful) {
                    getPresenter().onUpdinformationParamRequst()
                } else {
                    getPresenter().onHttpFailure(it)
                }
            },
            this.throwableConsumer()
        )
    }

    /**
     * 来访记录处理
     */
    override fun uptVisitRecord(uuid: String, visitRecordId: String, status: Int, refuseMsg: String) {
        runRx(
            MessageApi.instance.uptVisitRecord(uuid, visitRecordId, status, refuseMsg), Consumer<ResultBody<Any>> { it ->
                if (it.isSuccessful) {
                    getPresenter().onUptVisitRecordRequst()
                } else {
                    getPresenter().onHttpFailure(it)
                }
            }, this.throwableConsumer()
        )
    }

    /**
     * 获取消息列表
     */
    override fun getMessageInfos(roomId: String, informationType: String, startTime: Long, endTime: Long, pageNum: Int, pageSize: Int) {
        runRx(
            MessageApi.instance.getMessageInfos(roomId,informationType,startTime,endTime,pageNum,pageSize), Consumer<ResultBody<MessageInfoEntity>> {
                if (it.isSuccessful) {
                    // As with the visitor causes, a successful body is expected to hold a non-null
                    // MessageInfoEntity.
                    getPresenter().onMessageInfosRequst(it.result as MessageInfoEntity)
                } else {
                    getPresenter().onHttpFailure(it)
                }

            }, this.throwableConsumer()
        )
    }

    override fun getPresenter(): IMessageContract.IPresenter {
        // Narrows the base-class presenter to the message contract so that callbacks such as
        // onVisitorCauseRequst can be reached.
        return super.getPresenter() as IMessageContract.IPresenter
    }
}
