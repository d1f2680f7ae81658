/*
 * Shows the signed-in user's profile in labelled rows and lets the user edit them, then sends the
 * edited set off to be saved. initView first binds each row's content TextView, then fills the
 * rows from UserManage's cached user info and adds a save action to the title bar. Tapping a row
 * opens a text-input or date-selection screen, whose result comes back through onActivityResult,
 * or a bottom option dialog for sex. Edits live only in the TextViews until save. updateUserInfo
 * builds an entity from the TextViews, compares it with the cached info and passes any change to
 * the presenter; on success a reload event is posted and the screen closes.
 */
package com.galvito.module.user.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.user.R
import com.galvito.module.user.mvp.contract.IUserContract
import com.galvito.module.user.mvp.presenter.UserPresenter
import com.lib.common.activity.SelectDateActivity
import com.lib.common.activity.TextInputActivity
import com.lib.common.base.BaseHttpActivity
import com.lib.common.dialog.BottomOptionDialog
import com.lib.common.event.ReloadOrUpdataUserInfoEvent
import com.lib.common.utils.GlideUtil
import com.lib.common.widget.CustomDatePicker
import com.lib.common.widget.TitleBar
import org.greenrobot.eventbus.EventBus

/**
 * 描述：用户信息
 */

class UserInfoActivity : BaseHttpActivity(), IUserContract.IView{
    /**
     * Created on the first showDatePicker call and reused on later calls, keeping its settings.
     */
    private var customDatePicker: CustomDatePicker? = null
    /**
     * Today's formatted date plus " 00:00". It is set together with the picker and is the picker's
     * start value when the birthday text is empty.
     */
    private var nowDate: String? = null
    private lateinit var tvUserName: TextView
    private lateinit var tvUserNickname: TextView
    private lateinit var tvUserSex: TextView
    private lateinit var tvUserBirthday: TextView
    private lateinit var tvUserPhone: TextView
    private lateinit var tvUserEMail: TextView
    /**
     * Shown as the options of the sex dialog. The cast in onClick depends on mutableListOf
     * producing an ArrayList on the JVM.
     */
    val sexList = mutableListOf("保密", "男", "女")
    /**
     * Each code is unique, so onActivityResult can tell which row's input screen returned.
     */
    companion object {
        var REQUEST_CODE_USER_NAME = 0
        var REQUEST_CODE_USER_NICKNAME = 1
        var REQUEST_CODE_USER_SEX = 2
        var REQUEST_CODE_USER_PHONE = 3
        var REQUEST_CODE_USER_BIRTHDAY = 4
        var REQUEST_CODE_USER_EMAIL = 5
        var REQUEST_CODE_USER_PIC = 6
        var REQUEST_CODE_USER_IDCARD = 7
    }

    private lateinit var mPresenter: UserPresenter
    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun createPresenter(): IBaseContract.IPresenter? {
        // Also kept in a typed field so updateUserInfo can call the user-specific update method.
        mPresenter = UserPresenter(this,this)
        return mPresenter
    }

    override fun initData() {

    }

    /**
     * setViewValue must run before freshUserView, because freshUserView writes to the lateinit
     * TextViews that setViewValue assigns.
     */
    override fun initView() {
        val mTitleBar= findViewById<TitleBar>(R.id.mTitleBar)
        mTitleBar.initTitleBar(this,"我的资料")
        setViewValue()
        freshUserView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the avatar from cached info every time the screen returns to the foreground,
        // such as after HeadPicActivity closes.
        val userInfo = UserManage.getInstance().userInfo
        if (userInfo!=null) {
            GlideUtil.ins().displayRoundPicture(this,userInfo.face_image_id,findViewById(R.id.iv_pic))
        }
    }

    fun onClick(view: View) {
        // The avatar is editable only when isAccountTypeNotEmpty is true. The name and sex rows do
        // nothing while isIdcardNotEmpty is true.
        if (view.id == R.id.iv_pic) {
            if (UserManage.getInstance().isAccountTypeNotEmpty()) {
                HeadPicActivity.launch(this,1)
            } else {
                showToast(getString(R.string.please_choose_your_house))
            }
        } else if (view.id == R.id.rl_user_name) {
            if (!UserManage.getInstance().isIdcardNotEmpty()) {
                launchTextInputActivity("姓名",tvUserName.text.toString(),
                    REQUEST_CODE_USER_NAME)
            }
        } else if (view.id == R.id.rl_user_nickname) {
            launchTextInputActivity("昵称",tvUserNickname.text.toString(),
                REQUEST_CODE_USER_NICKNAME)
        } else if (view.id == R.id.rl_user_sex) {
            if (!UserManage.getInstance().isIdcardNotEmpty()) {
                // Picking an option only changes the displayed text. getSexCode turns it back into
                // a code when the user saves.
                val bottomOptionDialog = BottomOptionDialog.newInstance(sexList as ArrayList<String>)
                bottomOptionDialog.show(supportFragmentManager,"bottomOptionDialog")
                bottomOptionDialog.setOnItemClickListener(object : BottomOptionDialog.OnItemClickListener {
                    override fun onItemClick(data: String, position: Int) {
                        tvUserSex.text = data
                    }
                })
            }
        } else if (view.id == R.id.rl_user_birthday) {
            // The chosen date comes back under the "date" extra and is handled in
            // onActivityResult.
            SelectDateActivity.launch(this, 1, REQUEST_CODE_USER_BIRTHDAY)
        }  else if (view.id == R.id.rl_user_email) {
            launchTextInputActivity("电子邮箱",tvUserEMail.text.toString(),
                REQUEST_CODE_USER_EMAIL)
        }
    }

    /**
     * The picker works with strings ending in " 00:00". That suffix is removed for display and
     * added again when the picker reopens, so a result of "X 00:00" shows as "X".
     */
    private fun showDatePicker(view: TextView) {
        if (customDatePicker == null) {
            nowDate = DateUtils.getFormatedDate(System.currentTimeMillis(),
                DateUtils.formaterYMD2, "") + " 00:00"
            customDatePicker = CustomDatePicker(this)
            customDatePicker?.showSpecificTime(false)
            customDatePicker?.setIsLoop(true)
        }
        customDatePicker?.setResultHandler(object : CustomDatePicker.ResultHandler {
            override fun handle(time: String?) {
                if (time != null) {
                    view.text = time.replace(" 00:00","")
                }
            }
            override fun cancle() {

            }
        })
        customDatePicker?.show(if (TextUtils.isEmpty(view.text)) nowDate else (view.text.toString() + " 00:00"));
    }

    private fun launchTextInputActivity(title: String,value: String, requestCode: Int) {
        TextInputActivity.launch(this, title, value,requestCode)
    }

    /**
     * Reads every editable field from its TextView, so unsaved edits made in this session are what
     * get sent.
     */
    private fun updateUserInfo() {
       val userInfo = UserInfoEntity()
        userInfo.name = tvUserName.text.toString()
        userInfo.nickname = tvUserNickname.text.toString()
        userInfo.sex = getSexCode(tvUserSex.text.toString())
        // An empty birthday or email leaves that entity field unset. Slashes become dashes, so
        // "1990/05/01" is sent as "1990-05-01".
        if (!TextUtils.isEmpty(tvUserBirthday.text)) {
            userInfo.birthday = tvUserBirthday.text.toString().replace("/","-")
        }
        if (!TextUtils.isEmpty(tvUserEMail.text)) {
            userInfo.email = tvUserEMail.text.toString()
        }
        // Needs cached user info, because !! throws if it is null. Only when all five fields match
        // the cache is the request skipped.
        if (UserManage.getInstance().userInfo!!.name == userInfo.name && UserManage.getInstance().userInfo!!.nickname == userInfo.nickname &&
            UserManage.getInstance().userInfo!!.sex == userInfo.sex && UserManage.getInstance().userInfo!!.birthday == userInfo.birthday &&
            UserManage.getInstance().userInfo!!.email == userInfo.email) {
            showToast("您未修改任何信息")
            return
        }
        // The loading dialog is closed again by onUpdateUserInfoResponse or by onHttpFail.
        showLoadDialog()
        mPresenter.updateUserInfo(userInfo)
    }

    /**
     * Any text other than the two sex labels maps to "0", so "保密" is sent as "0".
     */
    private fun getSexCode(text: String): String {
        return when (text) {
            "男" -> {
                "1"
            }
            "女" -> {
                "2"
            }
            else -> {
                "0"
            }
        }
    }

    /**
     * 性别转义
     */
    private fun getSexValue(sex: String): String {
        // The reverse of getSexCode. Every code except "1" and "2", including "0", is shown as
        // "保密".
        return when (sex) {
            "1" -> {
                "男"
            }
            "2" -> {
                "女"
            }
            else -> {
                "保密"
            }
        }
    }

    override fun onUpdateUserInfoResponse() {
        showToast("修改成功")
        closeLoadDialog()
        // Lets EventBus subscribers reload the user info before this screen finishes.
        EventBus.getDefault().post(ReloadOrUpdataUserInfoEvent())
        finish()
    }

    /**
     * Only hides the loading dialog. The edited values stay in the rows, so tapping save again
     * retries them.
     */
    override fun onHttpFail(msg: String?) {
       closeLoadDialog()
    }

    private fun setViewValue() {
        // Each row is a container that shares the child ids tv_content, tv_title and iv_icon, so
        // every lookup is scoped to its row's container.
        tvUserName = findViewById<View>(R.id.rl_user_name).findViewById(R.id.tv_content)
        tvUserNickname = findViewById<View>(R.id.rl_user_nickname).findViewById(R.id.tv_content)
        tvUserSex = findViewById<View>(R.id.rl_user_sex).findViewById(R.id.tv_content)
        tvUserBirthday = findViewById<View>(R.id.rl_user_birthday).findViewById(R.id.tv_content)
        tvUserPhone = findViewById<View>(R.id.rl_user_phone).findViewById(R.id.tv_content)
        tvUserEMail = findViewById<View>(R.id.rl_user_email).findViewById(R.id.tv_content)
        findViewById<View>(R.id.rl_user_name).findViewById<TextView>(R.id.tv_title).text = "姓名"
        // The name and phone rows hide their icon. freshUserView can show the name icon again.
        findViewById<View>(R.id.rl_user_name).findViewById<ImageView>(R.id.iv_icon).visibility = View.INVISIBLE
        findViewById<View>(R.id.rl_user_nickname).findViewById<TextView>(R.id.tv_title).text = "昵称"
        findViewById<View>(R.id.rl_user_sex).findViewById<TextView>(R.id.tv_title).text = "性别"
        findViewById<View>(R.id.rl_user_birthday).findViewById<TextView>(R.id.tv_title).text = "出生日期"
        findViewById<View>(R.id.rl_user_phone).findViewById<TextView>(R.id.tv_title).text = "手机号码"
        findViewById<View>(R.id.rl_user_phone).findViewById<ImageView>(R.id.iv_icon).visibility = View.INVISIBLE
        findViewById<View>(R.id.rl_user_email).findViewById<TextView>(R.id.tv_title).text = "电子邮箱"
    }

    private fun freshUserView() {
        val userInfo = UserManage.getInstance().userInfo
        if (userInfo != null) {
            GlideUtil.ins().displayRoundPicture(this,userInfo.face_image_id,findViewById(R.id.iv_pic))
            tvUserName.text = if (!TextUtils.isEmpty(userInfo.name)) userInfo.name else ""
            tvUserNickname.text = userInfo.nickname
            // An empty sex code shows "保密", the same label getSexValue gives unknown codes.
            tvUserSex.text = if (TextUtils.isEmpty(userInfo.sex)) "保密" else getSexValue(userInfo.sex)
            if (!TextUtils.isEmpty(userInfo.birthday)) {
                try {
                    tvUserBirthday.text = userInfo.birthday
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            tvUserPhone.text = userInfo.phone
            tvUserEMail.text = userInfo.email
            // The save action is added only when cached user info exists, which guards the !!
            // reads in updateUserInfo.
            findViewById<TitleBar>(R.id.mTitleBar).addRightTextView("保存") {
                updateUserInfo()
            }
            // Shows the name row's icon when the cached identity front image id is empty.
            if (TextUtils.isEmpty(userInfo.identity_front_image_id)) {
                findViewById<View>(R.id.rl_user_name).findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results and results without data. Each request code writes only its
        // own row's TextView.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST_CODE_USER_NAME) {
                    tvUserName.text = data.getStringExtra("content")
                } else if (requestCode == REQUEST_CODE_USER_NICKNAME) {
                    tvUserNickname.text = data.getStringExtra("content")
                } else if (requestCode == REQUEST_CODE_USER_PHONE) {
                    tvUserPhone.text = data.getStringExtra("content")
                } else if (requestCode == REQUEST_CODE_USER_BIRTHDAY) {
                    // Removes the picker's " 00:00" suffix. A missing "date" extra clears the
                    // text.
                    tvUserBirthday.text = data.getStringExtra("date")?.replace(" 00:00", "")
                }  else if (requestCode == REQUEST_CODE_USER_EMAIL) {
                    tvUserEMail.text = data.getStringExtra("content")
                }
            }
        }
    }
}
