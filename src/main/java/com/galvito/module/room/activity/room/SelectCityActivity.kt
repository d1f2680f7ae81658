/*
 * Shows a list of cities for the user to pick from and returns the pick to the caller. The caller
 * may pass a list through the intent: a non-empty one is shown directly, otherwise the list is
 * fetched through RoomPresenter, as it is on every pull-to-refresh. Replies arrive in
 * onCityListByCommunity or onHttpFail, and both stop the spinner. Tapping a city finishes with
 * RESULT_OK and that entity under the "cityEntity" extra.
 */
package com.galvito.module.room.activity.room

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.R
import com.galvito.module.room.adapter.SelectCityAdapter
import com.galvito.module.room.entity.CityListByCommunityEntity
import com.galvito.module.room.mvp.presenter.RoomPresenter

import kotlinx.android.synthetic.main.activity_select_city.*

/**
 * 选择城市
 */
@Deprecated("SelectCityAct")
class SelectCityActivity : BaseRoomActivity() {
    override fun createPresenter(): IBaseContract.IPresenter {
        roomPresenter = RoomPresenter(this, this)
        return roomPresenter!!
    }

    override fun initData() {
    }

    companion object {
        val CITY_LIST = "CITY_LIST"
        @JvmStatic
        fun launch(activity: Activity, cityList: ArrayList<CityListByCommunityEntity>, requestCode: Int) {
            val mIntent = Intent(activity, SelectCityActivity::class.java)
            mIntent.putExtra(CITY_LIST, cityList)
            activity.startActivityForResult(mIntent, requestCode)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_city
    }

    override fun initView() {
        setStatusBarColorAndBarLightMode()
        tv_tielt.text = "选择城市"
        // A passed list that already holds cities saves a network request.
        val cityList = intent.getSerializableExtra(CITY_LIST) as MutableList<CityListByCommunityEntity>
        adapter = SelectCityAdapter(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        // childPosition indexes adapter.items, which holds whichever list was last set, passed in
        // or fetched.
        adapter.setOnItemClickListener(object : OnChildItemClickListener {
            override fun onChildItemClick(childPosition: Int, childView: View?) {
                val intent = Intent()
                intent.putExtra("cityEntity", adapter.items[childPosition])
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        btn_back.setOnClickListener {
            finish()
        }
        // Refresh always fetches from the presenter with the fixed arguments 1 and 1000, replacing
        // any passed-in list.
        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                roomPresenter!!.getCityListByCommunity(1, 1000)
            }
        })
        if (cityList != null && !cityList.isEmpty()) {
            adapter.setData(cityList)
        } else {
            // Posting defers the spinner and the first fetch until the layout is attached.
            swipe_refresh_layout.post(object : Runnable {
                override fun run() {
                    swipe_refresh_layout.isRefreshing = true
                    roomPresenter!!.getCityListByCommunity(1, 1000)
                }

            })
        }
    }

    lateinit var adapter: SelectCityAdapter
    lateinit var roomPresenter: RoomPresenter
    // The adapter receives the list even when it is empty, clearing the old rows, and a no-data
    // toast follows.
    override fun onCityListByCommunity(entity: List<CityListByCommunityEntity>) {
        swipe_refresh_layout.isRefreshing = false
        adapter.setData(entity)
        if (entity.isEmpty()) {
            showToast(getString(R.string.not_data))
        }
    }

    // Only the spinner is stopped; the list keeps whatever it showed.
    override fun onHttpFail(msg: String?) {
        swipe_refresh_layout.isRefreshing = false
    }
}
