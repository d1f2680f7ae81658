/*
 * Forwards each login, verification-code, WeChat-binding and password request from the screen to
 * the model unchanged. Results come back the other way, from the model's callbacks to the matching
 * view method. The presenter keeps no state of its own. Its only work is to route calls and to
 * narrow the base model and view types through getModel and getView.
 */
package com.galvito.loginlib.mvp.presenter

import android.content.Context
import android.graphics.Bitmap

import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.loginlib.entity.BindingWeiXinRequest
import com.galvito.loginlib.mvp.contract.IVerificationCodeContract
import com.galvito.loginlib.mvp.model.VerificationCodeModel

class VerificationCodePresenter constructor(context: Context, view: IVerificationCodeContract.IView) :
    IVerificationCodeContract.IPresenter(context, view) {

    /**
     * The model is given this presenter, so it can report results through the on…Requst methods
     * below, which pass them to the view.
     */
    override fun createModel(context: Context): IBaseContract.IModel {
        return VerificationCodeModel(context, this)
    }
    /**
     * The cast throws ClassCastException if the base class holds a model that does not implement
     * IVerificationCodeContract.IModel. Every forwarding method depends on this cast.
     */
    override fun getModel(): IVerificationCodeContract.IModel{
        return super.getModel() as IVerificationCodeContract.IModel
    }

    /**
     * The same narrowing is done for the view, so that the callbacks can call the screen-specific
     * methods.
     */
    override fun getView(): IVerificationCodeContract.IView{
        return super.getView() as IVerificationCodeContract.IView
    }
    /**
     * Adds no handling for this screen; errors are dealt with entirely by the base presenter.
     */
    override fun onHttpThrowable(err: Throwable) {
        super.onHttpThrowable(err)
    }
    override fun login(phone: String, password: String) {
        getModel().login(phone, password)
    }

    override fun fingerprintLogin(phone: String) {
        getModel().fingerprintLogin(phone)
    }
    /**
     * 微信登录接口
     */
    override fun loginByWechat(openid: String, unionid: String) {
        getModel().loginByWechat(openid, unionid)
    }

    override fun getAccountTypes(loginUUID: String) {
        getModel().getAccountTypes(loginUUID)
    }

    override fun onAccountTypesRequst(entitys: List<AccountTypeEvent>) {
        getView().onAccountTypesRequst(entitys)
    }

    override fun getBitmapCodeRequst(phone: String) {
        getModel().getBitmapCodeRequst(phone)
    }

    override fun onBitmapCodeRequst(bitmap: Bitmap) {
        getView().onBitmapCodeRequst(bitmap)
    }

    override fun getAuthCodeRequst(phone: String, bizCode: String, graphicCode: String) {
        getModel().getAuthCodeRequst(phone, bizCode, graphicCode)
    }

    /**
     * The success flag and error text are passed through as they are, so the view decides what to
     * show for each.
     */
    override fun onAuthCodeRequst(isSuccess : Boolean,errMsg: String) {
        getView().onAuthCodeRequst(isSuccess,errMsg)
    }

    override fun loginByAuthCode(phone: String, authCode: String) {
        getModel().loginByAuthCode(phone, authCode)
    }

    override fun onLoginRequst(loginEntity: LoginEntity) {
        getView().onLoginRequst(loginEntity)
    }

    /**
     * 绑定微信
     */
    override fun bindingWechat(request: BindingWeiXinRequest) {
        getModel().bindingWechat(request)
    }

    /**
     * 设置密码
     */
    override fun updatePwd(phone: String, password: String, auth_code: String) {
        getModel().updatePwd(phone, password, auth_code)
    }

    /**
     * 设置密码请求回调
     */
    override fun onUpdatePwdRequst() {
        getView().onUpdatePwdRequst()
    }
}
