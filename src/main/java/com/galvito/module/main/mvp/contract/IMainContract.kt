/*
 * Defines the main screen's MVP contract. The view and presenter both receive server results
 * through IHttpResponse, while the presenter and model both expose the request calls of
 * IHttpRequest. A request passes from presenter to model, and its result comes back from model to
 * presenter to view.
 */
package com.galvito.module.main.mvp.contract

import android.content.Context

import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.lib.common.entity.AlfAdsEntity

interface IMainContract {
    /**
     *  view接口
     */
    interface IView : IBaseContract.IView, IHttpResponse

    /**
     *  presenter抽象方法
     */
    abstract class IPresenter(context: Context, view: IView) : BaseHttpPresenter<IView, IModel>(context,view), IHttpRequest, IHttpResponse

    /**
     * model抽象类
     */
    abstract class IModel(context: Context, presenter: IPresenter) : BaseHttpModel<IPresenter>(context,presenter), IHttpRequest


/**
 * 客户端请求接口回调
 */
interface IHttpRequest {
    fun bindDeviceToken(deviceToken: String, type: Int)
    fun freshToken(token: String)
    fun getUserInfo()
    fun loadAdsData(adsType: String)
    fun validatatoken(apiToken: String)
}

/**
 * 服务器给客户端请求结果回调
 */
interface IHttpResponse {
    /**
     * Callbacks with empty default bodies may be left unimplemented, but onFreshToken and
     * onLoadAdsData must be overridden by every implementer.
     */
    fun onBindDeviceTokenResponse()  {}
    fun onFreshToken(token : LoginEntity)
    fun onGetUserInfoResponse(entity: UserInfoEntity) {}
    fun onLoadAdsData(result : List<AlfAdsEntity>)
    fun onValidatatokenResponse()  {}

}

}
