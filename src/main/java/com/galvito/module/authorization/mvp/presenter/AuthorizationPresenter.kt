/*
 * Passes authorization requests from the view down to the model and passes the model's results
 * back up to the view, with no logic of its own. createModel gives the model this presenter, so
 * the model can answer through the on... methods here, and each of those forwards to the view.
 * Requests and answers pair up, for example getAuthCode with onAuthCodeRequst and getOwnerAuthList
 * with onOwnerAuthListRequst.
 */
package com.galvito.module.authorization.mvp.presenter

import android.content.Context

import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.authorization.entity.AddAuthorizationRequst
import com.galvito.module.authorization.entity.AuthorizationListEntity
import com.galvito.module.authorization.mvp.contract.IAuthorizationContract
import com.galvito.module.authorization.mvp.model.AuthorizationModel
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.RoomAuthenticationRequst

class AuthorizationPresenter(context: Context, view: IAuthorizationContract.IView) : IAuthorizationContract.IPresenter(context, view) {

    override fun createModel(context: Context): IBaseContract.IModel {
        return AuthorizationModel(context, this)
    }

    /**
     * The cast works only when the model built by createModel implements
     * IAuthorizationContract.IModel. Otherwise every request method below throws
     * ClassCastException.
     */
    override fun getModel(): IAuthorizationContract.IModel {
        return super.getModel() as IAuthorizationContract.IModel
    }

    /**
     * The constructor takes an IAuthorizationContract.IView, so this cast narrows the base type
     * back to that view for the callbacks.
     */
    override fun getView(): IAuthorizationContract.IView {
        return super.getView() as IAuthorizationContract.IView
    }

    override fun getAuthCode(phone: String, ownerName: String, accountType: Int) {
        getModel().getAuthCode(phone, ownerName, accountType)
    }

    override fun onAuthCodeRequst() {
        getView().onAuthCodeRequst()
    }

    /**
     * Any of the three image arguments may be null. They go to the model unchanged together with
     * info, and completion comes back through onModifyOwnerAuth.
     */
    override fun modifyOwnerAuth(
        faceBitmapBase64: String?,
        idCardBitmapPath: String?,
        idCardBackBitmapPath: String?,
        info: AddAuthorizationRequst
    ) {
        getModel().modifyOwnerAuth(
            faceBitmapBase64, idCardBitmapPath, idCardBackBitmapPath, info
        )
    }

    override fun onModifyOwnerAuth() {
        getView().onModifyOwnerAuth()
    }

    override fun unboundAgentOwner(uuid: String, roomId: String, authUuid: String) {
        getModel().unboundAgentOwner(uuid, roomId, authUuid)
    }

    override fun onUnboundAgentOwner() {
        getView().onUnboundAgentOwner()
    }

    /**
     * Works like modifyOwnerAuth but also passes familyMemberType, and completion comes back
     * through onAddOwnerAuthRequst.
     */
    override fun addOwnerAuth(
        faceBitmapBase64: String?,
        idCardBitmapPath: String?,
        idCardBackBitmapPath: String?,
        familyMemberType: String,
        info: AddAuthorizationRequst
    ) {
        getModel().addOwnerAuth(
            faceBitmapBase64, idCardBitmapPath, idCardBackBitmapPath, familyMemberType, info
        )
    }

    override fun onAddOwnerAuthRequst() {
        getView().onAddOwnerAuthRequst()
    }

    override fun getCodeValue(typecode: String) {
        getModel().getCodeValue(typecode)
    }

    override fun submitApprovalInfo(
        recognizeResultInfo: RecognizeResultInfo,
        roomAuthenticationRequst: RoomAuthenticationRequst
    ) {
        getModel().submitApprovalInfo(recognizeResultInfo, roomAuthenticationRequst)
    }

    override fun onCodeValueRequst(entitys: List<CodeValueEntity>) {
        getView().onCodeValueRequst(entitys)
    }

    /**
     * pageNum and pageSize go to the model as given, with no range check here. The page comes back
     * as an AuthorizationListEntity in onOwnerAuthListRequst.
     */
    override fun getOwnerAuthList(uuid: String, roomId: String, pageNum: Int, pageSize: Int) {
        getModel().getOwnerAuthList(uuid, roomId, pageNum, pageSize)
    }

    override fun onOwnerAuthListRequst(entity: AuthorizationListEntity) {
        getView().onOwnerAuthListRequst(entity)
    }
}
