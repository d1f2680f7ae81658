/*
 * Shows the open-door records of the user's current room as a list, with swipe-to-refresh and an
 * empty placeholder. createPresenter stores a PassRecordPresenter and initView builds the adapter,
 * so both must be assigned before getCurrentRecord or onGetOpenDoorRecord run. A request goes out
 * from initData, from a swipe, or from the empty view's button, and each reads the room and
 * account from UserManage. The presenter reports back through onGetOpenDoorRecord, which stops the
 * spinner, replaces the adapter data and switches between the list and the placeholder.
 */
package com.galvito.module.room.fragment

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.R
import com.galvito.module.room.adapter.OpenDoorRecordAdapter
import com.galvito.module.room.entity.Body
import com.galvito.module.room.entity.OpenDoorRecordEntity
import com.galvito.module.room.mvp.contract.IPassRecordContract
import com.galvito.module.room.mvp.presenter.PassRecordPresenter
import com.lib.common.base.BaseHttpFragment
import kotlinx.android.synthetic.main.fragment_pass_record_list.*

class OpenDoorRecordListFragment : BaseHttpFragment(), IPassRecordContract.IView {

    // Assigned only in createPresenter; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var passRecordPresenter: PassRecordPresenter
    // Created in initView and refilled on every onGetOpenDoorRecord.
    lateinit var adapter: OpenDoorRecordAdapter

    override fun createPresenter(): IBaseContract.IPresenter {
        passRecordPresenter = PassRecordPresenter(context, this)
        return passRecordPresenter
    }

    override fun initData() {
        // With no room, no request is made and the placeholder is shown at once.
        if (UserManage.getInstance().isRoomNotEmpty) {
            getCurrentRecord()
        } else {
            isNoData(true)
        }
    }

    override fun initView(view: View) {
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        adapter = OpenDoorRecordAdapter(context)
        mRecyclerView.adapter = adapter
        initEmptyView()
        initRefreshLayout()
    }

    private fun initEmptyView() {
        view_empty.findViewById<ImageView>(R.id.empty_img).setBackgroundResource(R.mipmap.bg_empty_member)
        view_empty.findViewById<TextView>(R.id.empty_text).text = "目前没有任何记录"
        view_empty.findViewById<TextView>(R.id.empty_btn).text = "刷新试试"
        // The spinner is turned on by hand because no swipe started it; onGetOpenDoorRecord turns
        // it off again.
        view_empty.findViewById<TextView>(R.id.empty_btn).setOnClickListener {
            if (UserManage.getInstance().accountTypeInfo != null) {
                swipe_refresh_layout.isRefreshing = true
                getCurrentRecord()
            }
        }
    }


    // The whole body replaces the adapter data, and an empty body switches to the placeholder
    // instead of leaving a blank list.
    override fun onGetOpenDoorRecord(entity: OpenDoorRecordEntity) {
        swipe_refresh_layout.isRefreshing = false
        adapter.setData(entity.body as MutableList<Body>)
        isNoData(entity.body.isEmpty())
    }

    private fun initRefreshLayout() {
        swipe_refresh_layout.setOnRefreshListener {
            if (UserManage.getInstance().accountTypeInfo != null) {
                getCurrentRecord()
            } else {
                // No request will follow, so the spinner must be stopped here or it keeps
                // spinning.
                swipe_refresh_layout.isRefreshing = false
            }
        }
    }

    private fun getCurrentRecord() {
        // The room info is read with !! here; an empty bindUuid or a missing room sends no request
        // and leaves any refresh spinner running.
        if (UserManage.getInstance().roomInfo != null && !TextUtils.isEmpty(UserManage.getInstance().accountTypeInfo!!.bindUuid)) {
            // Keyed by room_id; page 1 with size 1000 loads everything in one call, and no later
            // page is ever asked for.
            passRecordPresenter.getOpenDoorRecord(
                UserManage.getInstance().roomInfo!!.room_id,
                UserManage.getInstance().accountTypeInfo!!.bindUuid,
                1, 1000
            )
        }
    }

    override fun getContentViewResId(): Int {
        return R.layout.fragment_pass_record_list
    }

    // Exactly one of the placeholder and the list is visible after each call.
    private fun isNoData(isNoData: Boolean) {
        if (isNoData) {
            view_empty.visibility = View.VISIBLE
            mRecyclerView.visibility = View.GONE
        } else {
            view_empty.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
        }
    }
}
