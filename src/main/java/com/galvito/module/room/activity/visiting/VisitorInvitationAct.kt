/*
 * Collects a visitor's name, phone, visit window, purpose and optional companion count and car
 * number, then submits a visit record through the presenter. Text watchers on five required fields
 * keep the confirm button enabled only while all five hold text. checkSubmit then runs stricter
 * checks in order and reports the first failure. Purpose and companion count come back from child
 * screens through onActivityResult and are written into the shared requst object, which
 * submitRequest completes. On success the response's invite code and record id are added to
 * requst, the share screen opens with it, this screen finishes and a list-refresh event is posted.
 */
package com.galvito.module.room.activity.visiting

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.app_baselib.utils.VerifyUtil
import com.galvito.module.room.R
import com.galvito.module.room.activity.SelectCodeValueActivity
import com.galvito.module.room.entity.AddVisitRecordRequest
import com.galvito.module.room.entity.AddVisitRecordResponse
import com.galvito.module.room.event.UpdateVisitingInfoListEvent
import com.galvito.module.room.mvp.contract.IVisitingInfoContract
import com.galvito.module.room.mvp.presenter.VisitingInfoPresenter
import com.lib.common.base.BaseHttpActivity
import com.lib.common.entity.CodeValueEntity
import com.lib.common.utils.ToastHelper
import com.lib.common.widget.CustomDatePicker
import com.lib.common.widget.TitleBar
import kotlinx.android.synthetic.main.act_visitor_invitation.*
import org.greenrobot.eventbus.EventBus

class VisitorInvitationAct: BaseHttpActivity(),
    IVisitingInfoContract.IView, TextWatcher {

    companion object {
        /**
         * Cause and number codes are matched in onActivityResult. The two date codes go only to
         * showDatePicker, where they choose the default time of day.
         */
        var REQUEST_CODE_VISITOR_CAUSE = 2
        var REQUEST_CODE_VISITOR_NUM = 3
        var REQUEST_CODE_VISITOR_START_DATE = 5
        var REQUEST_CODE_VISITOR_END_DATE = 6
    }

    private lateinit var visitingInfoPresenter: VisitingInfoPresenter
    private var customDatePicker: CustomDatePicker?=null
    /**
     * Set once, when the picker is first created, and used as the date part of the picker's
     * default start and end times.
     */
    private var nowDate: String?=null

    /**
     * Fields accumulate here across onActivityResult and submitRequest, and after success the same
     * object carries the invite code and record id to the share screen.
     */
    var requst = AddVisitRecordRequest()

    /**
     * Runs after each edit to any of the five watched fields, including text set from code by the
     * picker or a returned purpose.
     */
    override fun afterTextChanged(s: Editable?) {
        checkBtnEnabled()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Tests emptiness only, so the phone format is checked later in checkSubmit. Car number and
     * companion count are not required, so the button enables without them.
     */
    private fun checkBtnEnabled() {
        bt_confirm.isEnabled = (
                !TextUtils.isEmpty(et_name.text.toString())
                        && !TextUtils.isEmpty(et_phone.text.toString())
                        && !TextUtils.isEmpty(et_time_start.text.toString())
                        && !TextUtils.isEmpty(et_time_end.text.toString())
                        && !TextUtils.isEmpty(tv_purpose.text.toString()))
    }

    /**
     * The presenter is kept in a field because submitRequest calls addVisitRecord on it.
     */
    override fun createPresenter(): IBaseContract.IPresenter {
        visitingInfoPresenter = VisitingInfoPresenter(this, this)
        return visitingInfoPresenter
    }

    override fun getLayoutId(): Int {
        return R.layout.act_visitor_invitation
    }

    override fun initView() {
        mTitleBar.initTitleBar(this, "访客邀请")

        val roomInfo = UserManage.instance.getRoomInfo()
        // Each missing part becomes an empty string. For example, a null periods_name puts the
        // building name straight after the community name.
        var address = "${roomInfo?.community_name ?: ""}${roomInfo?.periods_name ?: ""}" +
                "${roomInfo?.build_name ?: ""}${roomInfo?.unit_name ?: ""}${roomInfo?.door_name ?: ""}"
        tv_address.text = address

        et_time_start.setOnClickListener {
            showDatePicker(et_time_start, REQUEST_CODE_VISITOR_START_DATE)
        }
        et_time_end.setOnClickListener {
            showDatePicker(et_time_end, REQUEST_CODE_VISITOR_END_DATE)
        }
        tv_purpose.setOnClickListener {
            SelectCodeValueActivity.launch(this@VisitorInvitationAct, "来访目的", "209", REQUEST_CODE_VISITOR_CAUSE)
        }
        tv_num.setOnClickListener {
            val dataList = mutableListOf<String>("1人","2人", "3人", "4人", "5人")
            SelectVisitorNumActivity.launch(this@VisitorInvitationAct, dataList as java.util.ArrayList<String>, REQUEST_CODE_VISITOR_NUM)
        }
        bt_confirm.setOnClickListener {
            checkSubmit()
        }

        // Registered after the click listeners. Purpose and times are filled only through the
        // picker or child screen, and those changes also re-run checkBtnEnabled.
        et_name.addTextChangedListener(this)
        et_phone.addTextChangedListener(this)
        et_time_start.addTextChangedListener(this)
        et_time_end.addTextChangedListener(this)
        tv_purpose.addTextChangedListener(this)
    }

    override fun initData() {
    }

    /**
     * Checks run in this order and return at the first failure, so only one hint shows at a time.
     */
    private fun checkSubmit() {
        if (TextUtils.isEmpty(et_name.text)) {
            showErrHint("请输入姓名")
            return
        }
        if (!VerifyUtil.isMobile(et_phone.text.toString())) {
            showErrHint("请输入正确的手机号码")
            return
        }
        if (TextUtils.isEmpty(et_time_start.text) || TextUtils.isEmpty(et_time_end.text)) {
            showErrHint("请选择来访时间")
            return
        }
        if (TextUtils.isEmpty(tv_purpose.text)) {
            showErrHint("请选择来访目的")
            return
        }
        submitRequest()
    }

    private fun submitRequest() {
        requst.name = et_name.text.toString()
        requst.phone = et_phone.text.toString()
        // Both times are parsed with this pattern, so the time fields are expected to hold text in
        // yyyy/MM/dd HH:mm form.
        val startTime = DateUtils.stringToLong(et_time_start.text.toString(), "yyyy/MM/dd HH:mm")
        val endTime = DateUtils.stringToLong(et_time_end.text.toString(), "yyyy/MM/dd HH:mm")
        requst .startTime = startTime
        requst .endTime = endTime
        requst.carNumber = et_che.text.toString()

        val roomInfo = UserManage.instance.getRoomInfo()
        // With no room info, communityCode and address keep whatever requst already held.
        roomInfo?.let {
            requst.communityCode = it.community_code
            requst .address = getAddress(it)
        }
        // The request is sent only when both account type and room are present, which the
        // following !! calls rely on. Otherwise no dialog is shown and nothing is sent.
        if (UserManage.instance.isAccountTypeNotEmpty() && UserManage.instance.isRoomNotEmpty()) {
            showLoadDialog()
            visitingInfoPresenter.addVisitRecord(UserManage.instance.getAccountTypeInfo()!!.bindUuid!!, UserManage.instance.getRoomInfo()!!.room_id,
                1, "", "", requst)
        }
    }

    /**
     * Presenter's success callback. It closes the loading dialog that submitRequest opened.
     */
    override fun onAddVisitRecordRequst(entity: AddVisitRecordResponse) {
        ToastHelper.show("邀请成功")
        closeLoadDialog()
        requst.inviteCode = entity.inviteCode
        requst. visitRecordId = entity.visitRecordId
        ShareVisitorInfoActivity.launch(this@VisitorInvitationAct, requst)
        // finish also removes the text watchers. The refresh event is posted after it.
        finish()
        EventBus.getDefault().post(UpdateVisitingInfoListEvent())
    }

    /**
     * Joins the same five parts as initView but skips empty ones, and returns an empty string if
     * every part is empty.
     */
    private fun getAddress(item: RoomInfoEntity): String {
        val address = StringBuffer()
        if (!TextUtils.isEmpty(item.community_name)) {
            address.append(item.community_name)
        }
        if (!TextUtils.isEmpty(item.periods_name)) {
            address.append(item.periods_name)
        }
        if (!TextUtils.isEmpty(item.build_name)) {
            address.append(item.build_name)
        }
        if (!TextUtils.isEmpty(item.unit_name)) {
            address.append(item.unit_name)
        }
        if (!TextUtils.isEmpty(item.door_name)) {
            address.append(item.door_name)
        }
        return address.toString()
    }

    private fun showDatePicker(view: TextView, type: Int) {
        // The picker is built lazily once and reused for both fields.
        if (customDatePicker == null) {
            nowDate = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
            customDatePicker = CustomDatePicker(this)
            customDatePicker?.showSpecificTime(true)
            customDatePicker?.setIsLoop(true)
        }
        // The handler is replaced on each call so the chosen time lands in the field that was just
        // tapped. A null time leaves the field unchanged, and cancel does nothing.
        customDatePicker?.setResultHandler(object :CustomDatePicker.ResultHandler{
            override fun cancle() {
            }
            override fun handle(time: String?) {
                if (time != null) {
                    view.text = time
                }
            }

        })
        // An empty start field opens at today 00:00 and an empty end field at today 23:59.
        // Otherwise the picker opens at the field's current text.
        if (REQUEST_CODE_VISITOR_START_DATE == type) {
            customDatePicker?.show(if (TextUtils.isEmpty(view.text)) "$nowDate 00:00" else view.text.toString())
        } else {
            customDatePicker?.show(if (TextUtils.isEmpty(view.text)) "$nowDate 23:59" else view.text.toString())
        }
    }

    /**
     * Only dismisses the loading dialog. No message is shown here.
     */
    override fun onHttpFail(msg: String?) {
        closeLoadDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_VISITOR_CAUSE) {
                // The child screen must return a CodeValueEntity under the "entity" extra. Its
                // name is shown, while both name and value go into requst.
                val cause = data.getSerializableExtra("entity") as CodeValueEntity
                requst.visitCause = cause.name
                requst.visitCauseCode = cause.value
                tv_purpose.text = cause.name
            } else if (requestCode == REQUEST_CODE_VISITOR_NUM) {
                requst.accompanyCount = data.getStringExtra("visitorNum")
                // The returned count is shown with the suffix appended, so "3" displays as "3人".
                tv_num.text = "${requst.accompanyCount}人"
            }
        }
    }

    override fun finish() {
        super.finish()
        et_name.removeTextChangedListener(this)
        et_phone.removeTextChangedListener(this)
        et_time_start.removeTextChangedListener(this)
        et_time_end.removeTextChangedListener(this)
        tv_purpose.removeTextChangedListener(this)
    }

    private fun showErrHint(msg: String) {
        // While the soft keyboard shows, the message appears as a long toast. Otherwise it appears
        // in tv_hint.
        if (isSoftShowing()) {
            ToastHelper.show(msg, Toast.LENGTH_LONG)
        } else {
            // Removing the pending hide restarts the 3000 ms timer, so a new message stays visible
            // the full three seconds.
            tv_hint.removeCallbacks(hintRunnable)
            tv_hint.text = msg
            tv_hint.visibility = View.VISIBLE
            tv_hint.postDelayed(hintRunnable, 3000)
        }
    }

    /**
     * Hides the inline hint after the delay that showErrHint posted.
     */
    private val hintRunnable: Runnable = object : Runnable {
        override fun run() {
            var tvHint: TextView = findViewById(R.id.tv_hint)
            tvHint.visibility = View.GONE
        }
    }
}
