/*
 * Declares the MVP contract for identity card info and ID photo upload. The view implements only
 * the callback interface and the model only the request interface. The presenter implements both,
 * so it takes requests with the model's signatures and delivers results with the view's
 * signatures. The model receives its presenter in its constructor.
 */
package com.galvito.module.user.mvp.contract

import android.content.Context

import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.galvito.module.user.entity.CardInfo

/**
 * 个人身份证相关
 */
interface IDCardContract {
    /**
     * The card info result is nullable, so every view must handle a missing card.
     */
    interface IRequestCallback {
        //获取用户身份证信息返回
        fun returnIDCardInfo(cardInfo: CardInfo?)
        //身份照上传返回
        fun returnIDCardPicMassage()
    }

    interface IRequestHttp {
        // 请求获取用户身份证信息
        fun getIDCardInfo()
        // 用户身份照上传
        fun uploadIdCardPic(recognizeResultInfo: RecognizeResultInfo)
        // 提交身份照
        fun onPostIDCardPicRequest(frontPath:String,versoPath:String)
    }

    //View
    interface IView : IBaseContract.IView, IDCardContract.IRequestCallback

    abstract class IPresenter(context: Context, view: IView) :
        BaseHttpPresenter<IView, IModel>(context, view),
        IDCardContract.IRequestHttp, IDCardContract.IRequestCallback
    //Model
    abstract class IModel(context: Context, presenter: IPresenter)
        : BaseHttpModel<IPresenter>(context, presenter), IDCardContract.IRequestHttp


}
