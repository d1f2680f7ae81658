/*
 * Shows the pass records of the user's community as a date-grouped list, with swipe-to-refresh and
 * an empty placeholder. getCurrentRecord sends the community code and bindUuid to
 * PassRecordPresenter. The result comes back through onCurrentRecordRequst, where processingData
 * turns the flat records into title rows, each followed by that day's records, before they reach
 * the adapter. The presenter and adapter are lateinit fields assigned in createPresenter and
 * initView, so both must run before any request or callback. onGetOpenDoorRecord belongs to the
 * shared view contract and is left empty because this fragment never asks for open-door records.
 */
package com.galvito.module.room.fragment

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.room.R
import com.galvito.module.room.adapter.CurrentRecordAdapter
import com.galvito.module.room.entity.CurrentRecordEntity
import com.galvito.module.room.entity.CurrentRecordLiseEntity
import com.galvito.module.room.entity.OpenDoorRecordEntity
import com.galvito.module.room.mvp.contract.IPassRecordContract
import com.galvito.module.room.mvp.presenter.PassRecordPresenter
import com.lib.common.base.BaseHttpFragment
import kotlinx.android.synthetic.main.fragment_pass_record_list.*

class PassRecordListFragment : BaseHttpFragment(), IPassRecordContract.IView {
    // Assigned only in createPresenter; any request before that throws
    // UninitializedPropertyAccessException.
    lateinit var passRecordPresenter: PassRecordPresenter
    // Created in initView; it receives the grouped list, title rows included.
    lateinit var adapter: CurrentRecordAdapter

    override fun createPresenter(): IBaseContract.IPresenter {
        passRecordPresenter = PassRecordPresenter(context, this)
        return passRecordPresenter
    }

    override fun initData() {
        // With no room, the placeholder is shown without sending a request.
        if (UserManage.getInstance().isRoomNotEmpty) {
            getCurrentRecord()
        } else {
            isNoData(true)
        }
    }

    override fun initView(view: View) {
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        adapter =
            CurrentRecordAdapter(context)
        mRecyclerView.adapter = adapter
        initEmptyView()
        initRefreshLayout()
    }

    private fun initEmptyView() {
        view_empty.findViewById<ImageView>(R.id.empty_img).setBackgroundResource(R.mipmap.bg_empty_member)
        view_empty.findViewById<TextView>(R.id.empty_text).text = "目前没有任何通行记录"
        view_empty.findViewById<TextView>(R.id.empty_btn).text = "刷新试试"
        view_empty.findViewById<TextView>(R.id.empty_btn).setOnClickListener {
            if (UserManage.getInstance().accountTypeInfo != null) {
                // Started by hand because no swipe gesture is involved; the result callback stops
                // it.
                swipe_refresh_layout.isRefreshing = true
                getCurrentRecord()
            }
        }
    }

    override fun onCurrentRecordRequst(entity: CurrentRecordLiseEntity) {
        swipe_refresh_layout.isRefreshing = false
        // The placeholder is chosen from the raw body, and a non-empty body always produces at
        // least one title row, so the two stay in step.
        adapter.setData(processingData(entity.body) as MutableList<CurrentRecordEntity>)
        isNoData(entity.body.isEmpty())
    }

    // Left empty: this fragment only requests current records.
    override fun onGetOpenDoorRecord(entity: OpenDoorRecordEntity) {

    }

    // Groups the records by day: a title entry (viewType 1) for each date, followed by that date's records
    private fun processingData(entitys: List<CurrentRecordEntity>?
    ): List<CurrentRecordEntity> {
        val newEntitys = mutableListOf<CurrentRecordEntity>()
        // Distinct day strings in first-seen order, so the groups follow the order in which each
        // day first shows up in the response.
        val dates = mutableListOf<String>()
        if (!entitys.isNullOrEmpty()) {
            for (entity in entitys) {
                // Example: records r1 on day A, r2 on day B, r3 on day A give dates [A, B] and the
                // output [title A, r1, r3, title B, r2].
                val date = DateUtils.getDescriptiveData(entity.passTime, 1)
                if (!dates.contains(date)) {
                    dates.add(date)
                }
            }
        }
        if (dates.isNotEmpty()) {
            for (date in dates) {
                val titleEntity = CurrentRecordEntity()
                titleEntity.title = date
                titleEntity.viewType = 1
                newEntitys.add(titleEntity)

                // entitys is non-null here because dates is only filled from a non-empty input.
                // The input is rescanned once per date, so each record falls under the single
                // title whose string it matches.
                for (entity in entitys!!) {
                    val d = DateUtils.getDescriptiveData(entity.passTime, 1)
                    if (date == d) {
                        newEntitys.add(entity)
                    }
                }
            }
        }
        return newEntitys
    }

    private fun initRefreshLayout() {
        swipe_refresh_layout.setOnRefreshListener {
            if (UserManage.getInstance().accountTypeInfo != null) {
                getCurrentRecord()
            } else {
                swipe_refresh_layout.isRefreshing = false
            }
        }
    }

    private fun getCurrentRecord() {
        // Three outcomes: no account means the placeholder; an account without bindUuid or room
        // means the spinner stops and a prompt appears; otherwise a request is sent.
        if (UserManage.getInstance().accountTypeInfo != null) {
            if (!TextUtils.isEmpty(UserManage.getInstance().accountTypeInfo!!.bindUuid)
                && UserManage.getInstance().roomInfo != null
            ) {
                // Keyed by community_code rather than room_id; page 1 with size 1000 fetches all
                // in one call.
                passRecordPresenter.getCurrentRecord(
                    UserManage.getInstance().roomInfo!!.community_code,
                    UserManage.getInstance().accountTypeInfo!!.bindUuid,
                    0,
                    0,
                    1,
                    1000
                )
            } else {
                // Stops a spinner that may have been started by a swipe or by the empty-view
                // button, since no callback will follow.
                swipe_refresh_layout.isRefreshing = false
                showToast("请先选择社区")
            }
        } else {
            isNoData(true)
        }
    }

    override fun getContentViewResId(): Int {
        return R.layout.fragment_pass_record_list
    }

    private fun isNoData(isNoData: Boolean) {
        // Exactly one of the placeholder and the list is visible after each call.
        if (isNoData) {
            view_empty.visibility = View.VISIBLE
            mRecyclerView.visibility = View.GONE
        } else {
            view_empty.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
        }
    }
}
