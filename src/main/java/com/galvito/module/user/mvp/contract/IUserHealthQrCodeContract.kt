/*
 * Declares the MVP contract for a user's health QR code: looking up an existing code and applying
 * for one, both keyed by house code and account type. A result arrives either as a QR code URL or
 * as the noQrCode signal. Neither callback has a default body, so every view must implement both.
 */
package com.galvito.module.user.mvp.contract

import android.content.Context

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter

/**
 * 用户健康码业务接口定义
 */
interface IUserHealthQrCodeContract {
    interface IRequestCallback {
        // 健康码请求返回
        fun ongetUserHealthQrCode(qrCodeUrl: String)
        // 该用户暂未申请健康码
        fun noQrCode()
    }

    interface IRequestHttp {
        // 查询当前用户健康码
        fun getUserHealthCode(houseCode:String,accountType:String)
        // 申请健康码
        fun genUserHealthQrCode(houseCode:String,accountType:String)
    }

    //View
    interface IView : IBaseContract.IView, IRequestCallback

    abstract class IPresenter(context: Context, view: IView)
        : BaseHttpPresenter<IView, IModel>(context, view),
        IRequestHttp,
        IRequestCallback

    abstract class IModel(context: Context, presenter: IPresenter)
        : BaseHttpModel<IPresenter>(context, presenter), IRequestHttp
}
