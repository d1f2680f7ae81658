/*
 * Fetches pass records for the room module and hands them to the presenter. Each request method
 * passes runRx three things: a RoomApi call, a success consumer and throwableConsumer(). The
 * consumer checks isSuccessful. On success it sends the result to the matching presenter callback;
 * otherwise it sends the whole ResultBody to onHttpFailure. getPresenter narrows the base
 * presenter to this contract's type so those callbacks resolve.
 */
package com.galvito.module.room.mvp.model

import android.content.Context

import com.galvito.app_baselib.http.ResultBody
import com.galvito.module.room.entity.CurrentRecordLiseEntity
import com.galvito.module.room.entity.OpenDoorRecordEntity
import com.galvito.module.room.http.RoomApi
import com.galvito.module.room.mvp.contract.IPassRecordContract

import io.reactivex.functions.Consumer

class PassRecordModel : IPassRecordContract.IModel {
    constructor(context: Context, presenter: IPassRecordContract.IPresenter) : super(
        context,
        presenter
    )

    /**
     * Forwards community code, uuid, time range and paging values to the API unchanged; nothing is
     * validated here.
     */
    override fun getCurrentRecord(
        community_code: String,
        uuid: String,
        start_time: Long,
        end_time: Long,
        pageNum: Int,
        pageSize: Int
    ) {
        runRx(
            RoomApi.getInstance()
                .getCurrentRecord(community_code,uuid,start_time,end_time,pageNum,pageSize),
            object : Consumer<ResultBody<CurrentRecordLiseEntity>> {
                override fun accept(resultBody: ResultBody<CurrentRecordLiseEntity>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onCurrentRecordRequst(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * Follows the same success and failure split as getCurrentRecord, but for door-opening records
     * keyed by roomId; results go to onGetOpenDoorRecord.
     */
    override fun getOpenDoorRecord(roomId: String, uuid: String, pageNum: Int, pageSize: Int) {
        runRx(
            RoomApi.getInstance().getOpenDoorRecord(roomId,uuid,pageNum, pageSize),
            object : Consumer<ResultBody<OpenDoorRecordEntity>> {
                override fun accept(resultBody: ResultBody<OpenDoorRecordEntity>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onGetOpenDoorRecord(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * The as cast throws ClassCastException if the base model holds a presenter of another type.
     */
    override fun getPresenter(): IPassRecordContract.IPresenter {
        return super.getPresenter() as IPassRecordContract.IPresenter
    }

}
