/*
 * Turns each authorization request into an AuthorizationApi call and routes the outcome back to
 * the presenter. Each method hands the API observable to runRx along with two consumers. The first
 * consumer calls a specific IRequstCallback method when the result body is successful, and
 * onHttpFailure with the body when it is not. Errors go to throwableConsumer(). The add and modify
 * calls first build their API request inside an Observable on the io scheduler, bound to the
 * presenter's lifecycle, and only then pass it to runRx.
 */
package com.galvito.module.authorization.mvp.model

import android.content.Context

import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.module.authorization.entity.AddAuthorizationRequst
import com.galvito.module.authorization.http.AuthorizationApi
import com.galvito.module.authorization.mvp.contract.IAuthorizationContract
import com.lib.common.entity.RoomAuthenticationRequst

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AuthorizationModel(context: Context, presenter: IAuthorizationContract.IPresenter) :
    IAuthorizationContract.IModel(context,presenter) {
    /**
     * Narrows the base presenter type with a cast. The constructor only accepts an
     * IAuthorizationContract.IPresenter, so the cast matches what was passed in.
     */
    override fun getPresenter(): IAuthorizationContract.IPresenter {
        return super.getPresenter() as IAuthorizationContract.IPresenter
    }

    /**
     * A successful result carries no data to the presenter; only the success signal is reported.
     */
    override fun getAuthCode(phone: String,ownerName: String,accountType: Int ) {
        runRx(AuthorizationApi.getInstance().getAuthCode(phone,ownerName,accountType ), Consumer { resultBody ->
            if(resultBody.isSuccessful){
                getPresenter().onAuthCodeRequst()
            }else {
                getPresenter().onHttpFailure(resultBody)
            }
        }, throwableConsumer())
    }

    override fun addOwnerAuth(
        faceBitmapBase64: String?,
        idCardBitmapPath: String?,
        idCardBackBitmapPath: String?,
        familyMemberType: String,
        info: AddAuthorizationRequst
    ) {

        // Subscribing on Schedulers.io() moves the building of the request, which receives file
        // paths and Base64 image data, onto a background thread. bindToLifecycle ties the chain to
        // the presenter's lifecycle, so it can end when that lifecycle ends.
        Observable.just(info).subscribeOn(Schedulers.io())
            .compose(getPresenter().lifecycle.bindToLifecycle())
            .map {
                // The map stage emits the API observable itself, not a response, and the request
                // is only started when subscribe passes it to runRx.
                AuthorizationApi.getInstance().addOwnerAuth(faceBitmapBase64,idCardBitmapPath,idCardBackBitmapPath,familyMemberType,info)
            }
            .subscribe(Consumer {
                // This nested runRx is the second stage of the call; its consumers handle the
                // actual server result.
                runRx( it,Consumer { resultBody ->
                    if(resultBody.isSuccessful){
                        getPresenter().onAddOwnerAuthRequst()
                    }else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }, throwableConsumer())
            }, throwableConsumer())
    }

    override fun submitApprovalInfo(
        recognizeResultInfo: RecognizeResultInfo,
        roomAuthenticationRequst: RoomAuthenticationRequst
    ) {
        // The V2 approval endpoint reports success through onAddOwnerAuthRequst, the same callback
        // addOwnerAuth uses, so the view receives the same signal for both requests.
        runRx( AuthorizationApi.getInstance().submitOwnerApprovalInfoV2(recognizeResultInfo,roomAuthenticationRequst),Consumer { resultBody ->
            if(resultBody.isSuccessful){
                getPresenter().onAddOwnerAuthRequst()
            }else {
                getPresenter().onHttpFailure(resultBody)
            }
        }, throwableConsumer())
    }

    override fun modifyOwnerAuth(
        faceBitmapBase64: String?,
        idCardBitmapPath: String?,
        idCardBackBitmapPath: String?,
        info: AddAuthorizationRequst
    ) {

        // Follows the same two-stage pattern as addOwnerAuth but takes no familyMemberType.
        Observable.just(info).subscribeOn(Schedulers.io())
            .compose(getPresenter().lifecycle.bindToLifecycle())
            .map {
                AuthorizationApi.getInstance().modifyOwnerAuth(faceBitmapBase64,idCardBitmapPath,idCardBackBitmapPath,info)
            }
            .subscribe(Consumer {
                runRx( it,Consumer { resultBody ->
                    if(resultBody.isSuccessful){
                        // A successful modify reports onModifyOwnerAuth rather than the add
                        // callback.
                        getPresenter().onModifyOwnerAuth()
                    }else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }, throwableConsumer())
            }, throwableConsumer())
    }

    /**
     * All three identifiers are passed unchanged to the unbind endpoint.
     */
    override fun unboundAgentOwner(uuid: String,roomId: String, authUuid: String) {
        runRx( AuthorizationApi.getInstance().unboundAgentOwner(uuid,roomId, authUuid), Consumer { resultBody ->
            if(resultBody.isSuccessful){
                getPresenter().onUnboundAgentOwner()
            }else {
                getPresenter().onHttpFailure(resultBody)
            }
        }, throwableConsumer())
    }

    override fun getCodeValue(typecode: String) {
        runRx( AuthorizationApi.getInstance().getCodeValue(typecode), Consumer { resultBody ->
            if(resultBody.isSuccessful){
                // The result list is handed to the presenter exactly as the server returned it.
                getPresenter().onCodeValueRequst(resultBody.result)
            }else {
                getPresenter().onHttpFailure(resultBody)
            }
        }, throwableConsumer())
    }

    override fun getOwnerAuthList(uuid: String, roomId: String, pageNum: Int, pageSize: Int) {
        // The paging values pass through unchanged, so the caller chooses which page to load and
        // how many entries it holds.
        runRx( AuthorizationApi.getInstance().getOwnerAuthList(uuid,roomId,pageNum,pageSize), Consumer { resultBody ->
            if(resultBody.isSuccessful){
                getPresenter().onOwnerAuthListRequst(resultBody.result)
            }else {
                getPresenter().onHttpFailure(resultBody)
            }
        }, throwableConsumer())
    }
}
