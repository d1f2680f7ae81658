/*
 * Declares the MVP contract for visit records: listing, deleting, updating and adding them, and
 * fetching visit causes. IPresenter extends BaseHttpPresenter and implements both IHttpRequest and
 * IHttpResponse. IModel extends BaseHttpModel typed on IPresenter and implements IHttpRequest.
 * IView takes only the responses.
 */
package com.galvito.module.room.mvp.contract

import android.content.Context

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.galvito.module.room.entity.AddVisitRecordRequest
import com.galvito.module.room.entity.AddVisitRecordResponse
import com.galvito.module.room.entity.VisitingListEntity
import com.lib.common.entity.CodeValueEntity

interface IVisitingInfoContract {
    interface IView : IBaseContract.IView, IHttpResponse

    abstract class IPresenter(context: Context, view: IView) :
        BaseHttpPresenter<IView, IModel>(context, view), IHttpRequest, IHttpResponse

    abstract class IModel(context: Context, presenter: IPresenter) :
        BaseHttpModel<IPresenter>(context, presenter), IHttpRequest

    interface IHttpRequest {
        /**
         * Takes a status, a start and an end time as Long values, and a page number and size for
         * paged results; the response comes back as one VisitingListEntity.
         */
        fun getVisitingInfoList(
            uuid: String,
            status: Int,
            start_time: Long,
            end_time: Long,
            pageNum: Int,
            pageSize: Int
        )

        fun deleteVisitRecord(visitRecordId: String)
        fun getVisitorCause(typecode: String)
        fun uptVisitRecord(uuid: String, visitRecordId: String, status: Int, refuseMsg: String)
        fun addVisitRecord(
            uuid: String, roomId: String,
            status: Int,
            inviteCode: String,
            noticeType: String,
            requst: AddVisitRecordRequest
        )
    }

    /**
     * Each callback has an empty default body, so an implementer overrides only the responses it
     * handles.
     */
    interface IHttpResponse {
        fun onVisitingInfoListRequst(entity: VisitingListEntity) {}
        fun onVisitorCauseRequst(causes: List<CodeValueEntity>) {}
        fun onUptVisitRecordRequst() {}
        fun onDeleteVisitRecordRequst() {}
        fun onAddVisitRecordRequst(entity: AddVisitRecordResponse) {}
    }
}
