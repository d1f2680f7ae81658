/*
 * Opens a door: openTheDoor sends the room and door ids through RoomApi and passes the outcome
 * back to the door-manager presenter.
 */
package com.galvito.module.room.mvp.model

import android.content.Context

import com.galvito.module.room.http.RoomApi
import com.galvito.module.room.mvp.contract.IDoorManagerContract

import io.reactivex.functions.Consumer

class DoorManagerModel(context: Context, presenter: IDoorManagerContract.IPresenter) : IDoorManagerContract.IModel(context, presenter) {
    override fun getPresenter() : IDoorManagerContract.IPresenter{
        return super.getPresenter() as IDoorManagerContract.IPresenter
    }

    override fun openTheDoor(roomId: String, doorId: String) {
        // A successful response forwards its result to onOpenDoor, an unsuccessful one goes to
        // onHttpFailure, and errors are handed to throwableConsumer().
        runRx(RoomApi.getInstance().openDoor(roomId,doorId), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                getPresenter().onOpenDoor(resultBody.result)
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }
}
