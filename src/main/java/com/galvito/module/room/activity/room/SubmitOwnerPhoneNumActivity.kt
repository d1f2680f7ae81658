/*
 * Lets a user confirm a room owner's phone by typing its last four digits, then sends an
 * authorization request. Opening the screen starts a refresh that asks RoomPresenter for the owner
 * phones of the request's houseCode. The reply callback stores them and shows the selected phone
 * without its final four digits. Typed digits are mirrored into four boxes, and saveAPPInformation
 * checks them against that phone, fills in the request and posts it on EventBus. When
 * onAPPInformationRequst fires, a success event is posted and the screen closes.
 */
package com.galvito.module.room.activity.room

import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.room.R
import com.galvito.module.room.entity.OwnerPhoneEntity
import com.galvito.module.room.event.RoomAuthenticationRequstSuccessEvent
import com.galvito.module.room.mvp.presenter.RoomPresenter
import com.lib.common.entity.RoomAuthenticationRequst
import kotlinx.android.synthetic.main.activity_select_phone_num.*
import org.greenrobot.eventbus.EventBus

class SubmitOwnerPhoneNumActivity : BaseRoomActivity() {
    private lateinit var roomPresenter: RoomPresenter
    private lateinit var roomAuthenticationRequst: RoomAuthenticationRequst
    /**
     * Owner phones from the last non-empty presenter reply; while empty, saveAPPInformation stops
     * at its first check.
     */
    private var ownerPhones: MutableList<OwnerPhoneEntity> = ArrayList()
    /**
     * Index into ownerPhones of the phone being shown and checked; btn_replace_phone advances it
     * and a refresh does not reset it.
     */
    private var childPosition: Int = 0
    private var title: String? = null
    /**
     * The four single-character boxes, in order, filled from et_verification_code by the watcher
     * in initView.
     */
    lateinit var textViews: List<TextView>
    lateinit var et_verification_code: EditText

    override fun createPresenter(): IBaseContract.IPresenter {
        roomPresenter = RoomPresenter(this, this)
        return roomPresenter
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_phone_num
    }

    override fun initView() {
        textViews = arrayOf<TextView>(
            ly_verification_code.findViewById(R.id.et_verification_code_1),
            ly_verification_code.findViewById(R.id.et_verification_code_2),
            ly_verification_code.findViewById(R.id.et_verification_code_3),
            ly_verification_code.findViewById(R.id.et_verification_code_4)
        ).toMutableList()

        setStatusBarColorAndBarLightMode()
        btn_back.setOnClickListener { finish() }

        // Read from extras under SelectIdentityActivity and SelectRoomActivity keys; the non-null
        // cast throws if the extra is absent.
        roomAuthenticationRequst =
            intent.getSerializableExtra(SelectIdentityActivity.AUTHENTICATION_REQUST) as RoomAuthenticationRequst
        title = intent.getStringExtra(SelectRoomActivity.TITLE)
        // Deferred with post until the view is laid out, so the first owner-phone load runs with
        // the refresh spinner showing.
        swipe_refresh_layout.post {
            swipe_refresh_layout.isRefreshing = true
            getOwnerPhoneByHouseCode(roomAuthenticationRequst)
        }
        swipe_refresh_layout.setOnRefreshListener {
            getOwnerPhoneByHouseCode(roomAuthenticationRequst)
        }
        btn_confirm.setOnClickListener {
            saveAPPInformation()
        }
        tv_community_name.text = if (!TextUtils.isEmpty(title)) title else ""
        btn_replace_phone.setOnClickListener {
            // Only cycles when there are two or more phones; with three, childPosition goes 0, 1,
            // 2, 0. The display drops the last four digits, so 13800001234 shows as 1380000.
            if (ownerPhones.isNotEmpty() && ownerPhones.size > 1) {
                if (childPosition < ownerPhones.size - 1)
                    childPosition++
                else childPosition = 0
                et_phone.text = "${ownerPhones[childPosition].phone!!.substring(
                    0,
                    ownerPhones[childPosition].phone!!.length - 4
                )}"
            }
        }

        et_verification_code = ly_verification_code.findViewById(R.id.et_verification_code)
        showSoftInputFromWindow(et_verification_code)
        et_verification_code.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Copies character i into box i or clears it; typing "12" fills boxes 0 and 1 and
                // blanks boxes 2 and 3.
                for (i in 0..3) {
                    if (s.length < i + 1) {
                        textViews[i].text = ""
                    } else {
                        textViews[i].text = s.subSequence(i, i + 1).toString()
                    }
                }
                // Entering the fourth digit submits at once, without pressing btn_confirm.
                if (s.length == 4) {
                    saveAPPInformation()
                }
            }
        })
    }

    /**
     * Focuses the field and asks the window to keep the soft keyboard visible.
     */
    fun showSoftInputFromWindow(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        editText.requestFocus()
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }
    /**
     * Checks in order that phones are loaded, that four digits are typed, and that they equal the
     * selected phone's last four. On a match it completes the request and posts it on EventBus
     * rather than calling the presenter.
     */
    private fun saveAPPInformation() {
        if (ownerPhones.isEmpty()) {
            showToast("获取业主手机号码失败，请刷新试试")
            return
        }
        if (TextUtils.isEmpty(et_verification_code.text) || et_verification_code.text.length < 4) {
            showToast("请补齐业主手机号码")
            return
        }
        // Copies the selected owner's uuid and phone into the request, so the check below and the
        // posted request both use the phone currently shown.
        if (ownerPhones.isNotEmpty() && ownerPhones.size > childPosition) {
            roomAuthenticationRequst.ownerUuid = ownerPhones[childPosition].ownerUuid
            roomAuthenticationRequst.ownerPhone = ownerPhones[childPosition].phone
        }
        try {
            // Takes the last four characters; for 13800001234 this gives 1234. A phone shorter
            // than four characters throws, which the catch handles.
            var phome = roomAuthenticationRequst.ownerPhone?.substring(
                roomAuthenticationRequst.ownerPhone!!.length - 4,
                roomAuthenticationRequst.ownerPhone!!.length
            )
            if (et_verification_code.text.toString() != phome) {
                showToast("输入的业主手机号码错误")
                return
            }
        } catch (e: Exception) {
            showToast("数据有误，请重试")
            // Clearing the text also re-runs the watcher, which empties all four boxes.
            et_verification_code.setText("")
            e.printStackTrace()
            return
        }

        // Uses the account's bindUuid, or an empty string when it is null or empty.
        roomAuthenticationRequst.uuid =
                if (UserManage.getInstance().accountTypeInfo?.bindUuid.isNullOrEmpty()) "" else UserManage.getInstance().accountTypeInfo?.bindUuid
        roomAuthenticationRequst.informationType = "1"
        roomAuthenticationRequst.msgType = "1"
        roomAuthenticationRequst.title = "授权通知"
        // The message combines the login phone, the screen title and the request's relation_name.
        roomAuthenticationRequst.informationContent =
                "用户" + UserManage.getInstance().loginPhone + "请求成为" + title + "的" + roomAuthenticationRequst.relation_name
        EventBus.getDefault().post(roomAuthenticationRequst)
    }

    /**
     * Returns the profile name when userInfo exists and its name is non-empty, otherwise the login
     * phone.
     */
    private fun getUserName(): String? {
        var name = UserManage.getInstance().loginPhone
        if (UserManage.getInstance().userInfo != null) {
            if (!TextUtils.isEmpty(UserManage.getInstance().userInfo!!.name)) {
                name = UserManage.getInstance().userInfo!!.name
            }
        }
        return name
    }

    /**
     * 获取业主手机号码
     */
    private fun getOwnerPhoneByHouseCode(requst: RoomAuthenticationRequst) {
        // Without a houseCode no request is made, so the spinner has to be stopped here.
        if (!TextUtils.isEmpty(requst.houseCode)) {
            roomPresenter.getOwnerPhoneByHouseCode(requst.houseCode!!)
        } else {
            swipe_refresh_layout.isRefreshing = false
            showToast("缺少房间ID")
        }
    }

    override fun onOwnerPhoneByHouseCodeRequst(entitys: List<OwnerPhoneEntity>) {
        swipe_refresh_layout.isRefreshing = false
        if (entitys.isNotEmpty()) {
            // Stores the reply and shows the phone at the current childPosition, without its last
            // four digits.
            ownerPhones = entitys as MutableList
            et_phone.text =
                "${ownerPhones[childPosition].phone!!.substring(
                    0,
                    ownerPhones[childPosition].phone!!.length - 4
                )}"
        } else {
            showToast(getString(R.string.not_data))
        }
    }

    /**
     * Success path: notifies listeners through RoomAuthenticationRequstSuccessEvent, then closes
     * the screen.
     */
    override fun onAPPInformationRequst() {
        closeLoadDialog()
        showToast("请求成功")
        EventBus.getDefault().post(RoomAuthenticationRequstSuccessEvent())
        finish()
    }

    /**
     * Only resets the spinner and the loading dialog; ownerPhones keeps its previous contents.
     */
    override fun onHttpFail(msg: String) {
        swipe_refresh_layout.isRefreshing = false
        closeLoadDialog()
    }

    companion object {
        val AUTHENTICATION_REQUST = "AUTHENTICATION_REQUST"
        val TITLE = "TITLE"

        /**
         * Puts the request and title under this class's own keys and starts the screen.
         */
        @JvmStatic
        fun launch(
            context: Context,
            roomAuthenticationRequst: RoomAuthenticationRequst,
            title: String
        ) {
            val mIntent = Intent(context, SubmitOwnerPhoneNumActivity::class.java)
            mIntent.putExtra(AUTHENTICATION_REQUST, roomAuthenticationRequst)
            mIntent.putExtra(TITLE, title)
            context.startActivity(mIntent)
        }
    }
}
