/*
 * Lets the user pick a room from a pull-to-refresh list and announces the choice over EventBus as
 * a SelectCommunityEvent. Loading is a chain through HomePresenter: account types are fetched and
 * cached first, and only their callback asks for the room list, whose callback fills the adapter.
 * Tapping a room copies the matching cached account type into UserManage, posts the event and
 * finishes, while back also posts an event for the first or selected room.
 */
package com.galvito.module.room.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.DoorInfo
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.R
import com.galvito.module.room.activity.room.BindHousAct
import com.galvito.module.room.adapter.RoomListAdapter
import com.galvito.module.room.entity.MsgNnreadNum
import com.galvito.module.room.event.SelectCommunityEvent
import com.galvito.module.room.mvp.contract.IHomeContract
import com.galvito.module.room.mvp.presenter.HomePresenter
import com.lib.common.base.BaseHttpActivity

import kotlinx.android.synthetic.main.activity_select_room.*

import org.greenrobot.eventbus.EventBus

class SelectRoomyActivity : BaseHttpActivity(), IHomeContract.IView {

    /**
     * Account types from the latest onAccountTypesRequst, replaced whole on each refresh and
     * searched by the item click to match a room's account_type.
     */
    private val mAccountTypes = ArrayList<AccountTypeEvent>()
    private lateinit var adapter: RoomListAdapter
    private lateinit var homePresenter: HomePresenter

    override fun createPresenter(): IBaseContract.IPresenter {
        // Kept in a field as well as returned so getRoomInfos and the callbacks can issue requests
        // on it.
        homePresenter = HomePresenter(this, this)
        return homePresenter
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_room
    }

    override fun initView() {

        mTitleBar.initTitleBar(this, "切换房屋")
        mTitleBar.addRightTextView("认证社区",
                View.OnClickListener { BindHousAct.launch(this) })

        adapter = RoomListAdapter(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : OnChildItemClickListener {
            override fun onChildItemClick(childPosition: Int, view: View?) {
                val entity = adapter.items[childPosition] as RoomInfoEntity
                // If no cached type matches, UserManage keeps its earlier account type, but the
                // event is still posted.
                for (accountType in mAccountTypes) {
                    if (entity.account_type == accountType.accountType) {
                        UserManage.getInstance().accountTypeInfo = accountType
                        break
                    }
                }
                EventBus.getDefault().post(SelectCommunityEvent(entity))

                finish()
            }
        })

        swipe_refresh_layout.setOnRefreshListener { getRoomInfos() }
        // Posting defers the first load until the view has been laid out, so the spinner shows
        // while the chain starts.
        swipe_refresh_layout.post {
            swipe_refresh_layout.isRefreshing = true
            getRoomInfos()
        }
        btn_auth_community.setOnClickListener({ BindHousAct.launch(this) })
    }

    private fun getRoomInfos() {

        // Without a stored account type that has a bindUuid nothing is requested, so the spinner
        // is stopped here because no callback will arrive to stop it.
        if (UserManage.getInstance().accountTypeInfo == null
                || TextUtils.isEmpty(UserManage.getInstance().accountTypeInfo?.bindUuid)) {
            swipe_refresh_layout.isRefreshing = false
            showToast("请先选择身份，如无身份请先认证社区")

        } else {
            homePresenter.getAccountTypes()
        }

    }

    override fun onAccountTypesRequst(entitys: List<AccountTypeEvent>) {

        mAccountTypes.clear()
        mAccountTypes.addAll(entitys)

        // The room list is requested only after account types arrive, so mAccountTypes is filled
        // before any row can be tapped.
        homePresenter.getRoomInfos("1")
    }

    override fun onRoomInfosRequst(entitys: List<RoomInfoEntity>) {
        swipe_refresh_layout.isRefreshing = false
        //过滤认证中的社区
        val temp = ArrayList<RoomInfoEntity>()
        for (entity in entitys) {
            // Rows with auth_type 0 are dropped; auth types [1, 0, 2] leave two rows. Removal goes
            // through a second list because removing inside the for loop would break iteration.
            if (entity.auth_type == 0) {        //认证中
                temp.add(entity)
            }
        }
        (entitys as MutableList).removeAll(temp)
        adapter.setData(entitys)
        adapter.checkSelectedState()
    }

    override fun onHttpFail(msg: String?) {
        // Stops the spinner when any request in the chain fails.
        swipe_refresh_layout.isRefreshing = false
    }

    companion object {
        @JvmField
        val ROOM_LIST = "ROOM_LIST"

        @JvmStatic
        fun launch(context: Context) {
            val mIntent = Intent(context, SelectRoomyActivity::class.java)
            context.startActivity(mIntent)
        }
    }

    override fun onDoorListResult(result: ArrayList<DoorInfo>?) {
        super.onDoorListResult(result)
    }

    override fun onGetMsgNnreadNumRequst(entity: MsgNnreadNum) {
        super.onGetMsgNnreadNumRequst(entity)
    }

    override fun onBackPressed() {


        // With no room stored in UserManage yet, back posts the first listed room; an empty list
        // falls through to the selected-item check below.
        if (UserManage.getInstance().roomInfo == null) {

            if (!adapter.items.isEmpty()) {
                EventBus.getDefault().post(SelectCommunityEvent(adapter.items[0]))
                super.onBackPressed()
                return
            }
        }

        // Otherwise the adapter's selected room, if any, is posted before the activity closes.
        adapter.getSelectItem()?.let {
            EventBus.getDefault().post(SelectCommunityEvent(it))
        }
        super.onBackPressed()

    }
}
