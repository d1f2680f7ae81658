/*
 * Drives a form for adding or editing a household member: name, phone with an SMS code, identity
 * type, stay dates, a face photo and an ID card. setViewValue binds the rows and sets their labels
 * from memberType and the account type. Taps go through onClick and listeners to text and date
 * dialogs, the contacts picker and photo screens. Results come back through onActivityResult, the
 * face and ID checks in showPersonPic, and EventBus. checkData validates the fields in a fixed
 * order and then hands off to the subclass's submitRequest, directly or after a confirmation
 * dialog.
 */
package com.lib.common.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.provider.ContactsContract
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.utils.AppUtil
import com.galvito.app_baselib.utils.CheckPicUtil
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.app_baselib.utils.UrlPathUtil
import com.galvito.app_baselib.utils.VerifyUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.aspcore.PermissionAspect
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lib.common.R
import com.lib.common.base.BaseHttpActivity
import com.lib.common.dialog.BottomOptionDialog
import com.lib.common.dialog.TextInputDialog
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.MemberEntity
import com.lib.common.entity.RoomAuthenticationRequst
import com.lib.common.event.UploadIDCardReturnEvent
import com.lib.common.utils.DialogUtils
import com.lib.common.utils.GetSMSCodeUtil
import com.lib.common.widget.CustomDatePicker
import com.lib.common.widget.TitleBar
import com.socks.library.KLog

import org.aspectj.lang.Aspects
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 描述：添加家庭成员 人脸采集认证流程
 */
@Deprecated("EditMemberAct")
abstract class EditMemberActivity : BaseHttpActivity() {

    /**
     * The lateinit view fields are assigned only in setViewValue, so touching any of them before
     * initView has run throws UninitializedPropertyAccessException.
     */
    lateinit var tv_member_name: TextView
    lateinit var tv_member_phone: TextView
    lateinit var tv_verification_code: TextView
    lateinit var tv_member_identity: TextView
    lateinit var tv_member_idnumber: TextView
    lateinit var tv_start_date: TextView
    lateinit var tv_end_date: TextView
    //住户手机号码
    protected open val originalPhone: String
        get() = ""
    /**
     * Passed to TitleBar.initTitleBar in initView as the screen title.
     */
    abstract val titleTxt: String
    /**
     * When true, AppType returns "4" without reading the account type.
     */
    abstract val isAuthorization: Boolean
    /**
     * Combined with UserManage.needVerify(): when both are true, onClick ignores every tap and the
     * face and ID number listeners do nothing, so the form is read-only.
     */
    abstract val isModify: Boolean
    /**
     * Called by checkData only after every validation step has passed, either directly or from the
     * confirmation dialog's button.
     */
    abstract fun submitRequest()

    lateinit var img_PersonImage: ImageView
    lateinit var id_CardPic: ImageView
    lateinit var id_card_num: TextView

    lateinit var btn_confirm: TextView

    override fun getLayoutId(): Int =
        R.layout.activity_edit_member

    /**
     * Filled from face_image_id when the face check in showPersonPic succeeds; it is left
     * unchanged when that check fails.
     */
    open var faceImageId: String? = null

    override fun initView() {
        // The isRegistered check stops a second register call from throwing if initView runs
        // again; onDestroy does the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // memberType has to be read before setViewValue, because the labels and the phone and date
        // rules read it; with no extra it stays 1.
        memberType = intent.getIntExtra(FAMILY_MEMBER_TYPE, 1)
        setViewValue()

        val mTitleBar = findViewById<TitleBar>(R.id.mTitleBar)
        mTitleBar.initTitleBar(this, titleTxt)

        // Built here and used with !! in showPersonPic, so photo results are only handled safely
        // after initView. It caches on disk, skips the memory cache and shows the camera
        // placeholder on error.
        requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.id_card_camera_photograph).skipMemoryCache(true)

        // Opens the face photo choice through the permission-gated permissionSelectBitmap, unless
        // both needVerify() and isModify are true.
        img_PersonImage.setOnClickListener { v ->
            if (!UserManage.getInstance().needVerify() || !isModify) {
                permissionSelectBitmap()
            }
        }

        // This tap has no read-only gate. getRecognizeResult first copies the current ID number
        // and name text into idCardInfo, so the upload screen opens with what the form shows now.
        id_CardPic.setOnClickListener {
            ARouter.getInstance()
                    .build("/user/IDCardUploadActivity")
                    .withInt("PIC_TYPE", 1)
                    .withParcelable("uploadIDCardReturnEvent", getRecognizeResult())
                    .navigation(this, REQUEST_IDCARD_INFO)
        }

        // The ID number dialog writes its result straight back into id_card_num.
        findViewById<View>(R.id.ly_idcard_num).setOnClickListener { v ->
            if (!UserManage.getInstance().needVerify() || !isModify) {
                showTextInputDialog("身份证号", this.id_card_num.text.toString(), this.id_card_num)
            }
        }
    }

    fun onClick(view: View) {
        // A read-only form blocks every case below, including confirm and the SMS code button.
        if (UserManage.getInstance().needVerify() && isModify) {
            return
        }
        if (view.id == R.id.btn_confirm) {
            checkData()
        } else if (view.id == R.id.tv_start_date) {
            showDatePicker(tv_start_date, REQUEST_CODE_CHECK_IN_START_DATE)
        } else if (view.id == R.id.tv_end_date) {
            showDatePicker(tv_end_date, REQUEST_CODE_CHECK_IN_END_DATE)
        } else if (view.id == R.id.ly_member_name) {
            val name = tv_member_name.text.toString()
            showTextInputDialog("真实姓名", name, tv_member_name)
        } else if (view.id == R.id.ly_member_idnumber) {
            val idnumber = tv_member_idnumber.text.toString()
            showTextInputDialog("身份证号码", idnumber, tv_member_idnumber)
        } else if (view.id == R.id.ly_member_phone) {
            val phone = tv_member_phone.text.toString()
            showTextInputDialog("手机号码", phone, tv_member_phone)
        } else if (view.id == R.id.ly_verification_code) {
            val code = tv_verification_code.text.toString()
            showTextInputDialog("验证码", code, tv_verification_code)
        } else if (view.id == R.id.ly_idcard_num) {
            val num = id_card_num.text.toString()
            showTextInputDialog("身份证号", num, id_card_num)
        } else if (view.id == R.id.ly_member_identity) {
            selectCodeValue()
        } else if (view.id == R.id.btn_get_verification_code) {
            // Checks the format before the empty check, so an empty phone fails
            // VerifyUtil.isMobile and shows the same toast as a badly formed number.
            if (!VerifyUtil.isMobile(tv_member_phone.text.toString())) {
                showToast(resources.getString(R.string.add_user_massage7))
                return
            }
            if (!TextUtils.isEmpty(tv_member_phone.text)) {
                val btn_get_verification_code = findViewById<TextView>(R.id.btn_get_verification_code)
                // getAuthCode runs and the countdown starts only while the button shows one of
                // these two label strings; a tap on any other text does nothing.
                if (btn_get_verification_code.text == getString(R.string.get_sms_code_txt)
                        || btn_get_verification_code.text == getString(R.string.sms_countdown_again)) {
                    getAuthCode()

                    //设置倒计时定时器
                    GetSMSCodeUtil.countDownTimer(btn_get_verification_code, 2)
                }
            }
        }
    }

    //获取短信验证码
    abstract fun getAuthCode()

    /**
     * 选择身份类型
     */
    abstract fun selectCodeValue()

    /**
     * Builds the authorisation request from the form and the stored account and room info. AppType
     * may throw, so building this can fail for an unsupported account type.
     */
    fun getRoomAuthenticationRequst(): RoomAuthenticationRequst {
        val requst = RoomAuthenticationRequst()
        // An empty or null bind uuid becomes "", so the request never carries null here.
        requst.uuid = if (TextUtils.isEmpty(UserManage.getInstance().getAccountTypeInfo()?.getBindUuid())) "" else UserManage.getInstance().getAccountTypeInfo()?.getBindUuid()
        requst.informationType = "1"
        requst.msgType = "1"
        requst.title = "授权通知"
        requst.relationCode = identityCode
        requst.isAutoAuthentication = "0"
        requst.appType = AppType
        requst.phone = tv_member_phone.text.toString()
        requst.informationContent = ("用户" + tv_member_name.getText() + "请求成为" + title
                + "的" + requst.relation_name)
        // Community and door codes are filled only when room info exists; otherwise they keep
        // whatever RoomAuthenticationRequst starts with.
        val roomInfo = UserManage.getInstance().getRoomInfo()
        if (roomInfo != null) {
            requst.communityCode = roomInfo.community_code
            requst.doorCode = roomInfo.door_number
        }

        return requst
    }

    /**
     * Maps the account type and memberType to an app type string. For example, account type 2 with
     * memberType 1 gives "3", and with memberType 3 gives "5"; 5 or 6 gives "6"; 3 gives "3"; 4
     * gives "5".
     */
    private val AppType: String
        get() {
            if (isAuthorization) {
                return (4).toString()
            }

            var appType = 0
            val accountType = UserManage.getInstance().getAccountTypeInfo()?.getAccountType()
            if (accountType != null) {
                when (accountType.toInt()) {
                    2 -> appType = if (memberType == 1) 3 else 5
                    5, 6 -> appType = 6
                    3 -> appType = 3
                    4 -> appType = 5
                    else -> {
                    }
                }
            }
            // A null or unlisted account type leaves appType at 0, which shows a toast and throws
            // a RuntimeException that escapes to the caller.
            if (appType == 0) {
                ToastUtil.showLong("")
                throw RuntimeException("")
            }
            return appType.toString()
        }

    @PermissionBegin(requestCode = 1000 + 1, value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA])
    private fun permissionSelectBitmap() {
        // Woven by hand (the weaver leaves this class out): the body runs in
        // permissionSelectBitmap_aroundBody0 only if the aspect proceeds.
        val joinPoint = Factory.makeJP(ajc_jp_permissionSelectBitmap, this, this)
        // The around advice gets a closure over this activity and the join point, plus the
        // method's own PermissionBegin annotation. permissionSelectBitmap_aroundBody0 runs only if
        // the advice proceeds.
        Aspects.aspectOf(PermissionAspect::class.java).aroundsJosintPoint(
            EditMemberActivityAjcClosure1(arrayOf(this, joinPoint)).linkClosureAndJoinPoint(69648),
            permissionAnnotation("permissionSelectBitmap"))
    }

    @PermissionBegin(requestCode = 1000 + 1, value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA])
    private fun permissionMemberPhone() {
        // Woven by hand, like permissionSelectBitmap; the body is permissionMemberPhone_aroundBody2.
        val joinPoint = Factory.makeJP(ajc_jp_permissionMemberPhone, this, this)
        // Same gate as above with its own join point; the body is the contacts picker in
        // permissionMemberPhone_aroundBody2.
        Aspects.aspectOf(PermissionAspect::class.java).aroundsJosintPoint(
            EditMemberActivityAjcClosure3(arrayOf(this, joinPoint)).linkClosureAndJoinPoint(69648),
            permissionAnnotation("permissionMemberPhone"))
    }

    /**
     * Each call makes a new dialog; the listener writes the confirmed text into whichever TextView
     * was passed, so one helper serves every text row.
     */
    private fun showTextInputDialog(title: String, value: String, view: TextView) {
        val dialog = TextInputDialog.newInstance(title, value)
        dialog.show(supportFragmentManager)
        dialog.setOnInputResultListener(object : TextInputDialog.OnInputResultListener {
            override fun onResult(result: String) {
                view.text = result
            }
        })
    }

    /**
     * The picker is created once and reused. nowDate is the date at first use and is not refreshed
     * for later openings.
     */
    private var customDatePicker: CustomDatePicker? = null
    private var nowDate: String? = null
    private fun showDatePicker(view: TextView, type: Int) {
        if (customDatePicker == null) {
            nowDate = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
            customDatePicker = CustomDatePicker(this)
            customDatePicker!!.showSpecificTime(true)
            customDatePicker!!.setIsLoop(true)
        }
        // The handler is replaced on every call, so the reused picker writes into the TextView of
        // the latest tap, not the first.
        customDatePicker!!.setResultHandler(object : CustomDatePicker.ResultHandler {
            override fun handle(time: String) {
                view.text = time
            }

            override fun cancle() {
            }
        })
        // An empty start field opens at nowDate plus " 00:00" and an empty end field at nowDate
        // plus " 23:59"; a filled field opens at its current text.
        if (type == REQUEST_CODE_CHECK_IN_START_DATE) {
            customDatePicker!!.show(if (TextUtils.isEmpty(view.text)) nowDate + " 00:00" else view.text.toString())
        } else {
            customDatePicker!!.show(if (TextUtils.isEmpty(view.text)) nowDate + " 23:59" else view.text.toString())
        }
    }

    /**
     * Always dismisses the loading dialog; a null message gives no toast.
     */
    override fun onHttpFail(msg: String?) {
        closeLoadDialog()
        if (msg != null)
            showToast(msg)
    }

    /**
     * 初始化界面数据
     */
    fun setViewValue() {
        // Each form row is an included layout, so its value view is found inside the row by the
        // shared id tv_content.
        tv_member_name = findViewById<View>(R.id.ly_member_name).findViewById(R.id.tv_content)
        tv_member_phone = findViewById<View>(R.id.ly_member_phone).findViewById(R.id.tv_content)
        tv_verification_code = findViewById<View>(R.id.ly_verification_code).findViewById(R.id.tv_content)
        tv_member_identity = findViewById<View>(R.id.ly_member_identity).findViewById(R.id.tv_content)
        tv_member_idnumber = findViewById<View>(R.id.ly_member_idnumber).findViewById(R.id.tv_content)
        tv_start_date = findViewById(R.id.tv_start_date)
        tv_end_date = findViewById(R.id.tv_end_date)
        img_PersonImage = findViewById(R.id.img_PersonImage)
        id_CardPic = findViewById(R.id.id_CardPic)
        id_card_num = findViewById<View>(R.id.ly_idcard_num).findViewById(R.id.tv_content)

        btn_confirm = findViewById(R.id.btn_confirm)

        findViewById<View>(R.id.ly_member_name).findViewById<TextView>(R.id.tv_item_name).text = getSpannableString("真实姓名*")
        tv_member_name.hint = "请输入"

        // Required labels end in "*", which getSpannableString colours; optional rows get plain
        // text.
        if (ifMustInputphoneNumber()) {
            findViewById<View>(R.id.ly_member_phone).findViewById<TextView>(R.id.tv_item_name).text = getSpannableString("手机号码*")
        } else {
            findViewById<View>(R.id.ly_member_phone).findViewById<TextView>(R.id.tv_item_name).text = "手机号码"
        }

        findViewById<View>(R.id.ly_member_phone).findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_mail_list).setOnClickListener { permissionMemberPhone() }

        tv_member_phone.hint = "请输入"
        tv_member_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val originalPhone = originalPhone
                val rl_verification_code = findViewById<RelativeLayout>(R.id.rl_verification_code)
                // The code row shows only when the phone is non-empty and differs from
                // originalPhone. With the default "" any typed number shows it, and checkData then
                // requires a code whenever the row is visible.
                rl_verification_code.visibility = if (!TextUtils.isEmpty(s) && originalPhone != s.toString()) View.VISIBLE else View.GONE
            }

        })

        findViewById<View>(R.id.ly_verification_code).findViewById<TextView>(R.id.tv_item_name).text = getSpannableString("验证码*")
        tv_verification_code.hint = "请输入验证码"
        findViewById<View>(R.id.ly_verification_code).findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE

        // memberType 3 selects the authorisation wording for the identity label and, below, for
        // the date label.
        if (memberType == 3) {
            findViewById<View>(R.id.ly_member_identity).findViewById<TextView>(R.id.tv_item_name).text = getSpannableString("授权身份*")
        } else {
            findViewById<View>(R.id.ly_member_identity).findViewById<TextView>(R.id.tv_item_name).text = getSpannableString("身份类型*")
        }

        tv_member_identity.hint = "请选择"

        findViewById<TextView>(R.id.tv_item_date).text = getSpannableString(if (memberType == 3) "授权时间*" else "入住时间*")
        val ly_check_in_date = findViewById<ConstraintLayout>(R.id.ly_check_in_date)
        // The date block is hidden when ifMustInputDate is false; checkData then skips the date
        // checks too.
        ly_check_in_date.visibility = if (ifMustInputDate()) View.VISIBLE else View.GONE

        // isMustUploadFaceImg always returns true, so the face label is always the starred form.
        findViewById<TextView>(R.id.tv_person_image).text = if (isMustUploadFaceImg()) getSpannableString("人脸照采集*") else "人脸照采集"
        findViewById<TextView>(R.id.tv_id_card_pic).text = if (isMustUploadIDcard()) getSpannableString("身份认证*") else "身份认证"

        // Hidden right after its text is set, so the label text only matters if something shows
        // the view later.
        findViewById<TextView>(R.id.tv_id_card_pic).visibility = View.GONE

        findViewById<View>(R.id.ly_idcard_num).findViewById<TextView>(R.id.tv_item_name).text = if (isMustUploadIDcard()) getSpannableString("身份证认证*") else "身份认证"
        this.id_card_num.hint = "请输入"
    }

    /**
     * One span instance is shared by every label string this class colours.
     */
    private val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#CE3D3A"))

    /**
     * Colours only the last character, for example the "*" in "验证码*". The string must be
     * non-empty, since an empty one gives a span start of -1 and setSpan throws.
     */
    private fun getSpannableString(string: String): SpannableString {
        val spannableString = SpannableString(string)
        spannableString.setSpan(foregroundColorSpan, string.length - 1, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }


    /**
     * Despite the name, the face check stores image_base64 here, not a file path. A failed face
     * check resets it to "".
     */
    var faceBitmapPath: String? = ""

    /**
     * Set from idCardPicPath by the ID check in showPersonPic, or from front_image_id by
     * onRecognizeResultInfo. A failed ID check resets it to "".
     */
    var idCardBitmapPath: String? = ""

    /**
     * Set from the chosen CodeValueEntity's value; checkData refuses to submit while it is empty,
     * and the request sends it as relationCode.
     */
    var identityCode: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results with no Intent are ignored, so the fields keep their
        // previous values.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_MEMBER_NAME) {
                tv_member_name.text = data.getStringExtra("content")
            } else if (requestCode == REQUEST_CODE_MEMBER_PHONE) {
                // Takes element 1 of the returned contact data and removes spaces, "-", "+86" and
                // then any remaining "+". For example, "+86 138-0000-0000" becomes "13800000000";
                // "+86" is removed before a lone "+", so the country code goes as a whole.
                val contacts = AppUtil.getPhoneContacts(this, data.data)
                if (contacts != null) {
                    val phone = contacts[1].replace(" ", "").replace("-", "").replace("+86", "").replace("+", "")
                    tv_member_phone.text = phone
                } else {
                    showToast("号码解析失败")
                }
            } else if (requestCode == REQUEST_CODE_MEMBER_IDENTITY) {
                // The cast fails with an exception if the "entity" extra is missing or of another
                // type.
                val entity = data.getSerializableExtra("entity") as CodeValueEntity
                identityCode = entity.value
                tv_member_identity.text = entity.name
            } else if (requestCode == REQUEST_CODE_CHECK_IN_START_DATE) {
                tv_start_date.text = data.getStringExtra("date")
            } else if (requestCode == REQUEST_CODE_CHECK_IN_END_DATE) {
                tv_end_date.text = data.getStringExtra("date")
            } else if (requestCode == Constants.FACE_REQUEST_CODE) {   //选择相册或者拍照图片
                //人脸照片采集
                showPersonPic(data, Constants.FACE_REQUEST_CODE)
            } else if (requestCode == Constants.FRONT_REQUEST_CODE) {
                //身份证证照
                showPersonPic(data, Constants.FRONT_REQUEST_CODE)
            }
        }
    }

    /**
     * 判断是否必须上传身份证信息
     * 需要审核的或者OCR是强制上传的
     *
     * @return
     */
    fun isMustUploadIDcard(): Boolean {
        // True when the room is marked "Y" for approval or its checkOCR is 1; a missing room info
        // makes both sides false.
        return UserManage.getInstance().getRoomInfo()?.isApprove == "Y" || UserManage.getInstance().getRoomInfo()?.checkOCR==1

    }


    /**
     * 判断是否必须采集人脸照
     */
    fun isMustUploadFaceImg(): Boolean {
        // Fixed to true, so the face row is always labelled as required.
        return true
    }

    /**
     * 是否需要选择身份
     *
     * @return
     */
    fun isSelectIdentity(): Boolean {
        // Exactly the opposite of ifMustInputphoneNumber. The !! calls throw NullPointerException
        // when no account type info is stored.
        return memberType == 1 || UserManage.getInstance().getAccountTypeInfo()!!.getAccountType() == 5 || UserManage.getInstance().getAccountTypeInfo()!!.getAccountType() == 6
    }

    /**
     * 是否需要填写手机号
     *
     * @return
     */
    fun ifMustInputphoneNumber(): Boolean {
        // Requires a phone only for non-default members (memberType not 1) on account types other
        // than 5 and 6. For example, memberType 3 with account 3 gives true, and memberType 1
        // gives false whatever the account.
        return memberType != 1 && UserManage.getInstance().getAccountTypeInfo()!!.getAccountType() != 5 && UserManage.getInstance().getAccountTypeInfo()!!.getAccountType() != 6
    }

    /**
     * 是否需要选择日期
     *
     * @return
     */
    fun ifMustInputDate(): Boolean {
        // Uses the same condition as ifMustInputphoneNumber, so the phone and the dates are always
        // required together.
        return memberType != 1 && UserManage.getInstance().getAccountTypeInfo()!!.getAccountType() != 5 && UserManage.getInstance().getAccountTypeInfo()!!.getAccountType() != 6
    }

    /**
     * 验证添加成员参数
     */
    fun checkData() {
        // Checks stop at the first failure with its own toast, in this order: name, required
        // phone, phone format, SMS code when its row is visible, identity, required dates, and the
        // ID number format if one was entered.
        val commUnityId = UserManage.getInstance().getRoomInfo()?.community_code
        val phone = tv_member_phone.text.toString()

        if (TextUtils.isEmpty(tv_member_name.text)) {
            showToast(resources.getString(R.string.add_user_massage2))
            return
        }

        if (ifMustInputphoneNumber()) {
            if (TextUtils.isEmpty(tv_member_phone.text)) {
                showToast(resources.getString(R.string.add_user_massage5))
                return
            }
        }

        // An optional phone that is left empty passes; any text that is present must match the
        // mobile format.
        if (!TextUtils.isEmpty(tv_member_phone.text)) {
            if (!VerifyUtil.isMobile(tv_member_phone.text.toString())) {
                showToast(resources.getString(R.string.add_user_massage7))
                return
            }
        }

        val rl_verification_code = findViewById<RelativeLayout>(R.id.rl_verification_code)
        // Visibility is set by the phone TextWatcher, so a code is required only when the phone
        // differs from originalPhone.
        if (rl_verification_code.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tv_verification_code.text)) {
                showToast(resources.getString(R.string.add_user_massage8))
                return
            }
        }

        //判断是否对用户身份的校验
        if (TextUtils.isEmpty(identityCode)) {
            // identityCode is checked rather than the identity label text, so a label set without
            // a code still fails here.
            showToast(resources.getString(R.string.add_user_massage3))
            return
        }

        //判断是否对入住时间的校验
        if (ifMustInputDate()) {
            // Start and end are only checked for being non-empty; their order is not compared
            // here.
            if (TextUtils.isEmpty(tv_start_date.text)) {
                showToast(resources.getString(R.string.add_user_massage6))
                return
            }

            if (TextUtils.isEmpty(tv_end_date.text)) {
                showToast(resources.getString(R.string.add_user_massage6))
                return
            }
        }

        // An empty ID number is allowed; only entered text is checked with VerifyUtil.isIDCard.
        if (!TextUtils.isEmpty(id_card_num.text.toString())) {
            if (!VerifyUtil.isIDCard(id_card_num.text.toString())) {
                showToast(resources.getString(R.string.idcard_format_error))
                return
            }
        }

        // The summary view shows the name, the identity and "start~end". It is built in every case
        // but shown only when dates are required.
        val inflate = View.inflate(this, R.layout.dialog_add_member_conetnt, null)
        val tv_name = inflate.findViewById<TextView>(R.id.tv_name)
        val tv_member_type = inflate.findViewById<TextView>(R.id.tv_member_type)
        val tv_valid_pass_time = inflate.findViewById<TextView>(R.id.tv_valid_pass_time)
        tv_name.text = tv_member_name.text
        tv_member_type.text = tv_member_identity.text
        tv_valid_pass_time.text = (tv_start_date.text.toString() + "~" + tv_end_date.text.toString())

        // When dates are required, submitRequest runs from the dialog's button; otherwise it runs
        // at once with no confirmation.
        if (ifMustInputDate()) {
            DialogUtils.showTwoButtonDialog(this, inflate, View.OnClickListener { submitRequest() }, true)
        } else {
            submitRequest()
        }
    }

    /**
     * Holds the last successful result from the ID check in showPersonPic. It is separate from
     * idCardInfo, which EventBus and getRecognizeResult use.
     */
    var recognizeResultInfo: RecognizeResultInfo? = null

    /**
     * Resolves the image path, then runs the face or ID check for the request code. Any exception,
     * such as a null Uri hitting !!, is caught and only printed, so the screen shows no error.
     */
    private fun showPersonPic(data: Intent, code: Int) {
        try {
            var imgPath: String? = ""

            if (code == Constants.FACE_REQUEST_CODE) {
                // Set in selectBitmap when the in-app face camera is chosen: the path comes from
                // the KEY_BitmapPath extra instead of a content Uri.
                if (cameraPhotograph) {
                    imgPath = data.getStringExtra(Constants.KEY_BitmapPath)
                } else {
                    val uri = data.data
                    imgPath = UrlPathUtil.getRealPathFromUri(this, uri!!)
                }
            } else if (code == Constants.FRONT_REQUEST_CODE) {
                // The same choice for the ID card front, driven by selectImageSource.
                if (selectImageSource) {
                    imgPath = data.getStringExtra(Constants.KEY_BitmapPath)
                } else {
                    val uri = data.data
                    imgPath = UrlPathUtil.getRealPathFromUri(this, uri!!)
                }
            }

            // An empty path skips the check and the loading dialog, so nothing changes on screen.
            if (!TextUtils.isEmpty(imgPath)) {
                val requestBuilder = Glide.with(this).load(imgPath)
                requestBuilder.apply(requestOptions!!)

                if (code == Constants.FACE_REQUEST_CODE) {
                    showLoadDialog(getString(R.string.verifying_face))

                    // The loading dialog stays up until one of the callbacks closes it, or onPause
                    // does.
                    CheckPicUtil.ins().checkFace(imgPath!!, object : CheckPicUtil.ICheckResult {
                        override fun checkSucceed(recognizeResultInfo: RecognizeResultInfo) {
                            closeLoadDialog()
                            faceBitmapPath = recognizeResultInfo.image_base64
                            faceImageId = recognizeResultInfo.face_image_id
                            // Clearing the padding lets the checked photo fill the view that held
                            // the placeholder.
                            img_PersonImage.setPadding(0, 0, 0, 0)

                            // The face shown is decoded from the returned base64 string, not
                            // loaded from the picked file.
                            val bitmaps = CheckPicUtil.stringtoBitmap(faceBitmapPath)
                            val drawable = Glide.with(this@EditMemberActivity).load(bitmaps)
                            drawable.apply(requestOptions!!).into(img_PersonImage)
                        }

                        // An empty error message falls back to the face_unavailable string.
                        override fun checkFailure(errorMsg: String) {
                            closeLoadDialog()
                            faceBitmapPath = ""
                            if (errorMsg.isNotEmpty()) {
                                showToast(errorMsg)
                            } else {
                                showToast(getString(R.string.face_unavailable))
                            }
                        }
                    })
                } else if (code == Constants.FRONT_REQUEST_CODE) {
                    showLoadDialog(getString(R.string.verifying_identity_card))

                    // On success the ID number field is filled from OCR, but the name field is
                    // left alone here.
                    CheckPicUtil.ins().checkIDCard(imgPath!!, object : CheckPicUtil.ICheckResult {
                        override fun checkSucceed(recognizeResultInfo: RecognizeResultInfo) {
                            this@EditMemberActivity.recognizeResultInfo = recognizeResultInfo

                            closeLoadDialog()
                            idCardBitmapPath = recognizeResultInfo.idCardPicPath
                            val idCard = recognizeResultInfo.idCardResult.idCard
                            // A blank OCR ID number leaves the field as the user typed it.
                            if (!TextUtils.isEmpty(idCard.idcode)) {
                                tv_member_idnumber.text = recognizeResultInfo.idCardResult.idCard.idcode
                            }

                            id_CardPic.setPadding(0, 0, 0, 0)

                        }

                        // Any failure shows the same fixed toast, whatever erorrMsg says.
                        override fun checkFailure(erorrMsg: String) {
                            closeLoadDialog()
                            idCardBitmapPath = ""
                            showToast(getString(R.string.id_card_is_not_available))
                        }
                    })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Closing here keeps a check's loading dialog from outliving the visible screen; the later
     * callback's closeLoadDialog still runs.
     */
    override fun onPause() {
        super.onPause()
        closeLoadDialog()
    }

    /**
     * Read by showPersonPic for face results: true means the path is in the KEY_BitmapPath extra
     * rather than in a Uri.
     */
    private var cameraPhotograph: Boolean = false
    /**
     * The same flag for ID card front results.
     */
    private var selectImageSource: Boolean = false
    /**
     * Built in initView and used with !! when showing checked photos.
     */
    private var requestOptions: RequestOptions? = null
    /**
     * true opens the ID card camera with FRONT_REQUEST_CODE, and false opens the face camera with
     * FACE_REQUEST_CODE. Only option 0 acts; any other choice closes the sheet with no action.
     */
    private fun selectBitmap(photographModel: Boolean) {
        val lists = resources.getStringArray(R.array.id_card_list)
        val arraying = ArrayList<String>()
        arraying.addAll(lists)

        val botDialog = BottomOptionDialog.newInstance(arraying)
        // Not cancelable, so the sheet closes only through one of its options.
        botDialog.isCancelable = false
        botDialog.show(supportFragmentManager, "id_Card_dialog")
        botDialog.setOnItemClickListener(object : BottomOptionDialog.OnItemClickListener {
            override fun onItemClick(data: String, position: Int) {
                if (position == 0) {
                    if (photographModel) {
                        selectImageSource = true
                        val intent = Intent(this@EditMemberActivity, CameraPhotographActivity::class.java)
                        intent.putExtra(Constants.KEY_BitmapCode, Constants.FRONT_REQUEST_CODE)
                        startActivityForResult(intent, Constants.FRONT_REQUEST_CODE)
                    } else {
                        cameraPhotograph = true
                        val intentToPic = Intent(this@EditMemberActivity, UserPhotographActivity::class.java)
                        startActivityForResult(intentToPic, Constants.FACE_REQUEST_CODE)
                    }
                }
            }

        })
    }

    /**
     * Unregisters before super.onDestroy so no event reaches the activity once it is being
     * destroyed.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: UploadIDCardReturnEvent) {
    }

    var idCardInfo: RecognizeResultInfo? = null

    /**
     * Called by EventBus with an ID card result. It overwrites the name and both ID number fields
     * and the front and back image ids, then locks the name and ID number rows against taps.
     */
    @Subscribe
    fun onRecognizeResultInfo(recognizeResultInfo: RecognizeResultInfo) {
        idCardInfo = recognizeResultInfo
        tv_member_name.text = idCardInfo?.idCardResult?.idCard?.name
        findViewById<View>(R.id.ly_member_name).isClickable = false
        tv_member_idnumber.text = idCardInfo?.idCardResult?.idCard?.idcode
        // The image ids are stored in fields named Path, as they stand.
        idCardBitmapPath = idCardInfo?.front_image_id
        idCardBackBitmapPath = idCardInfo?.back_image_id
        id_CardPic.setPadding(0, 0, 0, 0)
        id_card_num.text = idCardInfo?.idCardResult?.idCard?.idcode
        // The initView listener had made this row clickable; turning it off stops further manual
        // edits of the OCR number.
        findViewById<View>(R.id.ly_idcard_num).isClickable = false
    }

    var idCardBackBitmapPath: String? = ""
    var memberType: Int = 1 // 普通家庭成员类型
    var memberEntity: MemberEntity? = null

    /**
     * Seeds idCardInfo with a stored member's card image ids and shows their card number. A null
     * memberInfo gives null ids and empty text.
     */
    fun initIdCardInfo(memberInfo: MemberEntity?) {
        if (idCardInfo == null) {
            idCardInfo = RecognizeResultInfo()
        }
        idCardInfo?.front_image_id = memberInfo?.identityFrontImageId
        idCardInfo?.back_image_id = memberInfo?.identityBackImageId
        id_card_num.text = memberInfo?.identityCardNum

        // With IS_SELF set, the ID photo and confirm button are hidden and every editable row, the
        // contacts icon and the face photo stop taking taps.
        var isSelf = intent.getBooleanExtra(IS_SELF, false)
        if (isSelf) {
            id_CardPic.visibility = View.GONE
            btn_confirm.visibility = View.GONE
            findViewById<View>(R.id.ly_member_name).isClickable = false
            findViewById<View>(R.id.ly_member_phone).isClickable = false
            findViewById<View>(R.id.ly_member_identity).isClickable = false
            findViewById<ImageView>(R.id.iv_mail_list).isClickable = false
            img_PersonImage.isClickable = false
            findViewById<View>(R.id.ly_idcard_num).isClickable = false
        }
    }

    /**
     * Sets only the two image ids and leaves the name, the number and the on-screen fields
     * untouched.
     */
    fun initIdCardInfo(frontImageId: String?, backImageId: String?) {
        if (idCardInfo == null) {
            idCardInfo = RecognizeResultInfo()
        }
        idCardInfo?.front_image_id = frontImageId
        idCardInfo?.back_image_id = backImageId
    }

    /**
     * Always returns a non-null object. The current name and ID number text is copied into
     * idCardInfo before it is passed to the upload screen.
     */
    fun getRecognizeResult(): RecognizeResultInfo? {
        if (idCardInfo != null) {
            idCardInfo?.idCardResult?.idCard?.idcode = id_card_num.text.toString()
            idCardInfo?.idCardResult?.idCard?.name = tv_member_name.text.toString()
        } else {
            // A fresh object gets its nested result and card objects first, so the two writes
            // below have somewhere to go.
            idCardInfo = RecognizeResultInfo()
            idCardInfo?.idCardResult = RecognizeResultInfo.IdCardResult()
            idCardInfo?.idCardResult?.idCard = RecognizeResultInfo.IdCardBean()
            idCardInfo?.idCardResult?.idCard?.idcode = id_card_num.text.toString()
            idCardInfo?.idCardResult?.idCard?.name = tv_member_name.text.toString()
        }
        return idCardInfo
    }

    /**
     * Maps the three labels to "2", "1" and "0"; any other input, including "", also gives "0".
     */
    fun getSexCode(value: String): String {
        return when (value) {
            "女" -> "2"
            "男" -> "1"
            "保密" -> "0"
            else -> "0"
        }
    }

    /**
     * The request codes are mutable vars; changing one at runtime changes which branch of
     * onActivityResult matches.
     */
    companion object {
        var REQUEST_CODE_MEMBER_NAME = 0//真实姓名
        var REQUEST_CODE_MEMBER_PHONE = 1//手机号码
        var REQUEST_CODE_MEMBER_IDENTITY = 2//用户身份
        var REQUEST_CODE_CHECK_IN_START_DATE = 3//入住开始日期
        var REQUEST_CODE_CHECK_IN_END_DATE = 4//入住结束日期

        /**
         * Intent extra key read in initView to set memberType, which defaults to 1 when absent.
         */
        val FAMILY_MEMBER_TYPE = "FAMILY_MEMBER_TYPE"//添加人员类型（家庭人员、授权人员、临时人员）
        val FAMILY_MEMBER = "family_member"

        //当前是否是自己
        val IS_SELF = "is_self"

        /**
         * Request code for the ID card upload screen opened from id_CardPic.
         */
        var REQUEST_IDCARD_INFO = 0x1002

        /**
         * Static join point parts for the two permission-gated methods. The method name strings
         * must match the real method names.
         */
        private val ajcFactory = Factory("EditMemberActivity.kt", EditMemberActivity::class.java)
        private val ajc_jp_permissionSelectBitmap: JoinPoint.StaticPart = ajcFactory.makeSJP("method-execution",
            ajcFactory.makeMethodSig("2", "permissionSelectBitmap", "com.lib.common.activity.EditMemberActivity", "", "", "", "void"), 256)
        private val ajc_jp_permissionMemberPhone: JoinPoint.StaticPart = ajcFactory.makeSJP("method-execution",
            ajcFactory.makeMethodSig("2", "permissionMemberPhone", "com.lib.common.activity.EditMemberActivity", "", "", "", "void"), 267)

        /**
         * Looks the method up by name with no parameters to read its PermissionBegin annotation.
         * Renaming a gated method without updating its string makes getDeclaredMethod throw
         * NoSuchMethodException.
         */
        private fun permissionAnnotation(method: String): PermissionBegin =
            EditMemberActivity::class.java.getDeclaredMethod(method).getAnnotation(PermissionBegin::class.java)

        /**
         * The permission-gated body of permissionSelectBitmap, reached only through
         * EditMemberActivityAjcClosure1.run.
         */
        @JvmStatic
        fun permissionSelectBitmap_aroundBody0(obj: EditMemberActivity, joinPoint: JoinPoint) {
            // Opens the face choice sheet: false picks the face camera path in selectBitmap.
            obj.selectBitmap(false)
            KLog.i("----permissionBegin>>>")
        }

        /**
         * The permission-gated body of permissionMemberPhone, reached only through
         * EditMemberActivityAjcClosure3.run.
         */
        @JvmStatic
        fun permissionMemberPhone_aroundBody2(obj: EditMemberActivity, joinPoint: JoinPoint) {
            // The picked contact comes back to onActivityResult under REQUEST_CODE_MEMBER_PHONE,
            // where its number is cleaned into the phone field.
            val it = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
            obj.startActivityForResult(it, REQUEST_CODE_MEMBER_PHONE)
            KLog.i("----permissionBegin>>>")
        }
    }
}
