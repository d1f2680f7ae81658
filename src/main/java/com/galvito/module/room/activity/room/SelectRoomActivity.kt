/*
 * Lets the user pick a house door from a list and hands the choice back to the caller through the
 * activity result. It is started by launch with a partly filled RoomAuthenticationRequst, loads
 * doors through RoomPresenter and receives them in onHouseDoorListRequst. A search box filters a
 * cached copy of the last non-empty list on an IO thread, and the filtered list is posted back to
 * the adapter on the main thread. Tapping a row copies that door's codes into the same request
 * object, returns it and finishes. An EventBus subscription also closes the screen when the
 * authentication request succeeds.
 */
package com.galvito.module.room.activity.room

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ViewGroup

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil
import com.galvito.module.room.R
import com.galvito.module.room.entity.HouseDoorEntity
import com.galvito.module.room.event.RoomAuthenticationRequstSuccessEvent
import com.galvito.module.room.mvp.presenter.RoomPresenter
import com.lib.common.base.RBaseAdapter
import com.lib.common.base.RViewHolder
import com.lib.common.entity.RoomAuthenticationRequst

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_select_building_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 选择房屋号
 */
class SelectRoomActivity : BaseRoomActivity(), TextWatcher {

    private lateinit var mAdapter: RoomAdapter
    private lateinit var roomPresenter: RoomPresenter

    /**
     * Full list from the last non-empty load, used as the source for every search; the adapter may
     * show a filtered subset of it.
     */
    private var mListData: MutableList<HouseDoorEntity> = ArrayList()


    /**
     * Also keeps the presenter in roomPresenter, which getHouseDoorList uses, so this must run
     * before any load.
     */
    override fun createPresenter(): IBaseContract.IPresenter {
        roomPresenter = RoomPresenter(this, this)
        return roomPresenter
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_building_new
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.d43426))
        mTitleBar.initTitleBar(this, "选择房屋号")
        // The cast is to a non-null type, so a missing extra throws; start this screen through
        // launch.
        val roomAuthenticationRequst: RoomAuthenticationRequst = intent.getSerializableExtra(AUTHENTICATION_REQUST) as RoomAuthenticationRequst
        val title: String? = intent.getStringExtra(TITLE)
        // A null or empty title shows as an empty community name.
        tv_community_name.text = if (!TextUtils.isEmpty(title)) title else ""
        mAdapter = RoomAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        // Fills houseCode, doorCode, ownerId and doorName on the request passed in, then returns
        // it under "dataResult" with RESULT_OK.
        mAdapter.setOnItemClickListener { parent, holder, view, position ->
            val item = mAdapter.data[position]
            roomAuthenticationRequst.houseCode = item.houseCode
            roomAuthenticationRequst.doorCode = item.doorCode
            roomAuthenticationRequst.ownerId = item.ownerId
            roomAuthenticationRequst.doorName = item.doorName
            val intent = Intent()
            intent.putExtra("dataResult", roomAuthenticationRequst)
            // For example, community "Garden" and door "1-101" give the title "Garden 1-101".
            intent.putExtra("title", tv_community_name.text.toString() + " " + item.doorName)
            this@SelectRoomActivity.setResult(RESULT_OK, intent)
            finish()

        }

        // Posted so the refresh spinner is shown after the layout is ready, then the first load
        // starts.
        swipe_refresh_layout.post {
            swipe_refresh_layout.isRefreshing = true
            getHouseDoorList(roomAuthenticationRequst)
        }

        // A pull to refresh repeats the load with the same request object.
        swipe_refresh_layout.setOnRefreshListener {
            getHouseDoorList(roomAuthenticationRequst)
        }
        et_search.addTextChangedListener(this)
    }

    /**
     * The keyword is upper-cased before filtering, and the match in searchText is case-sensitive.
     */
    override fun afterTextChanged(s: Editable?) {
        var s = s.toString()
        s = s.toUpperCase()
        val finalS = s
        rxSearchText(finalS)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Each keystroke starts a new Single and none of them is disposed. Results replace the adapter
     * data in the order they arrive.
     */
    private fun rxSearchText(keyWord: String) {
        Single.create(object : SingleOnSubscribe<ArrayList<HouseDoorEntity>> {
            @Throws(Exception::class)
            override fun subscribe(it: SingleEmitter<ArrayList<HouseDoorEntity>>) {
                //数据过滤处理
                it.onSuccess(searchText(keyWord))
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<ArrayList<HouseDoorEntity>> {
            override fun onSuccess(result: ArrayList<HouseDoorEntity>) {
                mAdapter.setData(result)
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    /**
     * With an empty keyword, contains is always true, so clearing the box brings back the whole
     * cached list.
     */
    private fun searchText(keyWord: String): ArrayList<HouseDoorEntity> {
        val newList = ArrayList<HouseDoorEntity>()
        //普通遍历搜索
        for (info: HouseDoorEntity in mListData) {
            if (info.doorName.contains(keyWord)) {
                newList.add(info)
            }
        }
        return newList
    }

    private fun getHouseDoorList(requst: RoomAuthenticationRequst) {
        // The load is skipped only when both unitCode and buildCode are empty. The spinner is
        // stopped so it does not keep spinning.
        if (TextUtils.isEmpty(requst.unitCode) && TextUtils.isEmpty(requst.buildCode)) {
            swipe_refresh_layout.isRefreshing = false
            showToast("缺少楼栋ID")
            return
        }
        roomPresenter.getHouseDoorList(requst.buildCode, requst.unitCode, 1, 1000)
    }

    /**
     * The adapter always shows the response. The search cache is replaced only when the response
     * is non-empty, so an empty reply leaves the earlier list searchable.
     */
    override fun onHouseDoorListRequst(entitys: List<HouseDoorEntity>) {
        swipe_refresh_layout.isRefreshing = false
        mAdapter.setData(entitys)
        if(entitys.isEmpty()){
            showToast(getString(R.string.not_data))
        }else{
            mListData.clear()
            mListData.addAll(entitys)
        }
    }


    /**
     * On failure, only the spinner is stopped, and the current list stays on screen.
     */
    override fun onHttpFail(msg: String?) {
        swipe_refresh_layout.isRefreshing = false
    }

    /**
     * Binds each door's doorName into the text view of a row.
     */
    class RoomAdapter : RBaseAdapter<HouseDoorEntity>() {
        override fun onCreateRViewHolder(parent: ViewGroup, viewType: Int): RViewHolder {
            return RViewHolder(R.layout.item_city_content, parent)
        }

        override fun onBindRViewHolder(holder: RViewHolder?, position: Int, viewType: Int) {
            val item = mList[position]
            holder?.setText(R.id.tv_content, item.doorName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isRegistered checks keep register and unregister from being called twice for this
        // instance.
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
     * Closes this picker when a RoomAuthenticationRequstSuccessEvent is posted.
     */
    @Subscribe
    fun onEvent(event: RoomAuthenticationRequstSuccessEvent) {
        finish();
    }

    companion object {
        val AUTHENTICATION_REQUST = "AUTHENTICATION_REQUST"
        val TITLE = "TITLE"

        /**
         * Puts the request and the title into the extras that initView reads, and expects a result
         * for requestCode.
         */
        @JvmStatic
        fun launch(activity: Activity, roomAuthenticationRequst: RoomAuthenticationRequst, title: String, requestCode: Int) {
            val mIntent = Intent(activity, SelectRoomActivity::class.java)
            mIntent.putExtra(AUTHENTICATION_REQUST, roomAuthenticationRequst)
            mIntent.putExtra(TITLE, title)
            activity.startActivityForResult(mIntent, requestCode)
        }
    }

    /**
     * Detaches the search watcher once the activity is finishing.
     */
    override fun finish() {
        super.finish()
        et_search.removeTextChangedListener(this)
    }
}
