/*
 * Sits between the main view and MainModel. Request methods delegate straight to the model built
 * in createModel, and most response callbacks forward unchanged to the view. Two callbacks differ.
 * A refreshed token is stored in UserManage and does not reach the view. An ad list reaches the
 * view only according to its first entry.
 */
package com.galvito.module.main.mvp.presenter

import android.content.Context

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.module.main.mvp.contract.IMainContract
import com.galvito.module.main.mvp.model.MainModel
import com.lib.common.entity.AlfAdsEntity

class MainPresenter(context: Context, view: IMainContract.IView) : IMainContract.IPresenter(context,view) {
    override fun bindDeviceToken(deviceToken: String, type: Int) {
        model.bindDeviceToken(deviceToken, type)
    }
    override fun freshToken(token : String) {
        model.freshToken(token)
    }
    override fun loadAdsData(adsType : String) {
        model.loadAdsData(adsType)
    }

    override fun onBindDeviceTokenResponse() {
        view.onBindDeviceTokenResponse()
    }

    override fun getUserInfo() {
        model.getUserInfo()
    }

    override fun onGetUserInfoResponse(entity: UserInfoEntity) {
        view.onGetUserInfoResponse(entity)
    }

    override fun validatatoken(apiToken: String) {
        model.validatatoken(apiToken)
    }

    override fun onValidatatokenResponse() {
        view.onValidatatokenResponse()
    }

    /**
     * Only result[0] is checked. For example, a list whose first item isBannerAds reaches the view
     * whole, even if later items are not banner ads. An empty list is dropped without any
     * callback.
     */
    override fun onLoadAdsData(result: List<AlfAdsEntity>) {
        if(result.isNotEmpty()) {
            if(result[0].isBannerAds) {
                view.onLoadAdsData(result)
            }
            if(result[0].isLaunchAds){

            }
        }
    }

    /**
     * The new login info replaces UserManage's current value, and the view gets no notification.
     */
    override fun onFreshToken(loginEntity : LoginEntity) {
        UserManage.getInstance().loginInfo = loginEntity
    }

    override fun createModel(context: Context): IMainContract.IModel {
        // Passing this presenter lets the model call its response methods when results arrive.
        return MainModel(context,this)
    }

    override fun getModel(): IMainContract.IModel
        = super.getModel() as IMainContract.IModel

    override fun getView(): IMainContract.IView
        = super.getView() as IMainContract.IView
}
