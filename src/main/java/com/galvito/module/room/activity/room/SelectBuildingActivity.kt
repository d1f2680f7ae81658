/*
 * Lets the user pick a building unit within a community and passes that choice on to room
 * selection. The launcher supplies a RoomAuthenticationRequst and a community title. initView
 * reads them, wires up the list, pull-to-refresh and search box, and starts the first load through
 * RoomPresenter. Results arrive in onBuildUnitListRequst, which fills both the adapter and the
 * unfiltered copy that searches filter. Tapping a unit writes its codes into the request and opens
 * SelectRoomActivity; an OK result from that screen is forwarded to this screen's caller, and a
 * RoomAuthenticationRequstSuccessEvent on EventBus also closes this screen.
 */
package com.galvito.module.room.activity.room

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil
import com.galvito.module.room.R
import com.galvito.module.room.entity.BuildUnitEntity
import com.galvito.module.room.event.RoomAuthenticationRequstSuccessEvent
import com.galvito.module.room.mvp.presenter.RoomPresenter
import com.lib.common.base.RBaseAdapter
import com.lib.common.base.RViewHolder
import com.lib.common.entity.RoomAuthenticationRequst
import com.lib.common.widget.TitleBar

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_select_building_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 选择楼栋
 */
class SelectBuildingActivity : BaseRoomActivity(), TextWatcher {
    /**
     * Unfiltered copy of the last non-empty list from the presenter; every search filters this
     * copy, never the adapter's current rows.
     */
    private val mListData = mutableListOf<BuildUnitEntity>()
    private lateinit var roomPresenter: RoomPresenter
    /**
     * Detaches this activity as the search box's TextWatcher once the screen closes.
     */
    override fun finish() {
        super.finish()
        et_search.removeTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Every edit reruns the search with the upper-cased text, while matching stays case-sensitive,
     * so a name matches typed letters only where it holds them in upper case.
     */
    override fun afterTextChanged(s: Editable?) {
        val text=s.toString().toUpperCase()
        rxSearchText(text)
    }

    /**
     * Runs the filter on the io scheduler and replaces the adapter's rows with the result on the
     * main thread; onSubscribe and onError do nothing here.
     */
    private fun rxSearchText(text: String) {
        Single.create<ArrayList<BuildUnitEntity>> {
            it.onSuccess(searchText(text))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<ArrayList<BuildUnitEntity>> {
                override fun onSuccess(result: ArrayList<BuildUnitEntity>) {
                    mAdapter.setData(result)
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Keeps an entry if treeUnitName contains the text, otherwise if unitName does; a null name
     * never matches. With empty text, contains is true for any non-null name, so clearing the box
     * restores every entry that has at least one name. Example: text "2" keeps treeUnitName "12",
     * and keeps unitName "2-1" when treeUnitName is null or "A".
     */
    private fun searchText(text: String): ArrayList<BuildUnitEntity> {
        val newList: ArrayList<BuildUnitEntity> = arrayListOf()
        mListData.forEach {
            if (it.treeUnitName?.contains(text) == true) {
                newList.add(it)
            } else if (it.unitName?.contains(text) == true) {
                newList.add(it)
            }
        }
        return newList
    }


    override fun createPresenter(): IBaseContract.IPresenter {
        // roomPresenter is assigned only here, and getBuildUnitList relies on it.
        roomPresenter = RoomPresenter(this, this)
        return roomPresenter!!
    }

    override fun initData() {

    }

    companion object {
        /**
         * Intent extra keys written by launch and read back in initView.
         */
        val AUTHENTICATION_REQUST = "AUTHENTICATION_REQUST"
        val TITLE = "TITLE"
        const val REQUEST_CODE_SELECT_ROOM = 2
        @JvmStatic
        fun launch(
            activity: Activity,
            roomAuthenticationRequst: RoomAuthenticationRequst,
            title: String,
            requestCode: Int
        ) {
            val mIntent = Intent(activity, SelectBuildingActivity::class.java)
            mIntent.putExtra(AUTHENTICATION_REQUST, roomAuthenticationRequst)
            mIntent.putExtra(TITLE, title)
            // Started for a result, so the room chosen further on can come back through the
            // caller's onActivityResult.
            activity.startActivityForResult(mIntent, requestCode)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_building_new
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.d43426))
        val titleBar = findViewById<TitleBar>(R.id.mTitleBar)
        titleBar.initTitleBar(this, "选择楼栋单元")
        // This one request object is mutated on each item click and reused by every reload.
        val roomAuthenticationRequst =
            intent.getSerializableExtra(AUTHENTICATION_REQUST) as RoomAuthenticationRequst
        val title = intent.getStringExtra(TITLE)
        mAdapter = BuildingAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : RBaseAdapter.OnItemClickListener {
            override fun onItemClick(
                parent: RecyclerView.Adapter<RViewHolder>?,
                holder: RViewHolder?,
                view: View?,
                position: Int
            ) {
                // Reads from the adapter's data, which may be a filtered search result, so
                // position refers to the visible rows, not to mListData.
                val item = mAdapter.data[position] as BuildUnitEntity
                roomAuthenticationRequst.unitCode = item.unitCode
                roomAuthenticationRequst.buildCode = item.buildCode
                roomAuthenticationRequst.unitName = item.treeUnitName
                // The title passed on is the community name, a space, then treeUnitName, or
                // unitName when treeUnitName is empty; community "X" with empty treeUnitName and
                // unitName "3" gives "X 3".
                SelectRoomActivity.launch(
                    this@SelectBuildingActivity,
                    roomAuthenticationRequst,
                    "${tv_community_name.text} ${if (TextUtils.isEmpty(item.treeUnitName)) item.unitName else item.treeUnitName}",
                    REQUEST_CODE_SELECT_ROOM
                )
            }

        })
        // Posting defers the spinner and the first load until the layout is attached, so the
        // refresh indicator becomes visible.
        swipe_refresh_layout.post(object : Runnable {
            override fun run() {
                swipe_refresh_layout.isRefreshing = true
                getBuildUnitList(roomAuthenticationRequst)
            }
        })
        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getBuildUnitList(roomAuthenticationRequst)
            }

        })
        // title may be null from the intent; empty text is shown instead.
        tv_community_name.text = if (!TextUtils.isEmpty(title)) title else ""
        et_search.addTextChangedListener(this)
    }

    /**
     * Loads only when communityCode is non-empty, passing the fixed arguments 1 and 1000;
     * otherwise stops the spinner and shows a missing-community toast.
     */
    private fun getBuildUnitList(roomAuthenticationRequst: RoomAuthenticationRequst) {
        if (!TextUtils.isEmpty(roomAuthenticationRequst.communityCode)) {
            roomPresenter.getBuildUnitList(roomAuthenticationRequst.communityCode!!, 1, 1000)
        } else {
            swipe_refresh_layout.isRefreshing = false
            showToast("缺少社区ID")
        }
    }

    private lateinit var mAdapter: BuildingAdapter
    /**
     * An empty response clears the visible rows but leaves mListData as it was, so a later search
     * still filters the previous list.
     */
    override fun onBuildUnitListRequst(entitys: List<BuildUnitEntity>) {
        swipe_refresh_layout.isRefreshing = false
        mAdapter.setData(entitys)
        if (entitys.isEmpty()) {
            showToast(getString(R.string.not_data))
        }else{
            mListData.clear()
            mListData.addAll(entitys)
        }
    }

    /**
     * Only stops the spinner; msg is not shown and the list keeps its rows.
     */
    override fun onHttpFail(msg: String?) {
        swipe_refresh_layout.isRefreshing = false
    }

    /**
     * Each row shows treeUnitName, falling back to unitName when it is empty.
     */
    class BuildingAdapter : RBaseAdapter<BuildUnitEntity>() {
        override fun onCreateRViewHolder(parent: ViewGroup?, viewType: Int): RViewHolder {
            return RViewHolder(R.layout.item_city_content, parent)
        }

        override fun onBindRViewHolder(holder: RViewHolder?, position: Int, viewType: Int) {
            val item = mList[position]
            holder?.setText(
                R.id.tv_content,
                if (TextUtils.isEmpty(item.treeUnitName)) item.unitName else item.treeUnitName
            )
        }

    }

    /**
     * Only an OK result with data for REQUEST_CODE_SELECT_ROOM is forwarded unchanged to this
     * screen's caller before closing; a cancel leaves the user here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_SELECT_ROOM) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }
    /**
     * Registers with EventBus once; the isRegistered guard avoids EventBus's
     * duplicate-registration error.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Closes this screen without setting a result when the authentication success event is posted.
     */
    @Subscribe
    fun onEvent(event: RoomAuthenticationRequstSuccessEvent) {
        this.finish()
    }
}
