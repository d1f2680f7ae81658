/*
 * Fetches what the home screen shows from RoomApi: message info, account types, room infos for an
 * auth type, and the door list. Each of the four methods starts one independent request through
 * runRx and sends a successful result to its own presenter callback, so they share no state and
 * their results arrive separately. Unsuccessful responses all go to onHttpFailure, and errors go
 * to throwableConsumer().
 */
package com.galvito.module.room.mvp.model

import android.content.Context

import com.galvito.app_baselib.entity.DoorInfo
import com.galvito.module.room.http.RoomApi
import com.galvito.module.room.mvp.contract.IHomeContract

import io.reactivex.functions.Consumer

import java.util.ArrayList

class HomeModel(context: Context, presenter: IHomeContract.IPresenter) : IHomeContract.IModel(context, presenter) {
    /**
     * Narrows the base presenter to the home contract's type so the contract-specific callbacks
     * below can be called.
     */
    override fun getPresenter() : IHomeContract.IPresenter{
        return super.getPresenter() as IHomeContract.IPresenter
    }

    override fun getMsgNnreadNum() {
        runRx(RoomApi.getInstance().getMessageInfos(), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                getPresenter().onGetMsgNnreadNumRequst(resultBody.result)
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

    override fun getAccountTypes() {
        runRx(RoomApi.getInstance().getAccountTypes(), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                getPresenter().onAccountTypesRequst(resultBody.result)
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

    override fun getRoomInfos(authType: String) {
        runRx(RoomApi.getInstance().getRoomInfos(authType), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                getPresenter().onRoomInfosRequst(resultBody.result)
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

    override fun getDoorList() {
        runRx(RoomApi.getInstance().getDoorList(), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                // onDoorListResult takes an ArrayList<DoorInfo>, so the result is cast to that
                // type here.
                getPresenter().onDoorListResult(resultBody.result as ArrayList<DoorInfo>)
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

}
