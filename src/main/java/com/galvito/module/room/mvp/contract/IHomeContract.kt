/*
 * Declares four requests (room infos, account types, door list, unread message count) and their
 * matching callbacks, then ties them into view, presenter and model types. Every callback has an
 * empty default body, so a view overrides only the results it uses and silently ignores the rest.
 * The presenter implements both requests and callbacks. The model implements only the requests and
 * is built from a context and the presenter.
 */
package com.galvito.module.room.mvp.contract

import android.content.Context

import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.DoorInfo
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.galvito.module.room.entity.MsgNnreadNum

import java.util.ArrayList

public interface IHomeContract {
    /** 向model层提供的方法接口，间接向网络请求 */
    interface IRequstHttp{
        /**
         * The room list comes back as a RoomInfoEntity list in onRoomInfosRequst.
         */
        public abstract fun getRoomInfos(authType: String)
        /**
         * The result arrives as an AccountTypeEvent list in onAccountTypesRequst.
         */
        public abstract fun getAccountTypes()
        /**
         * Its callback onDoorListResult takes a nullable ArrayList, so a view must allow a null
         * door list.
         */
        public abstract fun getDoorList()
        /**
         * The count arrives as a MsgNnreadNum in onGetMsgNnreadNumRequst.
         */
        public abstract fun getMsgNnreadNum()
    }

    /** (实现)网络请求回来的数据接口  */
    interface IRequstCallback{

        /**
         * 获取房子列表
         * @param entitys
         */
        public fun onRoomInfosRequst(entitys: List<RoomInfoEntity>){}

        /**
         * 请求小区所对应的身份类型
         */
        public fun onAccountTypesRequst(entitys: List<AccountTypeEvent>) {}

        /**
         * 获取门禁列表
         * @param result
         */
        public fun onDoorListResult(result: ArrayList<DoorInfo>?){}

        //获取未读消息数
        public fun onGetMsgNnreadNumRequst(entity: MsgNnreadNum){}
    }

    /** View接口，需要实现加载框，Toast等View要实现的功能  */
    interface IView : IBaseContract.IView ,IRequstCallback {

    }

    /** Presenter抽象类基类，提供View和Model对象  */
    abstract class IPresenter( context: Context, view: IView) : BaseHttpPresenter<IView?, IModel?>( context, view), IRequstHttp ,IRequstCallback {

    }

    /** Model抽象类基类，提供Presenter对象  */
    abstract class IModel( context: Context, presenter: IPresenter) : BaseHttpModel<IPresenter?>( context, presenter), IRequstHttp {

    }
}
