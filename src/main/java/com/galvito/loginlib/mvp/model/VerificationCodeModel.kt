/*
 * Runs the login, password, account-type and verification-code requests through the LoginApi
 * singleton and reports each outcome to the presenter. Most methods pass the request observable to
 * runRx with a consumer that checks isSuccessful. On success the result goes to a presenter
 * callback; otherwise the whole ResultBody goes to presenter.onHttpFailure, and thrown errors go
 * to throwableConsumer. The image-code request builds its own chain, reading and decoding the
 * response on an IO thread and delivering the Bitmap on the main thread.
 */
package com.galvito.loginlib.mvp.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.http.ResultBody
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.loginlib.entity.AuthCodeEntity
import com.galvito.loginlib.entity.BindingWeiXinRequest
import com.galvito.loginlib.http.LoginApi
import com.galvito.loginlib.mvp.contract.IVerificationCodeContract
import com.socks.library.KLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

class VerificationCodeModel(context: Context, presenter: IVerificationCodeContract.IPresenter) :
    IVerificationCodeContract.IModel(context, presenter) {
    /**
     * A successful WeChat binding is reported as a login: the returned LoginEntity goes to
     * onLoginRequst, just as in the other login methods.
     */
    override fun bindingWechat(bindingWeiXinRequest: BindingWeiXinRequest) {

        val loginApi = LoginApi.getInstance()
        val observable = loginApi.bindingWechat(bindingWeiXinRequest)
        runRx(observable, Consumer { resultBody: ResultBody<LoginEntity> ->

            if (resultBody.isSuccessful()) {
                getPresenter().onLoginRequst(resultBody.result)
            } else {
                presenter.onHttpFailure(resultBody)
            }

        }, throwableConsumer())
    }

    override fun loginByWechat(openid: String, unionid: String) {
        val loginApi = LoginApi.getInstance()
        val observable = loginApi.loginByWechat(openid, unionid)
        runRx(observable, Consumer { resultBody: ResultBody<LoginEntity> ->

            if (resultBody.isSuccessful()) {
                getPresenter().onLoginRequst(resultBody.result)
            } else {
                presenter.onHttpFailure(resultBody)
            }

        }, throwableConsumer())

    }


    override fun updatePwd(phone: String, password: String, auth_code: String) {
        val loginApi = LoginApi.getInstance()
        val observable = loginApi.updatePwd(phone, password, auth_code)
        // The body is typed ResultBody<Any> because only the success flag is used;
        // onUpdatePwdRequst takes no data.
        runRx(observable, Consumer { resultBody: ResultBody<Any> ->

            if (resultBody.isSuccessful()) {
                getPresenter().onUpdatePwdRequst()
            } else {
                presenter.onHttpFailure(resultBody)
            }

        }, throwableConsumer())
    }

    override fun fingerprintLogin(phone: String) {
        val loginApi = LoginApi.getInstance()
        val observable = loginApi.fingerprintLogin(phone)
        runRx(observable, Consumer { entity: ResultBody<LoginEntity> ->

            if (entity.isSuccessful()) {
                getPresenter().onLoginRequst(entity.result)
            } else {
                presenter.onHttpFailure(entity)
            }

        }, throwableConsumer())
    }

    override fun login(phone: String, password: String) {
        val loginApi = LoginApi.getInstance()
        val observable = loginApi.login(phone, password)
        runRx(observable, Consumer { entity: ResultBody<LoginEntity> ->

            if (entity.isSuccessful()) {
                getPresenter().onLoginRequst(entity.result)
            } else {
                presenter.onHttpFailure(entity)
            }

        }, throwableConsumer())
    }

    override fun getAccountTypes(loginUUID: String) {

        val loginApi = LoginApi.getInstance()
        val observable = loginApi.getAccountTypes(loginUUID)
        runRx(observable, Consumer { resultBody: ResultBody<List<AccountTypeEvent>> ->

            if (resultBody.isSuccessful()) {
                getPresenter().onAccountTypesRequst(resultBody.result)
            } else {
                presenter.onHttpFailure(resultBody)
            }

        }, throwableConsumer())

    }

    /**
     * Narrows the base presenter to the contract type so callbacks such as onLoginRequst can be
     * called. A presenter of any other type makes the cast throw ClassCastException.
     */
    override fun getPresenter(): IVerificationCodeContract.IPresenter {
        return super.getPresenter() as IVerificationCodeContract.IPresenter
    }

    override fun getBitmapCodeRequst(phone: String) {
        val loginApi = LoginApi.getInstance()
        val observable = loginApi.getBitmapCodeBody(phone)
        // The response is a raw ResponseBody rather than a ResultBody, so this chain is built by
        // hand instead of through runRx. It is bound through the view's bindToLifecycle, and the
        // cast throws if presenter.lifecycle is not an IBaseContract.IView.
        observable
            .compose((presenter.lifecycle as IBaseContract.IView).bindToLifecycle<ResponseBody>())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap<Bitmap> { resultBody: ResponseBody ->
                // decode the image code from the raw response bytes
                var byteArray = resultBody.bytes()
                var bitmap =
                    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                Observable.just(bitmap)
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { authCode ->
                if (null != authCode) {
                    KLog.i("-----authCode>>>>>" + authCode)
                    getPresenter().onBitmapCodeRequst(authCode)
                } else {
                    // The failure is wrapped in a new ResultBody carrying a fixed description, so
                    // it takes the same onHttpFailure path as server errors.
                    val resultBody = ResultBody<Any>()
                    resultBody.setDescription("getBitmapCode Fail")
                    presenter.onHttpFailure(resultBody)
                    KLog.i("-----authCode>>>>>" + resultBody)
                }

            }, throwableConsumer())
    }


    override fun getAuthCodeRequst(phone: String, bizCode: String, graphicCode: String) {
        val loginApi = LoginApi.getInstance()
        val observable = loginApi.getAuthCodeBodyV2(phone, bizCode, graphicCode)
        runRx(observable, Consumer { resultBody: ResultBody<AuthCodeEntity> ->

            if (resultBody.isSuccessful()) {
                // A missing auth code becomes an empty string, so the value passed as
                // onAuthCodeRequst's non-null msg is never null.
                var authCode: String? = resultBody.getResult().getAuthCode()
                if (null == authCode) {
                    authCode = ""
                }

                KLog.i("-----authCode>>>>>received")
                getPresenter().onAuthCodeRequst(true, authCode)

            } else {
                // Unlike the other requests, a failed response here is reported through
                // onAuthCodeRequst with isSuccess false and the server description, not through
                // onHttpFailure. Thrown errors still go to throwableConsumer.
                getPresenter().onAuthCodeRequst(false, resultBody.getDescription())
                KLog.i("-----authCode>>>>>" + resultBody.description)

            }

        }, throwableConsumer())

    }


    override fun loginByAuthCode(phone: String, authCode: String) {
        val loginApi = LoginApi.getInstance()
        val observable = loginApi.loginByAuthCode(phone, authCode)
        // This uses the same routing as login, so a successful code login also ends in
        // onLoginRequst. Password, fingerprint, WeChat and code logins all reach the view through
        // that one callback.
        runRx(observable, Consumer { entity: ResultBody<LoginEntity> ->

            if (entity.isSuccessful()) {
                getPresenter().onLoginRequst(entity.result)
            } else {
                presenter.onHttpFailure(entity)
            }

        }, throwableConsumer())

    }


}
