/*
 * Lets the user pick a city from a list grouped by the first letter of its pinyin spelling, and
 * returns the chosen entity to the caller as the "cityEntity" extra with RESULT_OK. The cities
 * come from the launching intent, or from the presenter through onCityListByCommunity when that
 * list is empty. Both paths go through rxConvertData, which builds sorted CityData off the main
 * thread, keeps the flat list in mListData and gives the adapter a copy with title rows inserted.
 * Search text filters mListData and regroups the matches. The side letter bar and the recycler
 * view keep each other's current letter in sync, and a location lookup fills tv_location, which
 * picks the matching city when tapped.
 */
package com.galvito.module.room.activity.room

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.aspcore.PermissionAspect
import com.galvito.module.room.R
import com.galvito.module.room.entity.CityListByCommunityEntity
import com.galvito.module.room.mvp.presenter.RoomPresenter
import com.lib.common.base.RBaseAdapter
import com.lib.common.base.RViewHolder
import com.lib.common.utils.AndroidLocationManager
import com.lib.common.utils.PingYinUtils
import com.lib.common.widget.SlideBar
import com.lib.common.widget.SlideRecyclerView
import com.socks.library.KLog

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.act_select_city.*

class SelectCityAct : BaseRoomActivity(), TextWatcher {

    lateinit var roomPresenter: RoomPresenter
    private var manager: AndroidLocationManager? = null
    // Sorted city rows without title rows, replaced by each convertData run. Search and the
    // location tap both scan it, so both find nothing until the first conversion finishes.
    private var mListData: ArrayList<CityAdapter.CityData> = ArrayList()
    lateinit var mAdapter: CityAdapter

    override fun afterTextChanged(s: Editable?) {
        // Uppercased because convertData stores py and pinyin in uppercase; uppercasing leaves
        // Chinese characters unchanged, so matching by name still works.
        val text = s.toString().toUpperCase()
        rxSearchText(text)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    // Filtering runs on an io thread and the adapter is updated on the main thread, so typing
    // never blocks on scanning the list.
    private fun rxSearchText(text: String) {
        Single.create<ArrayList<CityAdapter.CityData>> {
            it.onSuccess(searchText(text))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<ArrayList<CityAdapter.CityData>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(t: ArrayList<CityAdapter.CityData>) {

                        mAdapter.setData(t)
                    }

                    override fun onError(e: Throwable) {

                    }

                })
    }

    // An entry matches if its name, initials or full pinyin contains the text. An empty string is
    // contained in every string, so clearing the box brings back the full list.
    private fun searchText(text: String): ArrayList<CityAdapter.CityData> {

        val newList = ArrayList<CityAdapter.CityData>()
        for (info in mListData) {
            if (info.entity?.cityName?.contains(text) == true ||
                    info.py.contains(text) ||
                    info.pinyin.contains(text)) {
                newList.add(info)
            }
        }

        // Regrouping after the filter keeps title rows only for letters that still have matches.
        return recombinationData(newList)
    }


    override fun createPresenter(): IBaseContract.IPresenter {
        // The refresh listener and the initial load in initView both use roomPresenter, which is
        // assigned only here.
        roomPresenter = RoomPresenter(this, this)
        return roomPresenter
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.act_select_city
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.d43426))
        mTitleBar.initTitleBar(this, "选择城市")

        sidebar.setTextView(tv_dialog)
        sidebar.setSlideView(swipe_refresh_layout)
        sidebar.setOnTouchingLetterChangedListener(object : SlideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(it: String?) {

                // Scans the adapter's current rows, which may be filtered. Each group's title row
                // comes before its cities, so the jump lands on the title; a letter with no group
                // does nothing.
                for ((index, value) in mAdapter.data.withIndex()) {
                    if (it == value.index) {
                        mRecyclerView.smoothMoveToPosition(index)
                        break
                    }
                }
            }


        })

        // launch always puts this extra, so the cast expects a list that may be empty.
        val cityList = intent.getSerializableExtra(CITY_LIST) as MutableList<CityListByCommunityEntity>

        mAdapter = CityAdapter()
        mAdapter.setOnItemClickListener(object : RBaseAdapter.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerView.Adapter<RViewHolder>?, holder: RViewHolder?, view: View?, position: Int) {

                val data = mAdapter.data[position]
                // Title rows are not selectable; only city rows return a result.
                if (data.type == CityAdapter.TYPE_TITLE) {
                    return
                }

                val intent = Intent()
                intent.putExtra("cityEntity", data.entity)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })


        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter

        mRecyclerView.setOnTitleChangedListener(object : SlideRecyclerView.OnTitleChangedListener {
            override fun OnTitleChangedListener(it: String?) {

                // The recycler reports the title of the group being scrolled through, and the side
                // bar highlights that letter.
                sidebar.setChoose(it)
            }
        })

        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The reply comes back in onCityListByCommunity or onHttpFail, and both turn the
                // spinner off.
                roomPresenter.getCityListByCommunity(1, 1000)
            }

        })

        if (!cityList.isEmpty()) {

            //城市列表数据
            rxConvertData(cityList)

        } else {

            // Posted so the spinner is switched on once the layout has been attached, then the
            // list is requested.
            swipe_refresh_layout.post(object : Runnable {
                override fun run() {

                    swipe_refresh_layout.isRefreshing = true
                    roomPresenter.getCityListByCommunity(1, 1000)
                }
            })
        }


        et_search.addTextChangedListener(this)

        tv_reset_location.setOnClickListener {
            permissionLocation()
        }

        tv_location.setOnClickListener {

            // Exact match against city names, so while the view shows the "locating" or "failed"
            // text a tap finds no city and does nothing.
            val loc = tv_location.text.toString()
            for (data in mListData) {
                if (data.entity?.cityName == loc) {
                    val intent = Intent()
                    intent.putExtra("cityEntity", data.entity)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    break
                }
            }
        }


        // Starts a location lookup as soon as the screen opens.
        permissionLocation()
    }


    override fun onCityListByCommunity(entity: List<CityListByCommunityEntity>) {

        swipe_refresh_layout.isRefreshing = false
        // An empty reply shows a toast and leaves the current list in place.
        if (entity.isEmpty()) {
            showToast(getString(R.string.not_data))
            return
        }

        rxConvertData(entity as MutableList)
    }

    override fun onHttpFail(msg: String?) {
        swipe_refresh_layout.isRefreshing = false
    }


    private fun rxConvertData(entityList: MutableList<CityListByCommunityEntity>) {

        // Pinyin conversion and sorting run on an io thread; only setData runs on the main thread.
        Single.create<ArrayList<CityAdapter.CityData>> {
            it.onSuccess(convertData(entityList))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<ArrayList<CityAdapter.CityData>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(t: ArrayList<CityAdapter.CityData>) {

                        mAdapter.setData(t)
                    }

                    override fun onError(e: Throwable) {

                    }

                })

    }

    private fun convertData(entityList: MutableList<CityListByCommunityEntity>): ArrayList<CityAdapter.CityData> {


        val dataList = ArrayList<CityAdapter.CityData>()
        for (item in entityList) {

            // Initials and full pinyin are uppercased to match the uppercased search text.
            val firstSpell: String = PingYinUtils.converterToFirstSpell(item.cityName).toUpperCase()
            val pingYin: String = PingYinUtils.getPingYin(item.cityName).toUpperCase()

            val cs = pingYin.toCharArray()
            // The group letter is the first character of the full pinyin; for pinyin "SHANGHAI" it
            // is "S", and any character outside A–Z puts the city in the "#" group.
            var index: String = cs[0].toString()

            val matches = Pattern.compile("^[A-Z]+$").matcher(index).matches()
            if (!matches) {
                index = "#"
            }

            val data = CityAdapter.CityData(0, item, index, firstSpell, pingYin)
            dataList.add(data)
        }

        // Sorting compares group letters only. "#" becomes "Z#", which sorts after "Z" because "Z"
        // is its prefix, so the "#" group comes last. The sort is stable, so cities keep their
        // input order within a letter.
        dataList.sortWith(Comparator { o1, o2 ->
            var str1 = o1.index
            var str2 = o2.index

            if ("#" == str1) {
                str1 = "Z#"
            }

            if ("#" == str2) {
                str2 = "Z#"
            }

            str1.compareTo(str2)
        })

        // The ungrouped list is saved before title rows are added, so search always filters city
        // rows only.
        mListData = dataList

        return recombinationData(dataList)
    }

    // Inserts a title row before each run of equal index values, so the input must already be
    // grouped by index. For example, indices A, A, B become title A, A, A, title B, B; unsorted
    // input would repeat a title.
    private fun recombinationData(dataList: ArrayList<CityAdapter.CityData>): ArrayList<CityAdapter.CityData> {
        val newList = ArrayList<CityAdapter.CityData>()
        var index = ""
        for (info in dataList) {
            if (index != info.index) {
                index = info.index

                // Title rows carry the letter as index, py and pinyin and have no entity.
                newList.add(CityAdapter.CityData(CityAdapter.TYPE_TITLE, null, index, index, index))
            }

            newList.add(info)
        }

        return newList
    }


    companion object {

        /**
         * Intent extra key for the serialized city list.
         */
        val CITY_LIST = "CITY_LIST"

        /**
         * Starts the picker for a result; the chosen entity comes back through the caller's
         * onActivityResult with requestCode.
         */
        @JvmStatic
        fun launch(activity: Activity, cityList: ArrayList<CityListByCommunityEntity>, requestCode: Int) {

            val mIntent = Intent(activity, SelectCityAct::class.java)
            mIntent.putExtra(CITY_LIST, cityList)
            activity.startActivityForResult(mIntent, requestCode)
        }
    }

    class CityAdapter : RBaseAdapter<CityAdapter.CityData>() {

        override fun onCreateRViewHolder(parent: ViewGroup?, viewType: Int): RViewHolder {

            if (viewType == TYPE_TITLE) {
                return RViewHolder(R.layout.item_city_index, parent)
            }

            return RViewHolder(R.layout.item_city_content, parent)
        }

        override fun onBindRViewHolder(holder: RViewHolder?, position: Int, viewType: Int) {

            val data = mList[position]
            if (viewType == TYPE_TITLE) {

                // The title row shows the first character of its group letter.
                holder?.setText(R.id.tv_index, data.index.subSequence(0, 1))
            } else {
                holder?.setText(R.id.tv_content, data.entity?.cityName)
            }

        }

        override fun getItemViewType(position: Int): Int {
            // A nonzero view type from the base adapter is passed through. Otherwise the row's own
            // type decides: 0 for a city, TYPE_TITLE for a title.
            val itemViewType = super.getItemViewType(position)
            if(itemViewType == 0){
                return mList[position].type
            }

            return itemViewType
        }

        /**
         * A row in the list. type is 0 for a city and TYPE_TITLE for a group header. The secondary
         * constructor also sets the inherited index, which the side bar and the scroll-title
         * callback compare letters against.
         */
        class CityData(var type: Int, var entity: CityListByCommunityEntity?, var py: String, var pinyin: String) : SlideRecyclerView.SlideData() {

            constructor(type: Int,
                        entity: CityListByCommunityEntity?,
                        index: String,
                        py: String,
                        pinyin: String) : this(type, entity, py, pinyin) {

                this.index = index
            }
        }

        companion object {
            /**
             * Must differ from 0, the type convertData gives city rows, so the two layouts stay
             * apart.
             */
            const val TYPE_TITLE = 10
        }

    }


    /**
     * 获取定位权限
     *
     * @see PermissionAspect
     */

    @PermissionBegin(requestCode = 1001, value = ["android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"])
    // Reuses one location manager across retries. The listener shows the city, or the failure text
    // when the lookup fails or returns no entry, and stops the manager after the first result.
    fun permissionLocation() {
        KLog.i("------>>>>>permissionLocation")
        var textView = findViewById<TextView>(R.id.tv_location)
        textView.setText("定位中...")

        if(manager == null){
            manager = AndroidLocationManager(this)
        }
        manager?.startLocation()
        manager?.setOnLocationListener(object : AndroidLocationManager.OnLocationListener {
            override fun onResult(locationResultBoolean: Boolean, entry: AndroidLocationManager.LocationResultEntry?) {

                if(locationResultBoolean){
                    var textView = findViewById<TextView>(R.id.tv_location)
                    textView.setText(entry?.city ?: "定位失败")
                }
                else{
                    var textView = findViewById<TextView>(R.id.tv_location)
                    textView.setText("定位失败")
                }
                manager?.stop()
            }
        })
    }

    override fun finish() {
        super.finish()
        // Detaches the search watcher so later text changes do not start new filtering.
        et_search.removeTextChangedListener(this)
    }
}
