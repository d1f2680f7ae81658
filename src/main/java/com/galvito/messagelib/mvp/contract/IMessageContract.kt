/*
 * Defines the MVP contract for the message screens. IRequstHttp lists six request operations, and
 * both IPresenter and IModel must implement them, so the presenter and the model expose the same
 * calls. IRequstCallback gives one result hook per request. IView and IPresenter both implement
 * it, so results can be passed back through the presenter to the view.
 */
package com.galvito.messagelib.mvp.contract

import android.content.Context

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.galvito.messagelib.entity.MessageInfoEntity
import com.lib.common.entity.CodeValueEntity

interface IMessageContract {
    interface IView : IBaseContract.IView, IMessageContract.IRequstCallback {

    }

    abstract class IPresenter(context: Context, view: IMessageContract.IView) :
            BaseHttpPresenter<IMessageContract.IView, IMessageContract.IModel>(context, view), IMessageContract.IRequstHttp, IMessageContract.IRequstCallback {

    }

    abstract class IModel(context: Context, presenter: IMessageContract.IPresenter) :
            BaseHttpModel<IMessageContract.IPresenter>(context, presenter), IMessageContract.IRequstHttp {

    }

    interface IRequstHttp {
        /**
         * Takes the same parameters, in the same order, as MessageApi.getMessageInfos.
         */
        fun getMessageInfos(roomId: String,informationType: String,startTime: Long,endTime: Long,pageNum: Int,pageSize: Int)
        fun uptVisitRecord(uuid: String,visitRecordId:String, status: Int,refuseMsg : String)
        fun updinformationParam(msgId: String,isStatus : Int)
        fun houseCertificationAudit(informationId: String,businessCode:String,operationType: Int)
        fun deleteAPPInformation(msgId: String)
        fun getVisitorCause(typecode : String)
    }

    interface IRequstCallback {
        /**
         * Every callback has an empty default body, so an implementer overrides only the results
         * it needs. Results it does not override are ignored.
         */
        fun onMessageInfosRequst(entity: MessageInfoEntity) {}
        /**
         * Update, audit and delete results carry no data, because their ResultBody payload is Any.
         */
        fun onUptVisitRecordRequst() {}
        fun onUpdinformationParamRequst() {}
        fun onHouseCertificationAuditRequst() {}
        fun onDeleteAPPInformationRequst() {}
        fun onVisitorCauseRequst(entitys: List<CodeValueEntity>) {}
    }
}
