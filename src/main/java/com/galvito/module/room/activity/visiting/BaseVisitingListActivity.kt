/*
 * Shows a tabbed list screen with a title-bar calendar button that opens a drop-down date-range
 * picker, and tells the fragment of the current tab to reload for the chosen range. initView
 * builds the title bar and the tabs from the subclass's fragments and titles, and the indicator
 * callback tracks which tab is selected. The picker view and popup are built lazily on the first
 * calendar tap and then reused. Preset buttons, the confirm button and dates returned from
 * SelectDateActivity all write into the two date TextViews, and updataData reads those fields
 * back. Each preset or confirm press ends in updataData.
 */
package com.galvito.module.room.activity.visiting

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galvito.app_baselib.base.BaseActivity
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.room.R
import com.galvito.module.room.fragment.VisitingInfoListFragment
import com.lib.common.activity.SelectDateActivity
import com.lib.common.adapter.MyFragmentStateAdapter
import com.lib.common.widget.CommonPopupWindow
import com.lib.common.widget.RVPIndicator
import com.lib.common.widget.TitleBar

@Deprecated("BaseVisitingListAct")
abstract class BaseVisitingListActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_visiting_info

    /**
     * Filled in initTab from the subclass hooks; tab titles and fragments are matched by index, so
     * both lists should be the same length.
     */
    private lateinit var mTabTitles: ArrayList<String>
    private lateinit var mTabContents: ArrayList<Fragment>

    override fun initView() {

        findViewById<TitleBar>(R.id.mTitleBar).apply {
            initTitleBar(this@BaseVisitingListActivity, getActivityTitle())
            addRightImage(R.mipmap.icon_calendar, View.OnClickListener {
                showDateSelect()
            })
        }

        initTab()
    }

    protected abstract fun getActivityTitle():String

    protected abstract fun getFragments():ArrayList<Fragment>

    protected abstract fun getTabTitles():ArrayList<String>

    /**
     * getFragments and getTabTitles are each called once here, so the lists held in the fields are
     * the ones the adapter and indicator use.
     */
    private fun initTab() {
        mTabContents = getFragments()
        mTabTitles = getTabTitles()

        val mAdapter = MyFragmentStateAdapter(supportFragmentManager, mTabContents)

        findViewById<RVPIndicator>(R.id.vp_indicator).setTabVisibleCount(mTabTitles.size)
        // A limit equal to the tab count keeps every page inside ViewPager's retained range, so
        // switching tabs does not tear down a page's fragment.
        findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = mTabTitles.size
        findViewById<RVPIndicator>(R.id.vp_indicator).setTitleList(mTabTitles)
        findViewById<RVPIndicator>(R.id.vp_indicator).setViewPager(findViewById<ViewPager>(R.id.vp_content), 0)
        findViewById<ViewPager>(R.id.vp_content).adapter = mAdapter
        // Only the index is kept; updataData uses it to choose which fragment receives the new
        // range.
        findViewById<RVPIndicator>(R.id.vp_indicator).setOnIndicatorSelected { position, title ->
            selectedPosition = position
        }
    }

    /**
     * Starts at 0 to match the initial page passed to setViewPager above.
     */
    private var selectedPosition = 0

    override fun initData() {
    }

    /**
     * Each fragment in mTabContents must be a VisitingInfoListFragment, or the cast throws. The
     * date fields must exist, so this only works after getDateSelectView has run.
     */
    fun updataData(value:String){
        // Both texts are parsed as yyyy/MM/dd, which is the form onActivityResult leaves after
        // stripping the time part.
        val start_Date = DateUtils.stringToLong(tv_start_date!!.text.toString(), "yyyy/MM/dd")
        // one day added so the end date is included in the range
        val end_Date = DateUtils.stringToLong(tv_end_date!!.text.toString(), "yyyy/MM/dd") + (1000 * 60 * 60 * 24)
        // An empty value makes the label "start  ~  end", built from the two date texts. Otherwise
        // the caller's preset label is passed through unchanged.
        if (TextUtils.isEmpty(value)){
            (mTabContents[selectedPosition] as VisitingInfoListFragment).updateVisitingInfo(start_Date, end_Date, tv_start_date!!.text.toString() + "  ~  " + tv_end_date!!.text.toString())
        }else{
            (mTabContents[selectedPosition] as VisitingInfoListFragment).updateVisitingInfo(start_Date, end_Date, value)
        }
    }

    private var datePopupWindow: CommonPopupWindow? = null

    /**
     * Toggles the popup, so calling it while the popup is showing dismisses it. The button
     * handlers rely on this to close the picker after they pick a range.
     */
    private fun showDateSelect() {
        // The popup is built once with full width and wrapped height, and later calls reuse it.
        if (datePopupWindow == null) {
            datePopupWindow = CommonPopupWindow.Builder(this).setView(getDateSelectView()).setWidthAndHeight(-1, -2).setAnimationStyle(R.style.popupAnimDown).setOutsideTouchable(true).create()
        }
        if (datePopupWindow!!.isShowing) {
            datePopupWindow!!.dismiss()
        } else {
            datePopupWindow!!.showAsDropDown(findViewById<TitleBar>(R.id.mTitleBar))
        }
    }


    private var dateSelectView: View? = null
    private var tv_start_date: TextView? = null
    private var tv_end_date: TextView? = null


    private var REQUEST_CODE_START_DATE = 0x05
    private var REQUEST_CODE_DATE = 0x06

    /**
     * Inflates and wires the picker once and caches it in dateSelectView, so the listeners and the
     * two date fields are set up only on the first call.
     */
    private fun getDateSelectView(): View? {
        if (dateSelectView == null) {
            dateSelectView = LayoutInflater.from(this).inflate(R.layout.view_visitor_select_date, null, false)

            dateSelectView!!.findViewById<TextView>(R.id.btn_confirm).apply {
                setOnClickListener {

                    // Highlights the pressed button and resets the other three, then closes the
                    // popup before reloading.
                    updateViewStyle(dateSelectView!!.findViewById<TextView>(R.id.btn_confirm))
                    showDateSelect()

                    updataData("")
                }
            }

            dateSelectView!!.findViewById<TextView>(R.id.btn_day).apply {
                setOnClickListener {

                    updateViewStyle(dateSelectView!!.findViewById<TextView>(R.id.btn_day))
                    // Today's date goes into both fields, so the range covers one day. updataData
                    // adds a day to the end, giving midnight to the next midnight.
                    tv_start_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
                    tv_end_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
                    showDateSelect()

                    updataData("今天")
                }
            }

            dateSelectView!!.findViewById<TextView>(R.id.btn_week).apply {
                setOnClickListener {
                    updateViewStyle(dateSelectView!!.findViewById<TextView>(R.id.btn_week))
                    // Start is 7 days back and end is today, both in the same format as the manual
                    // fields.
                    tv_start_date!!.text = DateUtils.getOldDate(-7, DateUtils.formaterYMD2)
                    tv_end_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
                    showDateSelect()

                    updataData("最近一周")
                }
            }

            dateSelectView!!.findViewById<TextView>(R.id.btn_month).apply {
                setOnClickListener {
                    updateViewStyle(dateSelectView!!.findViewById<TextView>(R.id.btn_month))
                    tv_start_date!!.text = DateUtils.getOldDate(-30, DateUtils.formaterYMD2)
                    tv_end_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
                    showDateSelect()

                    updataData("最近一月")
                }
            }

            // Both fields default to today, so pressing confirm without editing gives a one-day
            // range.
            tv_start_date = dateSelectView!!.findViewById<TextView>(R.id.tv_start_date)
            tv_start_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
            tv_start_date!!.setOnClickListener {
                // Each field has its own request code, which lets onActivityResult tell which
                // field the returned date belongs to.
                SelectDateActivity.launch(this, 1, REQUEST_CODE_START_DATE)
            }

            tv_end_date = dateSelectView!!.findViewById<TextView>(R.id.tv_end_date)
            tv_end_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
            tv_end_date!!.setOnClickListener {
                SelectDateActivity.launch(this, 1, REQUEST_CODE_DATE)
            }
        }
        return dateSelectView
    }


    /**
     * Resets all four buttons to the normal style first, so only the passed view ends up red.
     */
    private fun updateViewStyle(view: TextView) {
        updateViewNormalStyle(dateSelectView!!.findViewById<TextView>(R.id.btn_day))
        updateViewNormalStyle(dateSelectView!!.findViewById<TextView>(R.id.btn_week))
        updateViewNormalStyle(dateSelectView!!.findViewById<TextView>(R.id.btn_month))
        updateViewNormalStyle(dateSelectView!!.findViewById<TextView>(R.id.btn_confirm))
        view.setBackgroundResource(R.drawable.bg_white_radiu_5_frame_red)
        view.setTextColor(resources.getColor(R.color.red_ce3d3a))
    }

    private fun updateViewNormalStyle(view: TextView) {
        view.setBackgroundResource(R.drawable.bg_white_radiu_5_frame)
        view.setTextColor(resources.getColor(R.color.text_color_normal))
    }

    /**
     * Only updates the field text; the list reloads later, when the user presses confirm.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a missing intent leaves both fields as they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_START_DATE) {
                val start_date_timestamp = data.getStringExtra("date")
                tv_start_date!!.text = start_date_timestamp.replace(" 00:00", "")
            } else if (requestCode == REQUEST_CODE_DATE) {
                val end_date_timestamp = data.getStringExtra("date")
                tv_end_date!!.text = end_date_timestamp.replace(" 00:00", "")
            }
        }
    }

}
