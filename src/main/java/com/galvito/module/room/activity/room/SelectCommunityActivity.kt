/*
 * Lets the user pick an entry from a list of CommunityEntity items, filtered either by a typed
 * keyword or by the current city, and returns the choice to the caller. In initView, the city
 * comes from the launch extra or from a presenter request; onCityListByCommunity stores it and
 * starts the first query. Search edits, the IME search key, pull-to-refresh and a city picked in
 * SelectCityAct all go through queryCommunityList. Results arrive in onCommunityListRequst. The
 * activity closes either after an item tap, which sets the result first, or when a
 * RoomAuthenticationRequstSuccessEvent arrives on EventBus while registered between onCreate and
 * onDestroy.
 */
package com.galvito.module.room.activity.room

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil
import com.galvito.module.room.R
import com.galvito.module.room.entity.CityListByCommunityEntity
import com.galvito.module.room.entity.CommunityEntity
import com.galvito.module.room.event.RoomAuthenticationRequstSuccessEvent
import com.galvito.module.room.mvp.presenter.RoomPresenter
import com.lib.common.base.RBaseAdapter
import com.lib.common.base.RViewHolder
import com.lib.common.entity.RoomAuthenticationRequst

import kotlinx.android.synthetic.main.activity_select_community.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Route(path = "/room/SelectCommunityActivity")
class SelectCommunityActivity : BaseRoomActivity() {


    companion object {

        val REQUEST_CODE_SELECT_CITY = 0

        val EXTRA_CITY = "EXTRA_CITY"

        @JvmStatic
        fun launch(activity: Activity, city: CityListByCommunityEntity?, requestCode: Int) {
            val mIntent = Intent(activity, SelectCommunityActivity::class.java)
            if (city != null) {
                mIntent.putExtra(EXTRA_CITY, city)
            }
            activity.startActivityForResult(mIntent, requestCode)
        }
    }

    /**
     * Stays null until a city arrives from the launch extra, the presenter or the city picker.
     * While it is null and the search box is empty, queryCommunityList sends nothing.
     */
    private var cityEntity: CityListByCommunityEntity? = null

    private lateinit var mAdapter: CommunityAdapter

    /**
     * One instance is reused, and each tap overwrites only the five fields copied below. Any other
     * fields keep whatever the constructor gave them.
     */
    private var roomAuthenticationRequst: RoomAuthenticationRequst = RoomAuthenticationRequst()

    private lateinit var roomPresenter: RoomPresenter

    /**
     * Keeps the presenter in roomPresenter because initView and queryCommunityList call it
     * directly, so this must have run before them.
     */
    override fun createPresenter(): IBaseContract.IPresenter {
        this.roomPresenter = RoomPresenter(this, this)
        return this.roomPresenter
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_community
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.d43426))
        mTitleBar.initTitleBar(this, "选择小区")

        mAdapter = CommunityAdapter()

        mAdapter.onItemClickListener = object : RBaseAdapter.OnItemClickListener {

            override fun onItemClick(
                parent: RecyclerView.Adapter<RViewHolder>,
                holder: RViewHolder?,
                view: View?,
                position: Int
            ) {
                val item = mAdapter.data[position]

                roomAuthenticationRequst.companyCode = item.companyCode
                roomAuthenticationRequst.communityCode = item.communityCode
                roomAuthenticationRequst.communityName = item.communityName
                roomAuthenticationRequst.isApprove = item.isApprove
                roomAuthenticationRequst.checkOCR = item.checkOCR
                val intent = Intent()
                // The caller must read the keys "dataResult" and "cityEntity". cityEntity may be
                // null if no city was ever set.
                intent.putExtra("dataResult", roomAuthenticationRequst)
                intent.putExtra("cityEntity", cityEntity)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter

        // A passed-in city is wrapped in a one-item list so it takes the same path as the
        // presenter's city result, and the city request is skipped.
        val extra = intent.getSerializableExtra(EXTRA_CITY)
        if (extra != null) {
            onCityListByCommunity(mutableListOf(extra as CityListByCommunityEntity))
        } else {
            roomPresenter.getCityListByCommunity(1, 1000)
        }
        swipe_refresh_layout.setOnRefreshListener { queryCommunityList() }

        et_search.addTextChangedListener(object :TextWatcher{

            // Every edit queries, including clearing the box. isAutoSearch is raised after the
            // call, so a later empty result caused by typing shows no toast.
            override fun afterTextChanged(s: Editable?) {
                queryCommunityList()

                isAutoSearch = true

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })

        // Only the search action with non-empty text queries, and it clears isAutoSearch so an
        // empty result shows the toast. Returning false leaves the key's default handling in
        // place.
        et_search.setOnEditorActionListener { v, actionId, event ->

            when (actionId){
                EditorInfo.IME_ACTION_SEARCH -> {

                    if (!TextUtils.isEmpty(et_search.text)){

                        isAutoSearch = false

                        queryCommunityList()

                    }

                }

            }

            return@setOnEditorActionListener false
        }

    }

    var isAutoSearch = false

    /**
     * Search text takes precedence over the city: with text "abc" the call is ("", "abc", 1, 1000)
     * even if a city is set. With no text, the city's city field is sent with an empty keyword.
     * With neither, only the refresh spinner is stopped.
     */
    private fun queryCommunityList() {
        if (TextUtils.isEmpty(et_search.text) && cityEntity == null) {
            swipe_refresh_layout.isRefreshing = false
            return
        }
        if (!TextUtils.isEmpty(et_search.text)) {
            roomPresenter.queryCommunityList("", et_search.text.toString(), 1, 1000)
        } else {
            roomPresenter.queryCommunityList(cityEntity?.city ?: "", "", 1, 1000)
        }
    }

    fun onClick(view: View) {
        // The picked city comes back in onActivityResult under REQUEST_CODE_SELECT_CITY.
        SelectCityAct.launch(this, ArrayList(), REQUEST_CODE_SELECT_CITY)
    }

    override fun onCommunityListRequst(entity: List<CommunityEntity>) {
        swipe_refresh_layout.isRefreshing = false
        // The whole list is replaced rather than appended, since every query asks for page 1 with
        // size 1000.
        mAdapter.data = entity

        if (entity.isEmpty() && !isAutoSearch){

            showToast(getString(R.string.not_data))

        }
    }


    /**
     * Only the first city is used. An empty list leaves cityEntity unchanged and starts no query.
     */
    override fun onCityListByCommunity(entity: List<CityListByCommunityEntity>) {
        if (entity.isNotEmpty()) {
            cityEntity = entity[0]

            tv_city_name.text = cityEntity?.cityName
            // Posting defers showing the spinner and querying until the refresh layout processes
            // its queue.
            swipe_refresh_layout.post {
                swipe_refresh_layout.isRefreshing = true
                queryCommunityList()
            }

        }
    }

    override fun onHttpFail(msg:String){
        // The current list is kept, and only the spinner is stopped.
        swipe_refresh_layout.isRefreshing = false
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_SELECT_CITY) {
                val extra = data.getSerializableExtra("cityEntity")
                if (extra != null) {
                    cityEntity = extra as CityListByCommunityEntity?
                    tv_city_name.text = cityEntity?.cityName

                    // setText("") fires the TextWatcher, which already queries by the new city and
                    // sets isAutoSearch to true. The next lines reset it to false and query again,
                    // so an empty result here shows the toast.
                    et_search.setText("")

                    isAutoSearch = false

                    queryCommunityList()
                }
            }
        }
    }

    class CommunityAdapter : RBaseAdapter<CommunityEntity>() {

        override fun onCreateRViewHolder(parent: ViewGroup?, viewType: Int): RViewHolder {
            // Each row uses item_city_content and shows only communityName.
            return RViewHolder(R.layout.item_city_content, parent)
        }

        override fun onBindRViewHolder(holder: RViewHolder?, position: Int, viewType: Int) {
            val entity = mList.get(position)
            holder?.setText(R.id.tv_content, entity.communityName)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check avoids registering twice if the same instance goes through onCreate again.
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

    //房屋认证申请成功后关闭页面
    @Subscribe
    fun onEvent(event: RoomAuthenticationRequstSuccessEvent) {
        // No setResult is called here, so the caller sees RESULT_CANCELED unless an item tap
        // already set a result.
        finish()
    }

}
