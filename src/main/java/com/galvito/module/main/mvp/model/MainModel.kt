/*
 * Sends the main module's network calls through MainApi and runRx, and hands each result to the
 * presenter. Each method unwraps a ResultBody. When isSuccessful is true, it calls the matching
 * presenter callback with the result. Otherwise it passes the whole body to onHttpFailure. Errors
 * raised in the stream go to throwableConsumer() instead. A successful ad result is also stored
 * through AlfAdsModel before the presenter sees it.
 */
package com.galvito.module.main.mvp.model

import android.content.Context

import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.http.ResultBody
import com.galvito.module.main.http.MainApi
import com.galvito.module.main.mvp.contract.IMainContract
import com.lib.common.entity.AlfAdsEntity
import com.lib.common.entity.AlfAdsModel

import io.reactivex.functions.Consumer

class MainModel(context: Context, presenter: IMainContract.IPresenter) : IMainContract.IModel(context, presenter) {

    override fun bindDeviceToken(deviceToken : String, type : Int) {
        // The body is typed ResultBody<Any> because no payload is read here, and only the success
        // flag decides the callback.
        runRx(MainApi.instance.bindDeviceToken(deviceToken,type), Consumer<ResultBody<Any>> { f ->
            if(f.isSuccessful)
                getPresenter().onBindDeviceTokenResponse()
            else
                presenter.onHttpFailure(f)
        }, throwableConsumer())
    }

    override fun freshToken(token : String){
        runRx(MainApi.instance.freshToken(token), Consumer<ResultBody<LoginEntity>> { f ->
            if(f.isSuccessful)
                getPresenter().onFreshToken(f.result)
            else
                presenter.onHttpFailure(f)
        }, throwableConsumer())
    }

    override fun getUserInfo(){
        runRx(MainApi.instance.getUserInfo(), Consumer<ResultBody<UserInfoEntity>>{f ->
            if(f.isSuccessful)
                getPresenter().onGetUserInfoResponse(f.result)
            else
                presenter.onHttpFailure(f)
        }, throwableConsumer())

    }

    override fun loadAdsData(adsType: String) {
        runRx(MainApi.instance.loadAdsData(adsType),
                Consumer<ResultBody<List<AlfAdsEntity>>> { f ->
                    if (f.isSuccessful) {
                        // Saving happens for every successful ad list, whatever adsType was
                        // requested, and it happens before the presenter filters the list by its
                        // first entry.
                        AlfAdsModel.saveLauchAds(f.result)
                        getPresenter().onLoadAdsData(f.result)
                    } else
                        presenter.onHttpFailure(f)
        }, throwableConsumer())
    }

    override fun validatatoken(apiToken: String) {
        runRx(MainApi.instance.validatatoken(apiToken), Consumer<ResultBody<Any>> { f ->
            if(f.isSuccessful)
                getPresenter().onValidatatokenResponse()
            else
                presenter.onHttpFailure(f)
        }, throwableConsumer())
    }

    /**
     * This narrows the base presenter to the contract type so that response callbacks can be
     * called without casts. If the base returns another type, the cast throws ClassCastException.
     */
    override fun getPresenter(): IMainContract.IPresenter
        = super.getPresenter() as IMainContract.IPresenter
}
