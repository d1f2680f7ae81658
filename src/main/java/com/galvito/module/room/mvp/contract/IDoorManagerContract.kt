/*
 * Defines the door-opening request and its result callback, then ties them into view, presenter
 * and model types. The view implements the callback. The presenter is built from a context and
 * view and implements both request and callback. The model is built from a context and presenter
 * and implements only the request.
 */
package com.galvito.module.room.mvp.contract

import android.content.Context

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.galvito.module.room.entity.OpenDoorEntity

/**
 * des:门禁页mvp
 */
public interface IDoorManagerContract {
    /** 向model层提供的方法接口，间接向网络请求 */
    interface IHttpRequest{
        /**
         * Returns nothing; the outcome comes back through onOpenDoor.
         */
        public abstract fun openTheDoor(roomId:String,doorId:String)
    }

    /** (实现)网络请求回来的数据接口  */
    interface IHttpResponse{
        /**
         * The result is nullable, so every implementer must cope with a null entity.
         */
        public abstract fun onOpenDoor(result:OpenDoorEntity?)
    }

    /** View接口，需要实现加载框，Toast等View要实现的功能  */
    interface IView : IBaseContract.IView , IHttpResponse{

    }

    /** Presenter抽象类基类，提供View和Model对象  */
    abstract class IPresenter( context: Context, view: IView) : BaseHttpPresenter<IView?, IModel?>( context, view),IHttpRequest, IHttpResponse{

    }

    /** Model抽象类基类，提供Presenter对象  */
    abstract class IModel( context: Context, presenter: IPresenter) : BaseHttpModel<IPresenter?>( context, presenter),IHttpRequest {

    }
}
