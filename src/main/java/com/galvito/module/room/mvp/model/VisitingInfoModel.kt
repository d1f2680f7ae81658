/*
 * Drives visitor records: updating a record's status, deleting a record, adding one, loading visit
 * cause codes and paging the visiting list. Each method hands runRx a RoomApi call, a consumer for
 * the ResultBody and throwableConsumer(). Success goes to one presenter callback, and an
 * unsuccessful body goes whole to onHttpFailure. Update and delete bodies are typed Any and
 * dropped, so their callbacks carry no data. The add, cause and list requests forward their
 * result.
 */
package com.galvito.module.room.mvp.model

import android.content.Context

import com.galvito.app_baselib.http.ResultBody
import com.galvito.module.room.entity.AddVisitRecordRequest
import com.galvito.module.room.entity.AddVisitRecordResponse
import com.galvito.module.room.entity.VisitingListEntity
import com.galvito.module.room.http.RoomApi
import com.galvito.module.room.mvp.contract.IVisitingInfoContract
import com.lib.common.entity.CodeValueEntity

import io.reactivex.functions.Consumer

/**
 *访客详情
 */
class VisitingInfoModel :
    IVisitingInfoContract.IModel {


    /**
     * Passes the Context and presenter straight to the contract's base model.
     */
    constructor(context: Context, presenter: IVisitingInfoContract.IPresenter) : super(context, presenter)

    /**
     * status and refuseMsg are sent as given; nothing here checks that refuseMsg fits the chosen
     * status.
     */
    override fun uptVisitRecord(uuid: String, visitRecordId: String, status: Int, refuseMsg: String) {
        runRx(
            RoomApi.getInstance().uptVisitRecord(uuid,visitRecordId, status, refuseMsg),
            object : Consumer<ResultBody<Any>> {
                override fun accept(t: ResultBody<Any>) {
                    if (t.isSuccessful) {
                        getPresenter().onUptVisitRecordRequst()
                    } else {
                        getPresenter().onHttpFailure(t)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * Deletes by visitRecordId alone, without the uuid that the update request sends.
     */
    override fun deleteVisitRecord(visitRecordId: String) {
        runRx(
            RoomApi.getInstance().deleteVisitRecord(visitRecordId),
            object : Consumer<ResultBody<Any>> {
                override fun accept(t: ResultBody<Any>) {
                    if (t.isSuccessful) {
                        getPresenter().onDeleteVisitRecordRequst()
                    } else {
                        getPresenter().onHttpFailure(t)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * The six values go to RoomApi in the order they arrive, and the AddVisitRecordResponse is
     * forwarded to onAddVisitRecordRequst.
     */
    override fun addVisitRecord(
        uuid: String,
        roomId: String,
        status: Int,
        inviteCode: String,
        noticeType: String,
        requst: AddVisitRecordRequest
    ) {
        runRx(
            RoomApi.getInstance().addVisitRecord(
                uuid,
                roomId,
                status,
                inviteCode,
                noticeType,
                requst
            ),
            object : Consumer<ResultBody<AddVisitRecordResponse>> {
                override fun accept(resultBody: ResultBody<AddVisitRecordResponse>) {
                    if (resultBody.isSuccessful) {
                        getPresenter().onAddVisitRecordRequst(resultBody.result)
                    } else {
                        getPresenter().onHttpFailure(resultBody)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * typecode is passed through to getVisitorCause unchanged; the CodeValueEntity list goes to
     * onVisitorCauseRequst.
     */
    override fun getVisitorCause(typecode: String) {
        runRx(
            RoomApi.getInstance().getVisitorCause(typecode),
            object : Consumer<ResultBody<MutableList<CodeValueEntity>>> {
                override fun accept(t: ResultBody<MutableList<CodeValueEntity>>) {
                    if (t.isSuccessful) {
                        getPresenter().onVisitorCauseRequst(t.result)
                    } else {
                        getPresenter().onHttpFailure(t)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * Filters by uuid, status and the start_time to end_time range, one page at a time; the
     * VisitingListEntity goes to onVisitingInfoListRequst.
     */
    override fun getVisitingInfoList(
        uuid: String,
        status: Int,
        start_time: Long,
        end_time: Long,
        pageNum: Int,
        pageSize: Int
    ) {
        runRx(
            RoomApi.getInstance().getVisitingInfoList( uuid, status, start_time, end_time, pageNum, pageSize),
            object : Consumer<ResultBody<VisitingListEntity>> {
                override fun accept(t: ResultBody<VisitingListEntity>) {
                    if (t.isSuccessful) {
                        getPresenter().onVisitingInfoListRequst(t.result)
                    } else {
                        getPresenter().onHttpFailure(t)
                    }
                }
            },
            throwableConsumer()
        )
    }

    /**
     * The as cast throws ClassCastException if the base model holds a presenter of another type.
     */
    override fun getPresenter(): IVisitingInfoContract.IPresenter {
        return super.getPresenter() as IVisitingInfoContract.IPresenter
    }

}
