/*
 * Shows the visitor records for the current user's room, filtered by a status type and an optional
 * date range, and lets the user delete entries. initView registers for EventBus, fills the address
 * line, attaches the adapter and starts the first load through the refresh layout. Every reload
 * goes through getVisitingInfo to the presenter, whose callbacks fill the adapter, toggle the
 * empty view and stop the spinner. The status type and the date bounds are fragment state that
 * every reload reuses, whether it comes from pull-to-refresh, the empty-view button, a posted
 * event or a success callback.
 */
package com.galvito.module.room.fragment

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.room.R
import com.galvito.module.room.activity.visiting.VisitorInvitationAct
import com.galvito.module.room.entity.AddVisitRecordResponse
import com.galvito.module.room.entity.VisitingInfoEntity
import com.galvito.module.room.entity.VisitingListEntity
import com.galvito.module.room.event.UpdateVisitingInfoListEvent
import com.galvito.module.room.mvp.contract.IVisitingInfoContract
import com.galvito.module.room.mvp.presenter.VisitingInfoPresenter
import com.lib.common.base.BaseHttpFragment
import com.lib.common.base.RBaseAdapter
import com.lib.common.base.RViewHolder
import com.lib.common.entity.CodeValueEntity
import com.lib.common.event.UpdataMessageEvent
import com.lib.common.utils.DialogUtils
import com.lib.common.utils.GlideUtil

import kotlinx.android.synthetic.main.frg_visitor_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VisitingInfoListFrg : BaseHttpFragment(), IVisitingInfoContract.IView {

    /**
     * Status filter sent with every list request. Only newInstance(status) sets it; otherwise it
     * stays 0.
     */
    private var type: Int = 0
    /**
     * The date bounds are kept between reloads, so pull-to-refresh and event-driven reloads reuse
     * whatever range updateVisitingInfo last set.
     */
    private var screenStartTime: Long = 0
    private var screenEndTime: Long = 0
    /**
     * Filled by onVisitorCauseRequst, which only appends and never clears it.
     */
    private val reasonList: MutableList<String> = ArrayList()

    /**
     * Assigned in initView, so onVisitingInfoListRequst must not run before initView.
     */
    private lateinit var adapter: VisitorListAdapter

    /**
     * Set in createPresenter. updateVisitingInfo and the delete dialog check it for null before
     * calling it.
     */
    var visitingInfoPresenter: VisitingInfoPresenter? = null

    /**
     * Keeps the presenter in the field as well as returning it, so the list and delete calls can
     * reach the concrete presenter type.
     */
    override fun createPresenter(): IBaseContract.IPresenter {
        visitingInfoPresenter = VisitingInfoPresenter(context, this)
        return visitingInfoPresenter!!
    }

    override fun getContentViewResId() = R.layout.frg_visitor_list

    override fun initView(view: View) {
        // EventBus throws if the same subscriber registers twice, so this check lets initView run
        // again when the view is recreated. onDestroyView pairs it with an unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val roomEntity = UserManage.instance.roomInfo
        // Joins the parts with no separator, and missing parts become empty. With no roomInfo the
        // address is blank.
        val addr = StringBuilder().append(roomEntity?.community_name ?: "")
            .append(roomEntity?.periods_name ?: "").append(roomEntity?.build_name ?: "")
            .append(roomEntity?.unit_name ?: "").append(roomEntity?.door_name ?: "").toString()
        this.tv_address.text = addr

        this.btn_add.setOnClickListener {
            startActivity(VisitorInvitationAct::class.java)
        }

        // The adapter is attached before initRefreshLayout, because that method queues the first
        // load, whose result is written into the adapter.
        this.mRecyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = VisitorListAdapter()
        this.mRecyclerView.adapter =  adapter
        initRefreshLayout()
        initEmptyView()
        // Tapping the date label removes the date filter and reloads.
        this.tv_screen_date.setOnClickListener { clearScreenTime() }
    }

    private fun initEmptyView() {
        view_empty.findViewById<ImageView>(R.id.empty_img).setBackgroundResource(R.mipmap.bg_empty_msg)
        view_empty.findViewById<TextView>(R.id.empty_text).text = "目前没有任何记录"
        view_empty.findViewById<TextView>(R.id.empty_btn).text = "刷新看看"
        // The retry button shows the spinner first; onVisitingInfoListRequst or onHttpFail clears
        // it.
        view_empty.findViewById<TextView>(R.id.empty_btn).setOnClickListener {
            swipe_refresh_layout.isRefreshing = true
            getVisitingInfo()
        }
    }

    /**
     * Exactly one of the empty view and the list is visible at a time.
     */
    private fun isNoData(isNoData: Boolean) {
        if (isNoData) {
            view_empty.visibility = View.VISIBLE
            mRecyclerView.visibility = View.GONE
        } else {
            view_empty.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
        }
    }


    override fun onDestroyView() {
        // Unregisters before the views go away, since onEvent reloads and may touch
        // swipe_refresh_layout.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onAddVisitRecordRequst(entity: AddVisitRecordResponse) {
        super.onAddVisitRecordRequst(entity)
    }

    /**
     * Closes the loading dialog opened by the row's delete confirmation, then refetches the whole
     * list instead of removing the row locally.
     */
    override fun onDeleteVisitRecordRequst() {
        closeLoadDialog()
        getVisitingInfo()
        showToast("删除成功")
    }

    override fun onUptVisitRecordRequst() {
        showToast("操作成功")
        closeLoadDialog()
        getVisitingInfo()
        // Also notifies other subscribers that message data changed.
        EventBus.getDefault().post(UpdataMessageEvent())
    }


    override fun initData() {

    }

    private fun initRefreshLayout() {

        swipe_refresh_layout.setOnRefreshListener {
            getVisitingInfo()
        }
        // Posting waits until the layout is attached, so the spinner can show. The first load
        // starts here, because initData is empty.
        swipe_refresh_layout.post {
            swipe_refresh_layout.isRefreshing = true
            getVisitingInfo()
        }
    }

    override fun onVisitorCauseRequst(causes: List<CodeValueEntity>) {
        if (causes.isNotEmpty()) {
            causes.indices.forEach {
                // Throws a NullPointerException if any cause has a null name. An empty list leaves
                // reasonList unchanged.
                reasonList.add(causes[it].name!!)
            }
        }
    }

    private fun getVisitingInfo() {
        // Always asks for page 1 with a page size of 1000, so the whole list is fetched at once
        // with no paging. A time bound of 0 means no date filter, which clearFrom relies on. Without
        // the bound account's bindUuid the empty view is shown instead.
        val bindUuid = UserManage.instance.accountTypeInfo?.bindUuid
        if (bindUuid == null) {
            // No request is sent, so the spinner has to be stopped here, because no callback will
            // do it.
            swipe_refresh_layout.isRefreshing = false
            isNoData(true)
            return
        }
        visitingInfoPresenter!!.getVisitingInfoList(bindUuid, type, screenStartTime, screenEndTime, 1, 1000)
    }

    /**
     * 刷新访问
     */
    fun updateVisitingInfo(start_time: Long, end_time: Long, text: String) {
        // If the presenter does not exist yet, the range and label are dropped, not stored for a
        // later load.
        if (visitingInfoPresenter != null) {
            screenStartTime = start_time
            screenEndTime = end_time
            tv_screen_date.text = text
            tv_screen_date.visibility = View.VISIBLE
            swipe_refresh_layout.isRefreshing = true
            getVisitingInfo()
        }
    }

    /**
     * Unlike updateVisitingInfo, this does not turn the spinner on before reloading.
     */
    private fun clearScreenTime() {
        screenStartTime = 0
        screenEndTime = 0
        tv_screen_date.visibility = View.GONE
        getVisitingInfo()
    }


    override fun onVisitingInfoListRequst(entity: VisitingListEntity) {
        swipe_refresh_layout.isRefreshing = false
        // Replaces the whole adapter list with the response body. The empty view appears only when
        // the body has no items.
        adapter.setData(entity.body)
        isNoData(entity.body.isEmpty())
    }

    /**
     * The message is ignored. The list keeps its previous contents, and only the dialog and
     * spinner are cleared.
     */
    override fun onHttpFail(msg: String?) {
        closeLoadDialog()
        swipe_refresh_layout.isRefreshing = false
    }

    companion object {
        @JvmStatic
        fun newInstance(): VisitingInfoListFrg {
            // Leaves type at 0.
            return VisitingInfoListFrg()
        }

        /** The list of visits of one status (VisitingInfoListFragment's callers). */
        @JvmStatic
        fun newInstance(status: Int): VisitingInfoListFrg {
            // type is private, but the companion can set it here before the fragment is used.
            return VisitingInfoListFrg().apply { type = status }
        }

    }

    /**
     * With the default thread mode, this runs on the thread that posts the event and reloads using
     * the current type and date range.
     */
    @Subscribe
    fun onEvent(event: UpdateVisitingInfoListEvent) {
        getVisitingInfo()
    }

    /**
     * Declared inner so rows can reach the fragment's activity, presenter and loading dialog.
     */
    inner class VisitorListAdapter : RBaseAdapter<VisitingInfoEntity>() {
        override fun onCreateRViewHolder(parent: ViewGroup?, viewType: Int): RViewHolder {
            return RViewHolder(R.layout.item_visitor_list, parent)
        }

        override fun onBindRViewHolder(holder: RViewHolder?, position: Int, viewType: Int) {
            val iv_user_avatar = holder!!.getView(R.id.iv_user_avatar) as ImageView
            val tv_user_name = holder.getView(R.id.tv_user_name)as TextView
            val tv_user_phone = holder.getView(R.id.tv_user_phone)as TextView
            val tv_user_num = holder.getView(R.id.tv_user_num)as TextView
            val tv_user_time = holder.getView(R.id.tv_user_time)as TextView
            val tv_user_del = holder.getView(R.id.tv_user_del)as TextView
            val tv_tag1 = holder.getView(R.id.tv_tag1)as TextView
            val tv_tag2 = holder.getView(R.id.tv_tag2)as TextView
            // The item is read from the adapter's mList, which setData fills.
            val entity = mList[position]
            GlideUtil.ins().displayRoundPicture(activity, entity.picUrl, iv_user_avatar)
            // Empty or null fields become blank text instead of showing "null".
            tv_user_name.text = if (TextUtils.isEmpty(entity.visitName)) "" else "${entity.visitName}"
            tv_user_phone.text = if (TextUtils.isEmpty(entity.phone)) "" else "${entity.phone}"
            // A count is wrapped in a prefix and suffix, for example "2" becomes 随行2人.
            tv_user_num.text = if (TextUtils.isEmpty(entity.accompanyCount)) "" else "随行${entity.accompanyCount}人"
            tv_tag1.text = if (TextUtils.isEmpty(entity.visitCause)) "" else "${entity.visitCause}"
            // Both times are parsed as numeric longs before formatting, and toLong throws
            // NumberFormatException for a non-numeric value.
            if(!TextUtils.isEmpty(entity.appointmentStartTime)&&!TextUtils.isEmpty(entity.appointmentEndTime)){
                tv_user_time.text = "${DateUtils.getFormatedDate(entity.appointmentStartTime.toLong(), DateUtils.formaterYMDHMS3, "")} - ${DateUtils.getFormatedDate(entity.appointmentEndTime.toLong(), DateUtils.formaterYMDHMS3, "")}"
            }else{
                tv_user_time.text = "appointmentTime"
            }

            // Maps the status code through getStatusName.
            tv_tag2.text = if (TextUtils.isEmpty(entity.status)) "" else getStatusName(entity.status)

            // The listener is set again on every bind and captures this position's entity, so a
            // recycled row deletes its current record.
            tv_user_del.setOnClickListener {
                DialogUtils.showSimpleDialog(this@VisitingInfoListFrg.context,
                    "是否删除此访客消息"
                ) {
                    // The dialog opened here is closed by onDeleteVisitRecordRequst on success or
                    // by onHttpFail on failure.
                    showLoadDialog()
                    if (visitingInfoPresenter != null) {
                        visitingInfoPresenter!!.deleteVisitRecord(entity.visitRecordId)
                    }
                }
            }


        }
        private fun getStatusName(status:String):String{
//            0：已删除
//            1：已访问
//            2：已同意
//            3：待审批
//            4: 拒绝
//            5：失效
//            6：待同意
//            7：已同意
            var statusName = ""
            // Codes outside 0 to 7 give an empty label. Codes "2" and "7" produce the same label.
            when(status){
                "0"->statusName = "已删除"
                "1"->statusName = "已访问"
                "2"->statusName = "已同意"
                "3"->statusName = "待审批"
                "4"->statusName = "拒绝"
                "5"->statusName = "失效"
                "6"->statusName = "待同意"
                "7"->statusName = "已同意"

            }
            return statusName
        }

    }


}
