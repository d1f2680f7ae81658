/*
 * Defines the contract that ties the authorization view, presenter and model together. Requests
 * flow from the view into the presenter and on to the model through IRequstHttp. Results flow back
 * from the model to the presenter and then the view through IRequstCallback. The presenter
 * implements both interfaces, so it sits between the other two in each direction.
 */
package com.galvito.module.authorization.mvp.contract

import android.content.Context

import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.galvito.module.authorization.entity.AddAuthorizationRequst
import com.galvito.module.authorization.entity.AuthorizationListEntity
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.RoomAuthenticationRequst

interface IAuthorizationContract {
    /**
     * IModel must implement every IRequstHttp method, so each new request added there needs a body
     * in the concrete model.
     */
    abstract class IModel(context: Context, presenter: IPresenter) : BaseHttpModel<IPresenter>(context, presenter), IRequstHttp
    interface IView : IBaseContract.IView, IRequstCallback
    /**
     * The presenter takes both roles: it forwards IRequstHttp calls to its model and receives
     * IRequstCallback results to pass to the view.
     */
    abstract class IPresenter(context: Context,view: IView) : BaseHttpPresenter<IView,IModel>(context,view), IRequstHttp, IRequstCallback

    /**
     * Every callback has an empty default body, so a view or presenter overrides only the results
     * it cares about.
     */
    interface IRequstCallback {
        fun onAuthCodeRequst() {}

        fun onAddOwnerAuthRequst() {}

        fun onUnboundAgentOwner() {}

        fun onModifyOwnerAuth() {}

        fun onCodeValueRequst(entitys: List<CodeValueEntity>) {}

        fun onOwnerAuthListRequst(entity:AuthorizationListEntity) {}
    }

    interface IRequstHttp {
        fun getAuthCode(phone:String,ownerName:String,accountType:Int)

        /**
         * The three image arguments are nullable, so an add can be sent without a face image or
         * either side of the ID card.
         */
        fun addOwnerAuth(faceBitmapBase64: String?, idCardBitmapPath: String?, idCardBackBitmapPath: String?, familyMemberType: String, info: AddAuthorizationRequst)

        fun submitApprovalInfo(recognizeResultInfo:RecognizeResultInfo,roomAuthenticationRequst:RoomAuthenticationRequst)

        fun unboundAgentOwner(uuid:String,roomId:String,authUuid:String)

        fun modifyOwnerAuth(faceBitmapBase64: String?, idCardBitmapPath: String?, idCardBackBitmapPath: String?, info: AddAuthorizationRequst)

        fun getCodeValue(typecode:String)

        fun getOwnerAuthList(uuid: String, roomId: String, pageNum: Int, pageSize: Int)
    }
}
