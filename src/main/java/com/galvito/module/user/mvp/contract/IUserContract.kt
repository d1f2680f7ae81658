/*
 * Declares the MVP contract for user profile work: fetching and updating user info, replacing the
 * head and face images, and logging out. Every callback has an empty default body, so a view
 * overrides only the results it needs. The request methods have no defaults, so the presenter and
 * the model must implement every one.
 */
package com.galvito.module.user.mvp.contract

import android.content.Context

import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter

/**
 * 用户业务接口定义
 */
interface IUserContract {
    interface IRequestCallback {
        // 获取用户信息返回
        fun onUserInfoRequest(entity: UserInfoEntity?) {}
        // 更新信息返回
        fun onUpdateUserInfoResponse(){}
        // 人脸更新返回
        fun onUpdateFaceImage(){}
        // 人头照更新返回
        fun onUpdateHeadImage(){}
        // 登出请求返回
        fun onOutLoginResponse(){}
    }

    interface IRequestHttp {
        // 获取用户信息请求
        fun getUserInfo()
        // 更新用户信息请求
        fun updateUserInfo(infoEntity: UserInfoEntity)
        /**
         * 更新人头照
         * @param imgBase64 用户头像本地截图后转换成Base64的字符串*/
        fun updateHeadImage(imgBase64:String)
        /**
         * 更新人脸照
         * @param imgBase64 用户人脸照本地截图后转换成Base64的字符串*/
        fun updateFaceImage(imgBase64:String)
        // 退出请求
        fun outLogin()
    }

    //View
    interface IView : IBaseContract.IView, IRequestCallback

    /**
     * Because the callbacks have default bodies, a concrete presenter compiles without overriding
     * any of them. It still has to implement every request method.
     */
    abstract class IPresenter(context: Context, view: IView)
        : BaseHttpPresenter<IView, IModel>(context, view),
        IRequestHttp,
        IRequestCallback

    abstract class IModel(context: Context, presenter: IPresenter)
        : BaseHttpModel<IPresenter>(context, presenter), IRequestHttp
}
