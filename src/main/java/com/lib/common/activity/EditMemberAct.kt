package com.lib.common.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.utils.CheckPicUtil
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.app_baselib.utils.VerifyUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lib.common.R
import com.lib.common.base.BaseHttpActivity
import com.lib.common.entity.MemberEntity
import com.lib.common.entity.RoomAuthenticationRequst
import com.lib.common.utils.DialogUtils
import com.lib.common.utils.ToastHelper
import com.lib.common.widget.CustomDatePicker
import com.lib.common.widget.TitleBar
import com.socks.library.KLog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Des : 编辑人员信息
 */
abstract class EditMemberAct : BaseHttpActivity() {

    var memberEntity:MemberEntity?=null
    var idCardInfo: RecognizeResultInfo? = null
    private var nowDate: String? = null
    private var customDatePicker: CustomDatePicker? = null
    private val hintRunnable = Runnable{
        findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.act_edit_member
    }

    override fun initData() {
    }

    /**
     * 标题
     */
    private fun getTitleText():String {
        return when(memberType){
            1-> "家人管理"
            2-> "租客管理"
            3-> "代理业主管理"
            else->""
        }
    }

    open fun isEdit():Boolean{
        return isModify
    }

    /**
     * 第二标题
     */
    private fun getSecondTitle():String {
        return when(memberType){
            1-> {
                if(!isEdit()){
                    "填写物业登记信息"
                }else{
                    "编辑物业登记信息"
                }
            }
            2-> {
                if(!isEdit()){
                    "填写租客信息"
                }else{
                    "编辑租客信息"
                }
            }
            3-> {
                if(!isEdit()){
                    "填写代理业主信息"
                }else{
                    "编辑代理业主信息"
                }
            }
            else->""
        }
    }

    var memberType = 1
    var isModify = false
    private fun showItemView() {
        when (memberType) {
            1->{
                //注册家人
            }
            2->{
                //租客
                findViewById<ConstraintLayout>(R.id.cl_family).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_tenant).visibility = View.VISIBLE
            }
            3->{
                //代理
                findViewById<ConstraintLayout>(R.id.cl_family).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_tenant).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_time_label).text = "授权时间"
            }
        }
    }



    override fun onDestroy() {
        // Unregisters only if registered, which matches the guarded register in initView().
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }


    override fun initView() {
        // The guard avoids a duplicate-registration error if initView() runs again for the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        etName = findViewById<EditText>(R.id.et_name)
        etPhone = findViewById<EditText>(R.id.et_phone)
        tvRelation = findViewById<TextView>(R.id.tv_relation)
        etIDCard = findViewById<EditText>(R.id.et_idcard)
        tvStartDate = findViewById<TextView>(R.id.et_time_start)
        tvEndDate = findViewById<TextView>(R.id.et_time_end)
        ivFace = findViewById<ImageView>(R.id.iv_face)
        clCeng = findViewById<ConstraintLayout>(R.id.cl_ceng)
        btConfirm = findViewById<TextView>(R.id.bt_confirm)
        ivIDCard = findViewById<ImageView>(R.id.iv_idcard)
        // Member type defaults to 1 (family) and modify mode to false when the extras are absent.
        memberType = intent.getIntExtra(EXTRA_MEMBER_TYPE,1)
        isModify = intent.getBooleanExtra(EXTRA_IS_MODIFY,false)
        if(memberType==1){
            findViewById<TextView>(R.id.tv_phone_label_x).visibility = View.GONE
        }
        findViewById<TitleBar>(R.id.mTitleBar).initTitleBar(this,getTitleText())
        findViewById<TextView>(R.id.tv_second_title).text = getSecondTitle()

        showItemView()
        findViewById<TextView>(R.id.tv_face_hint).text = if(!isEdit()) "请添加人脸正面照" else "点击重新拍摄人脸照"
        requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.id_card_camera_photograph)
                .skipMemoryCache(true)
        findViewById<ImageView>(R.id.iv_face).setOnClickListener {
            // While verification is required for this user, the face photo of an existing member
            // cannot be retaken. New members can always pick a photo.
            if(!(UserManage.getInstance().needVerify()&&isModify)){
                permissionSelectBitmap()
            }
        }

        findViewById<TextView>(R.id.bt_confirm).setOnClickListener {
            checkSubmit()
        }

        val roomInfo = UserManage.getInstance().roomInfo

        findViewById<TextView>(R.id.tv_address).text = "${roomInfo?.community_name?:""}${roomInfo?.periods_name?:""}${roomInfo?.build_name?:""}${roomInfo?.unit_name?:""}${roomInfo?.door_name?:""}"

        findViewById<ImageView>(R.id.iv_idcard).setOnClickListener {
            ARouter.getInstance().build("/user/IDCardUploadActivity")
                    .withInt("PIC_TYPE", 1)
                    .withParcelable("uploadIDCardReturnEvent", getRecognizeResult())
                    .navigation(this@EditMemberAct, REQUEST_IDCARD_INFO)
        }
        findViewById<TextView>(R.id.et_time_start).setOnClickListener {
            showDatePicker(findViewById<TextView>(R.id.et_time_start), REQUEST_CODE_CHECK_IN_START_DATE)

        }
        findViewById<TextView>(R.id.et_time_end).setOnClickListener {
            showDatePicker(findViewById<TextView>(R.id.et_time_end), REQUEST_CODE_CHECK_IN_END_DATE)
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes any loading dialog so it does not stay on screen after the activity leaves the
        // foreground.
        closeLoadDialog()
    }

    override fun onHttpFail(msg: String?) {
        closeLoadDialog()
        msg?.apply {
            showToast(msg)
        }
    }

    private fun showDatePicker(view: TextView,type:Int) {
        // The picker and today's date are created once and reused. So `nowDate` stays at the day
        // of the first open, even if the activity outlives midnight.
        if (customDatePicker == null) {
            nowDate = DateUtils.getFormatedDate(System.currentTimeMillis(), DateUtils.formaterYMD2, "")
            customDatePicker = CustomDatePicker(this)
            customDatePicker?.showSpecificTime(true)
            customDatePicker?.setIsLoop(true)
        }
        // The result handler is replaced on every open, so the chosen time goes only to the field
        // that opened the picker.
        customDatePicker?.setResultHandler(object : CustomDatePicker.ResultHandler {
            override fun handle(time: String?) {
                if (time!=null){
                    view.text = time
                }
            }
            override fun cancle() {
            }
        })
        if (type== REQUEST_CODE_CHECK_IN_START_DATE){
            // With an empty field, the start picker opens at today 00:00 and the end picker at
            // today 23:59. A filled field reopens at its current value.
            customDatePicker?.show(if (TextUtils.isEmpty(view.text)) "$nowDate 00:00" else view.text.toString())
        }else{
            customDatePicker?.show(if (TextUtils.isEmpty(view.text)) "$nowDate 23:59" else view.text.toString())
        }
    }

    /**
     * Creates the nested holders when absent, then always overwrites name and ID number with the
     * current field text. The upload screen therefore starts from what the user typed.
     */
    fun getRecognizeResult():RecognizeResultInfo?{
        if(idCardInfo==null){
            idCardInfo = RecognizeResultInfo()
            idCardInfo?.idCardResult = RecognizeResultInfo.IdCardResult()
            idCardInfo?.idCardResult?.idCard = RecognizeResultInfo.IdCardBean()
        }
        idCardInfo?.idCardResult?.idCard?.idcode = findViewById<EditText>(R.id.et_idcard).text.toString()
        idCardInfo?.idCardResult?.idCard?.name = findViewById<EditText>(R.id.et_name).text.toString()
        return idCardInfo
    }

    fun getRoomAuthenticationRequst(relationCode:String):RoomAuthenticationRequst{
        return RoomAuthenticationRequst().apply {
            // Falls back to an empty string so that a null or empty bindUuid never reaches the
            // request.
            uuid = if(TextUtils.isEmpty(UserManage.getInstance().accountTypeInfo?.bindUuid)){""}else{UserManage.getInstance().accountTypeInfo?.bindUuid}
            informationType = "1"
            msgType = "1"
            title = "授权通知"
            this.relationCode = relationCode
            isAutoAuthentication = "0"
            appType = this@EditMemberAct.getAppType()
            phone = etPhone.text.toString()
            // `title` here is the activity title, not the request's title field, which was set to
            // "授权通知" above.
            informationContent =  "用户${etPhone.text}请求成为${this@EditMemberAct.title}的${relation_name}"

            UserManage.getInstance().roomInfo?.let {
                communityCode = it.community_code
                doorCode = it.door_number
            }
        }
    }

    private fun isAuthorization():Boolean{
        return memberType== 3
    }
    /**
     * 房间认证请求的应用类型，由账号类型决定
     */
    private fun getAppType():String{
        // Authorization requests (member type 3) always use app type 4, whatever the account type.
        if(isAuthorization()){
            return 4.toString()
        }
        var appType = 0
        when {
            UserManage.getInstance().accountTypeInfo?.accountType == (5) -> appType = 6
            // An account of type 2 gets 5 for tenant or agent members and 3 for family members.
            // For example, accountType 2 with memberType 1 gives "3".
            UserManage.getInstance().accountTypeInfo?.accountType == (2) -> appType = if (memberType!= 1) 5 else 3
            UserManage.getInstance().accountTypeInfo?.accountType == (3) -> appType = 3
            UserManage.getInstance().accountTypeInfo?.accountType == (6) -> appType = 6
            UserManage.getInstance().accountTypeInfo?.accountType == (4) -> appType = 5
        }
        // An unmapped account type, or missing account info, leaves appType at 0. That shows an
        // empty toast and throws, which aborts building the request.
        if (appType == 0) {
            ToastUtil.showLong("")
            throw RuntimeException("")
        }
        return appType.toString()
    }


    var faceBitmapPath: String = ""
    var faceImageId: String = ""

    @PermissionBegin(requestCode = 1001,
            value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA])
    private fun permissionSelectBitmap() {
        val intentToPic = Intent(this, UserPhotographActivity::class.java)
        startActivityForResult(intentToPic, Constants.FACE_REQUEST_CODE)
        KLog.i("----permissionBegin>>>")
    }
    /**
     * Checks run in a fixed order and stop at the first failure, so only one hint shows at a time.
     * Family members (type 1) need a relation; the other types need a valid phone and both dates.
     */
    private fun checkSubmit(){
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_name).text)){
            showErrHint("请输入姓名")
            return
        }

        if(memberType != 1){
            if (!VerifyUtil.isMobile(findViewById<EditText>(R.id.et_phone).text.toString())) {
                showErrHint("请输入正确的手机号码")
                return
            }
        }
        if (memberType == 1) {
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_relation).text)) {
                showErrHint("请选择关系")
                return
            }
        }

        if(memberType != 1){
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.et_time_start).text)) {
                showErrHint("请填写时间")
                return
            }

            if (TextUtils.isEmpty(findViewById<TextView>(R.id.et_time_end).text)) {
                showErrHint("请填写时间")
                return
            }
        }

        if (!VerifyUtil.isIDCard(findViewById<EditText>(R.id.et_idcard).text.toString())) {
            showErrHint("请输入正确的身份证号码")
            return
        }

        // `faceImageId` is set only after a face check succeeds, so a picked photo that failed the
        // check still blocks submission.
        if (TextUtils.isEmpty(faceImageId)) {
            showErrHint("缺少人脸图片")
            return
        }

        // Both ID card images are needed only when the room is approved ("Y") or OCR checking is
        // on (1). An empty or null id counts as missing.
        if(isMustUploadIDcard()&&(TextUtils.isEmpty(idCardBitmapPath)||TextUtils.isEmpty(idCardBackBitmapPath))){
            showErrHint("请上传身份证证件")
            return
        }

        // 确认对话框的内容
        val contentView: View = View.inflate(this@EditMemberAct, R.layout.dialog_add_member_conetnt, null)
        contentView.findViewById<TextView>(R.id.tv_name).text = etName.text
        contentView.findViewById<TextView>(R.id.tv_member_type).text = idRelationName
        contentView.findViewById<TextView>(R.id.tv_valid_pass_time).text = "${tvStartDate.text.toString()}~${tvEndDate.text.toString()}"
        // Without the date requirement there is no confirmation dialog, and submission starts
        // straight away.
        if(ifMustInputDate()){
            DialogUtils.showTwoButtonDialog(this@EditMemberAct,contentView, View.OnClickListener {
                submitRequest()
            },true)
        }else{
            submitRequest()
        }


    }

    abstract fun submitRequest()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or data-less results are ignored. The ID card result from REQUEST_IDCARD_INFO
        // does not come through here; it arrives through the EventBus subscriber below.
        if (resultCode == Activity.RESULT_OK&&data!=null) {
            when (requestCode) {
                Constants.FACE_REQUEST_CODE -> showPersonPic(data)
            }
        }
    }

    fun ifMustInputDate():Boolean{
        // Members of type 2 or 3 must confirm dates in a dialog before submitting, unless the
        // account type is 5 or 6. The `!!` means `accountTypeInfo` must already be set, or this
        // throws.
        if (memberType!= 1 && UserManage.getInstance().accountTypeInfo!!.accountType != 5 && UserManage.getInstance().accountTypeInfo!!.accountType != 6){
            return true
        }
        return false
    }
    fun isMustUploadIDcard():Boolean{
        if (UserManage.getInstance().roomInfo?.isApprove =="Y" || UserManage.getInstance().roomInfo?.checkOCR == 1){
            return true
        }
        return false
    }
    fun isSelectIdentity():Boolean{
        // This is the exact inverse of ifMustInputDate(): an identity can be selected for family
        // members, or when the account type is 5 or 6. The two methods must change together.
        if (memberType != 1 && UserManage.getInstance().accountTypeInfo!!.accountType != 5 && UserManage.getInstance().accountTypeInfo!!.accountType != 6){
            return false
        }
        return true
    }


    private fun showPersonPic(data: Intent) {
        try {
            val imgPath = data.getStringExtra(Constants.KEY_BitmapPath)
            // An empty path skips the check, and the loading dialog is never shown.
            if (!TextUtils.isEmpty(imgPath)) {
                showLoadDialog(getString(R.string.verifying_face))
                CheckPicUtil.ins().checkFace(imgPath, object : CheckPicUtil.ICheckResult {
                    override fun checkSucceed(recognizeResultInfo: RecognizeResultInfo) {
                        closeLoadDialog()
                        // The face image comes back as base64 and is decoded into a bitmap for
                        // display. Glide's memory cache is skipped through `requestOptions`.
                        faceBitmapPath = recognizeResultInfo.image_base64
                        faceImageId = recognizeResultInfo.face_image_id
                        Glide.with(this@EditMemberAct)
                                .load(CheckPicUtil.stringtoBitmap(faceBitmapPath))
                                .apply(requestOptions!!)
                                .into(findViewById(R.id.iv_face))
                        // The overlay marks that a verified face photo is present.
                        findViewById<ConstraintLayout>(R.id.cl_ceng).visibility = View.VISIBLE
                    }

                    override fun checkFailure(errorMsg: String) {
                        closeLoadDialog()
                        if (errorMsg.isNotEmpty()) {
                            showErrHint(errorMsg)
                        } else {
                            showErrHint(getString(R.string.face_unavailable))
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 身份证
     */
    var idCardBitmapPath: String? = ""
    var idCardBackBitmapPath: String? = ""
    private var requestOptions: RequestOptions? = null
    /**
     * Fills the form from a recognized ID card and stores both image ids, which satisfies the
     * upload check in checkSubmit().
     */
    @Subscribe
    fun onRecognizeResultInfo(recognizeResultInfo: RecognizeResultInfo) {
        idCardInfo = recognizeResultInfo
        etName.setText(idCardInfo?.idCardResult?.idCard?.name)
        etName.setClickable(false)
        etIDCard.setText(idCardInfo?.idCardResult?.idCard?.idcode)
        etIDCard.setClickable(false)
        idCardBitmapPath = idCardInfo?.front_image_id
        idCardBackBitmapPath = idCardInfo?.back_image_id
    }

    fun initIdCardInfo(memberInfo:MemberEntity?){
        if(idCardInfo==null){
            idCardInfo = RecognizeResultInfo()
        }
        // Only records the image ids on `idCardInfo`. The ids used by the upload check are left
        // unchanged; the two-argument overload also sets those.
        idCardInfo?.front_image_id = memberInfo?.identityFrontImageId
        idCardInfo?.back_image_id = memberInfo?.identityBackImageId
        etIDCard.setText(memberInfo?.identityCardNum)
    }

    fun initIdCardInfo(frontImageId:String?,backImageId:String?){
        if(idCardInfo==null){
            idCardInfo = RecognizeResultInfo()
        }
        idCardInfo?.front_image_id = frontImageId
        idCardInfo?.back_image_id = backImageId
        idCardBitmapPath = idCardInfo?.front_image_id
        idCardBackBitmapPath = idCardInfo?.back_image_id
    }

    fun showErrHint(msg:String){
        // While the soft keyboard is showing, the hint is shown as a toast, since the inline hint
        // may be covered.
        if(isSoftShowing()){
            ToastHelper.show(msg, 1)
        }else{
            // Removes any pending hide first, so a new message stays for a full 3000 ms instead of
            // vanishing with the previous message's timer.
            findViewById<TextView>(R.id.tv_hint).removeCallbacks(hintRunnable)
            findViewById<TextView>(R.id.tv_hint).text = msg
            findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hint).postDelayed(hintRunnable,3000)
        }
    }


    companion object {
        val EXTRA_MEMBER_TYPE: String ="EXTRA_MEMBER_TYPE"
        val EXTRA_IS_MODIFY: String ="EXTRA_IS_MODIFY"
        var REQUEST_IDCARD_INFO: Int = 0x1002
        var REQUEST_CODE_CHECK_IN_START_DATE: Int = 0x3
        var REQUEST_CODE_CHECK_IN_END_DATE: Int = 0x4
        /**
         * 0保密，1男，2女
         */
        fun getSexCode(sex:String) : String{
            return when (sex) {
                "男"->"1"
                "女"->"2"
                else-> "0"
            }
        }
    }

    lateinit var etName:EditText
    lateinit var etIDCard:EditText
    lateinit var etPhone:EditText

    lateinit var clCeng:View
    lateinit var btConfirm:TextView
    lateinit var tvStartDate:TextView
    lateinit var tvEndDate:TextView
    lateinit var ivIDCard:ImageView
    /**
     * 注册家人
     */
    lateinit var tvRelation:TextView
    var idRelationCode:String?= null
    var idRelationName:String? =null
    lateinit var ivFace:ImageView

}
