/*
 * Declares the verification-code login contract that links a model, a presenter and a view. The
 * request methods in IRequstHttp are implemented by both the model and the presenter. The result
 * callbacks in IRequstCallback are implemented by both the presenter and the view. So each result
 * the model reports to the presenter has a matching method on the view.
 */
package com.galvito.loginlib.mvp.contract

import android.content.Context
import android.graphics.Bitmap

import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.galvito.loginlib.entity.BindingWeiXinRequest

interface IVerificationCodeContract {

    interface IRequstHttp {


        fun getBitmapCodeRequst(phone: String)
        fun getAuthCodeRequst(phone: String, bizCode: String, graphicCode: String)
        fun loginByAuthCode(phone: String, authCode: String)

        fun login(phone: String, password: String)
        fun fingerprintLogin(phone: String)

        fun updatePwd(phone: String, password: String, auth_code: String)

        fun getAccountTypes(loginUUID: String)

        fun bindingWechat(bindingWeiXinRequest: BindingWeiXinRequest)
        fun loginByWechat(openid: String, unionid: String)

    }


    interface IRequstCallback {


        /**
         * Every callback has an empty default body, so an implementer overrides only the results
         * it handles.
         */
        fun onBitmapCodeRequst(bitmap: Bitmap) {}

        /**
         * When isSuccess is true, msg carries the received code, which may be empty; when it is
         * false, msg carries the server's description.
         */
        fun onAuthCodeRequst(isSuccess: Boolean, msg: String) {}

        //登录
        fun onLoginRequst(loginEntity: LoginEntity) {}

        fun onUpdatePwdRequst() {}
        fun onAccountTypesRequst(entitys: List<@JvmSuppressWildcards AccountTypeEvent>) {}


    }

    abstract class IModel(context: Context, presenter: IVerificationCodeContract.IPresenter) :
        BaseHttpModel<IVerificationCodeContract.IPresenter>(context, presenter), IRequstHttp {


    }

    abstract class IPresenter(context: Context, view: IView) :
        BaseHttpPresenter<IView, IModel>(context, view), IRequstHttp, IRequstCallback {

    }

    interface IView : IBaseContract.IView, IRequstCallback {


    }


}
