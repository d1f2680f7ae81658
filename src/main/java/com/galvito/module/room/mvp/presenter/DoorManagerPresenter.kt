/*
 * Relays a door-open request from the view to a DoorManagerModel and hands the OpenDoorEntity
 * result back to the view; it holds no state of its own and adds no checks.
 */
package com.galvito.module.room.mvp.presenter

import android.content.Context

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.entity.OpenDoorEntity
import com.galvito.module.room.mvp.contract.IDoorManagerContract
import com.galvito.module.room.mvp.model.DoorManagerModel

class DoorManagerPresenter(context: Context, view: IDoorManagerContract.IView) :
    IDoorManagerContract.IPresenter(context, view) {

    /**
     * Builds the model with this presenter as its argument; the cast in getModel below works only
     * if the returned object also implements IDoorManagerContract.IModel, otherwise it throws
     * ClassCastException.
     */
    override fun createModel(context: Context): IBaseContract.IModel {
        return DoorManagerModel(context, this)
    }

    override fun openTheDoor(roomId: String, doorId: String) {
        model.openTheDoor(roomId, doorId)
    }

    override fun onOpenDoor(result: OpenDoorEntity?) {
        view.onOpenDoor(result)
    }

    override fun getModel(): IDoorManagerContract.IModel =
        super.getModel() as IDoorManagerContract.IModel

    override fun getView(): IDoorManagerContract.IView =
        super.getView() as IDoorManagerContract.IView
}
