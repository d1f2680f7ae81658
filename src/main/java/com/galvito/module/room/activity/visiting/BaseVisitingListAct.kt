/*
 * Shows a visitor invitation list in a fragment and lets the user narrow it by date range from a
 * popup under the title bar. The calendar icon toggles the popup; its buttons pick today, the last
 * week, the last month, or a custom range whose two date fields are filled by SelectDateActivity
 * results. Every button click writes the range into the two fields, closes the popup and calls
 * updateData. updateData parses the fields into millisecond bounds and hands them, with a label,
 * to the fragment.
 */
package com.galvito.module.room.activity.visiting

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvito.app_baselib.base.BaseActivity
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.room.R
import com.galvito.module.room.fragment.VisitingInfoListFrg
import com.lib.common.activity.SelectDateActivity
import com.lib.common.widget.CommonPopupWindow
import com.lib.common.widget.TitleBar

abstract class BaseVisitingListAct : BaseActivity() {

    override fun getLayoutId() = R.layout.act_visiting_info

    private var dateSelectView: View? = null
    private var datePopupWindow: CommonPopupWindow? = null
    private var tv_start_date: TextView? = null
    private var tv_end_date: TextView? = null
    /**
     * The two request codes tell onActivityResult which date field a picked date belongs to.
     */
    private var REQUEST_CODE_START_DATE = 5
    private var REQUEST_CODE_DATE = 6

    override fun initView() {
        findViewById<TitleBar>(R.id.mTitleBar).initTitleBar(this, "访客邀请")
        findViewById<TitleBar>(R.id.mTitleBar).addRightImage(R.mipmap.icon_calendar, View.OnClickListener {
            showDateSelect()
        })
    }

    private lateinit var mFragment: VisitingInfoListFrg

    override fun initData() {
        // The fragment is created here and is needed by updateData before any date option can
        // refresh the list.
        // A list the fragment manager restored is kept, so no second one is added.
        mFragment = supportFragmentManager.findFragmentByTag("VisitingInfoList") as VisitingInfoListFrg? ?: VisitingInfoListFrg.newInstance()
        if (!mFragment.isAdded) supportFragmentManager.beginTransaction().add(R.id.vp_content, mFragment, "VisitingInfoList").commit()
    }

    /**
     * Both fields are parsed with the pattern yyyy/MM/dd, so any text written into them must
     * follow that pattern.
     */
    private fun updateData(dateName:String){
        val start_date:Long = DateUtils.stringToLong(tv_start_date!!.text.toString(), "yyyy/MM/dd")
        // end of the selected end day (one day in milliseconds)
        val end_date:Long = DateUtils.stringToLong(tv_end_date!!.text.toString(), "yyyy/MM/dd") + 86400000
        // An empty name selects the custom branch, whose label is built from the field texts, for
        // example "2024/01/01  ~  2024/01/07".
        if (TextUtils.isEmpty(dateName)) {//自定义日期
            mFragment.updateVisitingInfo(start_date,end_date,tv_start_date!!.text.toString() + "  ~  " + tv_end_date!!.text.toString())
        }else{
            mFragment.updateVisitingInfo(start_date,end_date,dateName)
        }
    }

    private fun showDateSelect() {
        // The popup is built once, on the first icon tap, and then reused, so the chosen highlight
        // and dates persist between openings.
        if (datePopupWindow == null) {
            datePopupWindow = CommonPopupWindow.Builder(this)
                .setView(getDateSelectView())
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popupAnimDown)
                .setOutsideTouchable(true)
                .create()
        }

        // The same call both opens and closes the popup, and the option buttons rely on this to
        // dismiss it.
        if (datePopupWindow!!.isShowing) {
            datePopupWindow!!.dismiss()
        } else {
            datePopupWindow!!.showAsDropDown(findViewById<TitleBar>(R.id.mTitleBar))
        }
    }

    private fun getDateSelectView(): View? {
        // The fields tv_start_date and tv_end_date are assigned only here. updateData is only
        // reached from buttons inside this view, and results only arrive after a field is tapped,
        // so their non-null assertions hold once the popup has been shown.
        if (dateSelectView == null) {

            dateSelectView = LayoutInflater.from(this).inflate(R.layout.view_visitor_select_date, null, false)
            dateSelectView!!.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
                updateViewStyle(dateSelectView!!.findViewById(R.id.btn_confirm))
                // The popup is showing when a button is clicked, so this call dismisses it.
                showDateSelect()
                // Passing an empty name makes updateData label the list with the two typed dates.
                updateData("")
            }

            dateSelectView!!.findViewById<TextView>(R.id.btn_day).setOnClickListener {
                updateViewStyle(dateSelectView!!.findViewById(R.id.btn_day))
                tv_start_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
                tv_end_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
                showDateSelect()
                updateData("今天")
            }

            dateSelectView!!.findViewById<TextView>(R.id.btn_week).setOnClickListener {
                updateViewStyle(dateSelectView!!.findViewById(R.id.btn_week))
                // The start date is taken from getOldDate with an offset of -7, and the end date
                // is today.
                tv_start_date!!.text = DateUtils.getOldDate(-7, DateUtils.formaterYMD2)
                tv_end_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
                showDateSelect()
                updateData("最近一周")

            }

            dateSelectView!!.findViewById<TextView>(R.id.btn_month).setOnClickListener {
                updateViewStyle(dateSelectView!!.findViewById(R.id.btn_month))
                tv_start_date!!.text = DateUtils.getOldDate(-30, DateUtils.formaterYMD2)
                tv_end_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
                showDateSelect()
                updateData("最近一月")
            }

            tv_start_date = dateSelectView!!.findViewById(R.id.tv_start_date)
            // Both fields start at today, so pressing confirm before picking any date lists a
            // single day.
            tv_start_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
            tv_start_date!!.setOnClickListener {
                // The picked date comes back through onActivityResult under
                // REQUEST_CODE_START_DATE.
                SelectDateActivity.launch(this, 1,REQUEST_CODE_START_DATE)
            }
            tv_end_date = dateSelectView!!.findViewById(R.id.tv_end_date)
            tv_end_date!!.text = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
            tv_end_date!!.setOnClickListener {
                SelectDateActivity.launch(this, 1,REQUEST_CODE_DATE)
            }

        }
        return dateSelectView
    }

    private fun updateViewStyle(clickView: TextView) {
        //修改原选中布局
        updateViewNormalStyle(dateSelectView!!.findViewById(R.id.btn_day))
        // All four buttons are reset before the clicked one is marked, so only one option ever
        // looks selected.
        updateViewNormalStyle(dateSelectView!!.findViewById(R.id.btn_week))
        updateViewNormalStyle(dateSelectView!!.findViewById(R.id.btn_month))
        updateViewNormalStyle(dateSelectView!!.findViewById(R.id.btn_confirm))

        //选中效果
        clickView.setBackgroundResource(R.drawable.bg_white_radiu_5_frame_red)
        clickView.setTextColor(resources.getColor(R.color.red_ce3d3a))
    }

    private fun updateViewNormalStyle(clickView: TextView) {
        clickView.setBackgroundResource(R.drawable.bg_white_radiu_5_frame)
        clickView.setTextColor(resources.getColor(R.color.text_color_normal))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or one with no data, leaves the field as it was. A picked date only
        // changes the field text, and the list is refreshed when confirm is pressed.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_START_DATE) {
                val date = data.getStringExtra("date")
                // The " 00:00" time suffix is stripped from the returned date, so the field holds
                // only the date part that updateData parses.
                tv_start_date!!.text = date.replace(" 00:00", "")
            } else if (requestCode == REQUEST_CODE_DATE) {
                val date = data.getStringExtra("date")
                tv_end_date!!.text = date.replace(" 00:00", "")
            }
        }
    }


}
