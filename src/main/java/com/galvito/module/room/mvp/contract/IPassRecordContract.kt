/*
 * Declares paged requests for open-door records by room and for current records by community code
 * and time range, together with their callbacks, and ties them into view, presenter and model
 * types. The view implements the callbacks. The presenter implements both requests and callbacks,
 * and the model implements only the requests.
 */
package com.galvito.module.room.mvp.contract

import android.content.Context

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.galvito.module.room.entity.CurrentRecordLiseEntity
import com.galvito.module.room.entity.OpenDoorRecordEntity

interface IPassRecordContract {
    /** 向model层提供的方法接口，间接向网络请求 */
    interface IHttpRequest{
        /**
         * Pages by pageNum and pageSize, and the page comes back as an OpenDoorRecordEntity
         * through onGetOpenDoorRecord.
         */
        public abstract fun getOpenDoorRecord(roomId:String,uuid:String,pageNum:Int,pageSize:Int)
        /**
         * start_time and end_time are Long bounds sent along with the community code and uuid, and
         * results are paged like the open-door records.
         */
        public abstract fun getCurrentRecord(community_code:String
                                             ,uuid:String
                                             ,start_time:Long
                                             ,end_time:Long
                                             ,pageNum:Int
                                             ,pageSize:Int
        )
    }

    /** (实现)网络请求回来的数据接口  */
    interface IHttpResponse{
        /**
         * Abstract, so every implementer must handle it.
         */
        public abstract fun onGetOpenDoorRecord(entity: OpenDoorRecordEntity)
        /**
         * Unlike onGetOpenDoorRecord, this has an empty default body, so a view that does not
         * override it drops the current-record result.
         */
        public fun onCurrentRecordRequst(entity: CurrentRecordLiseEntity){}
    }

    /** View接口，需要实现加载框，Toast等View要实现的功能  */
    interface IView : IBaseContract.IView ,IHttpResponse {

    }

    /** Presenter抽象类基类，提供View和Model对象  */
    abstract class IPresenter( context: Context, view: IView) : BaseHttpPresenter<IView?, IModel?>( context, view), IHttpRequest, IHttpResponse {

    }

    /** Model抽象类基类，提供Presenter对象  */
    abstract class IModel( context: Context, presenter: IPresenter) : BaseHttpModel<IPresenter?>( context, presenter), IHttpRequest {

    }
}
