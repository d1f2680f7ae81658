/*
 * Drives a visitor-invitation form. Text fields are filled through input dialogs and dates through
 * one lazily built date picker. Visit count, visit purpose and a contact's phone number come from
 * other screens whose results arrive in onActivityResult. Each input ends up either in an
 * on-screen TextView or in the shared requst object; on confirm, getAddVisitRecordRequst checks
 * the TextViews, copies them into that same requst and hands it to the presenter. setViewValue
 * must bind the lateinit TextViews in initView before any click or result is handled. After a
 * successful reply, requst gains the invite code and record id and is passed to the share screen
 * before this activity finishes.
 */
package com.galvito.module.room.activity.visiting

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.provider.ContactsContract
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.AppUtil
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.app_baselib.utils.VerifyUtil
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.galvito.module.room.R
import com.galvito.module.room.activity.SelectCodeValueActivity
import com.galvito.module.room.entity.AddVisitRecordRequest
import com.galvito.module.room.entity.AddVisitRecordResponse
import com.galvito.module.room.entity.VisitingListEntity
import com.galvito.module.room.mvp.contract.IVisitingInfoContract
import com.galvito.module.room.mvp.presenter.VisitingInfoPresenter
import com.blankj.utilcode.util.ToastUtils
import com.lib.common.activity.EditMemberActivity
import com.lib.common.activity.TextInputActivity
import com.lib.common.base.BaseHttpActivity
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.dialog.TextInputDialog
import com.lib.common.entity.CodeValueEntity
import com.lib.common.widget.CustomDatePicker
import com.lib.common.widget.TitleBar

@Deprecated("VisitorInvitationAct")
class VisitorInvitationActivit : BaseHttpActivity(),IVisitingInfoContract.IView  {
    /**
     * One span instance, reused by every label built in getSpannableString to colour the trailing
     * asterisk of required fields.
     */
    private val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#CE3D3A"))
    private lateinit var visitingInfoPresenter:VisitingInfoPresenter
    /**
     * Created on the first showDatePicker call and reused for both the start and the end date
     * field.
     */
    private var customDatePicker: CustomDatePicker? = null
    /**
     * Today's date, formatted with DateUtils.formaterYMD2 when the picker is first created; it
     * seeds the default start and end times.
     */
    private var nowDate:String? = null
    companion object {
        /**
         * Distinct request codes let onActivityResult tell which screen returned; the start and
         * end date codes also tell showDatePicker which default time to offer.
         */
        var REQUEST_CODE_VISITOR_NAME =0  //访客姓名
        var REQUEST_CODE_VISITOR_PHONE =1  //访客手机号吗
        var REQUEST_CODE_VISITOR_CAUSE =2  //来访目的
        var REQUEST_CODE_VISITOR_NUM =3  //来访人数
        var REQUEST_CODE_VISITOR_NUMBER_PLATE =4  //车牌号码
        var REQUEST_CODE_VISITOR_START_DATE =5  //开始时间
        var REQUEST_CODE_VISITOR_END_DATE =6  //结束时间

    }
    private lateinit var etVisitorName:TextView
    private lateinit var etVisitorPhone:TextView
    private lateinit var etVisitorPurpose:TextView
    private lateinit var etVisitorNum:TextView
    private lateinit var etVisitorNumberPlate:TextView
    /**
     * Accumulates the request over the screen's life: visit count and purpose are written when
     * those pickers return, the text fields on confirm, and the invite code and record id after
     * the server replies.
     */
    var requst = AddVisitRecordRequest()
    /**
     * Stores the presenter in the lateinit field before returning it, so addVisitRecord can call
     * it directly.
     */
    override fun createPresenter(): IBaseContract.IPresenter? {
       visitingInfoPresenter = VisitingInfoPresenter(this,this)
        return visitingInfoPresenter
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_visitor_invitation
    }

    /**
     * setViewValue must run first because it binds the lateinit TextViews that onClick and
     * onActivityResult read.
     */
    override fun initView() {
        setViewValue()
        findViewById<TitleBar>(R.id.mTitleBar).initTitleBar(this,"访客邀请")
    }

    /**
     * Dispatches by view id. Free text goes to a dialog that edits the row's TextView in place,
     * while count and purpose open other screens and come back through onActivityResult.
     */
    fun onClick(view: View) {
        if (view.id == R.id.btn_confirm) {
            addVisitRecord()
        } else if (view.id == R.id.ed_start_date) { //开始时间
            val view1 = findViewById<TextView>(R.id.ed_start_date)

            showDatePicker(view1, REQUEST_CODE_VISITOR_START_DATE)
        } else if (view.id == R.id.ed_end_date) {  //结束时间
            val view1 = findViewById<TextView>(R.id.ed_end_date)
            showDatePicker(view1, REQUEST_CODE_VISITOR_END_DATE)
        }else  if (view.id == R.id.ly_visitor_name) {
            var s1 = etVisitorName.text.toString()
            showTextInputDialog( "访客姓名",s1,etVisitorName)

        }  else  if (view.id == R.id.ly_visitor_phone) {
            var s1 = etVisitorPhone.text.toString()
            showTextInputDialog( "手机号码",s1,etVisitorPhone)

        }  else  if (view.id == R.id.ly_visitor_number_plate) {
            var s1 = etVisitorNumberPlate.text.toString()
            showTextInputDialog( "车牌号码",s1,etVisitorNumberPlate)

        } else if (view.id == R.id.ly_visitor_num) {    //访客人数
            // Offers the fixed choices of one to five visitors; the picked value returns in the
            // visitorNum extra.
            var list = mutableListOf<String>()
            list.add("1人")
            list.add("2人")
            list.add("3人")
            list.add("4人")
            list.add("5人")
            SelectVisitorNumActivity.launch(this,list as java.util.ArrayList<String>, REQUEST_CODE_VISITOR_NUM)
        } else  if (view.id == R.id.ly_visitor_purpose) {   //来访目的

            // The picked CodeValueEntity returns in the entity extra and fills both the purpose
            // text and the cause fields of requst.
            SelectCodeValueActivity.launch(this,"来访目的",
                    "209", REQUEST_CODE_VISITOR_CAUSE)

        }
    }



    /**
     * Starts TextInputActivity for a result; name and plate results of that kind are read from the
     * content extra in onActivityResult.
     */
    private fun launchTextInputActivity(
        title: String,
        inputContent: String,
        requestCode: Int
    ) {
        TextInputActivity.launch(this, title, inputContent, requestCode)
    }



    private fun showTextInputDialog(
        title: String,
        inputContent: String,
        view:TextView
    ) {
        // The callback writes straight into the passed TextView, which getAddVisitRecordRequst
        // reads later; nothing goes into requst here.
        val textInputDialog = TextInputDialog.newInstance(title, inputContent)
        textInputDialog.show(supportFragmentManager)
        textInputDialog.setOnInputResultListener(object : TextInputDialog.OnInputResultListener{
            override fun onResult(content: String) {
                view.text = content
            }
        })
    }

    /**
     * These callbacks only defer to inherited behaviour; this screen acts only on the add-record
     * result.
     */
    override fun onDeleteVisitRecordRequst() {
        super.onDeleteVisitRecordRequst()
    }

    override fun onUptVisitRecordRequst() {
        super.onUptVisitRecordRequst()
    }

    override fun onVisitingInfoListRequst(entity: VisitingListEntity) {
        super.onVisitingInfoListRequst(entity)
    }

    override fun onVisitorCauseRequst(causes: List<CodeValueEntity>) {
        super.onVisitorCauseRequst(causes)
    }


    /**
     * A null request means a validation toast was already shown, so the method just stops. Without
     * an account type and a room, nothing is sent and no message appears; otherwise the loading
     * dialog opens and stays until onAddVisitRecordRequst or onHttpFail closes it.
     */
    private fun addVisitRecord() {
        var item = getAddVisitRecordRequst()
      if(item == null)return

        if(UserManage.instance.isAccountTypeNotEmpty()&&UserManage.instance.isRoomNotEmpty()){
            showLoadDialog()
            visitingInfoPresenter.addVisitRecord(UserManage.instance.accountTypeInfo!!.bindUuid!!,
                UserManage.instance.roomInfo!!.room_id,
                1,"","",item!!)
        }

    }
    private fun showDatePicker(
        view: TextView,
        type: Int
    ) {

        // Built only once, so nowDate stays fixed at the moment the picker was first opened.
        if (customDatePicker == null) {
            nowDate = DateUtils.getFormatedDate(System.currentTimeMillis(),
                    DateUtils.formaterYMD2, "")
            customDatePicker = CustomDatePicker(this)
            customDatePicker?.showSpecificTime(true)
            customDatePicker?.setIsLoop(true)
        }
        if (customDatePicker != null) {
            // The handler is replaced on every call, so the chosen time lands in the TextView
            // passed this time rather than the one from an earlier opening; a null time leaves the
            // field as it was.
            customDatePicker!!.setResultHandler(object : CustomDatePicker.ResultHandler {
                override fun handle(time: String?) {
                    if (time != null) {
                        view.text = time
                    }
                }

                override fun cancle() {

                }

            })
        }


        // An empty start field opens at "<nowDate> 00:00" and an empty end field at "<nowDate>
        // 23:59"; a filled field reopens at its current text.
        if (type == REQUEST_CODE_VISITOR_START_DATE) {
            customDatePicker?.show(if (TextUtils.isEmpty(view.text)) "$nowDate 00:00" else view.text.toString())
        } else {
            customDatePicker?.show(if (TextUtils.isEmpty(view.text)) "$nowDate 23:59" else view.text.toString())
        }
    }


    /**
     * requst is the same object filled in getAddVisitRecordRequst, so the share screen receives
     * the form data plus the server's invite code and record id before this activity finishes.
     */
    override fun onAddVisitRecordRequst(entity: AddVisitRecordResponse) {
        showToast("邀请成功")
        closeLoadDialog()
        requst.inviteCode = entity.inviteCode
        requst.visitRecordId = entity.visitRecordId
        ShareVisitorInfoActivity.launch(this,requst)
        finish()
    }
    /**
     * Only the loading dialog is closed; the form keeps its values, so confirm can be pressed
     * again.
     */
    override fun onHttpFail(msg: String) {
        closeLoadDialog()
    }
    /**
     * Checks run in order and stop at the first failure, with its toast: name, phone format via
     * VerifyUtil.isMobile, start time, end time, purpose. Visitor count and plate are not checked
     * here.
     */
    private fun getAddVisitRecordRequst():AddVisitRecordRequest?{

        if(TextUtils.isEmpty(etVisitorName.text)){
            showToast("请输入访客姓名")
            return null
        }
        if(TextUtils.isEmpty(etVisitorName.text)||!VerifyUtil.isMobile(etVisitorPhone.text.toString())){
            showToast("请输正确的手机号码")
            return null
        }
        var ed_start_date = findViewById<TextView>(R.id.ed_start_date)
        var ed_end_date = findViewById<TextView>(R.id.ed_end_date)


        if(TextUtils.isEmpty(ed_start_date.text)){
            showToast("请选择访客时间")
            return null
        }

        if(TextUtils.isEmpty(ed_end_date.text)){
            showToast("请选择访客时间")
            return null
        }
        if(TextUtils.isEmpty(etVisitorPurpose.text)){
            showToast("请选择到访目的")
            return null
        }

        requst.name = etVisitorName.text.toString()
        requst.phone = etVisitorPhone.text.toString()
        // Times are parsed with the pattern yyyy/MM/dd HH:mm, so the text the picker writes has to
        // match that pattern for the conversion.
        requst.startTime = DateUtils.stringToLong(ed_start_date.text.toString(),"yyyy/MM/dd HH:mm")
        requst.endTime = DateUtils.stringToLong(ed_end_date.text.toString(),"yyyy/MM/dd HH:mm")
        requst.carNumber = etVisitorNumberPlate.text.toString()
        // Without room info, communityCode and address keep whatever requst already held.
        val info = UserManage.instance.roomInfo
        if (info != null) {
            requst.communityCode = info.community_code
            requst.address = getAddress(info)
        }
        return requst
    }



    /**
     * Joins the non-empty parts in community, period, building, unit, door order with no
     * separator; parts "A", empty, "B", "C", "D" give "ABCD".
     */
    private fun getAddress(item:RoomInfoEntity):String{

        val address = StringBuffer()

        if (!TextUtils.isEmpty(item.community_name))
            address.append(item.community_name)
        if (!TextUtils.isEmpty(item.periods_name))
            address.append(item.periods_name)
        if (!TextUtils.isEmpty(item.build_name))
            address.append(item.build_name)
        if (!TextUtils.isEmpty(item.unit_name))
            address.append(item.unit_name)
        if (!TextUtils.isEmpty(item.door_name))
            address.append(item.door_name)
       return  address.toString()
    }
    /**
     * Each form row is an included layout that reuses the ids tv_content and tv_item_name, so
     * every lookup first finds the row and then searches inside it.
     */
    private fun setViewValue() {

        etVisitorName = findViewById<View>(R.id.ly_visitor_name).findViewById(R.id.tv_content)
        etVisitorPhone = findViewById<View>(R.id.ly_visitor_phone).findViewById(R.id.tv_content)
        etVisitorPurpose = findViewById<View>(R.id.ly_visitor_purpose).findViewById(R.id.tv_content)
        etVisitorNum = findViewById<View>(R.id.ly_visitor_num).findViewById(R.id.tv_content)
        etVisitorNumberPlate = findViewById<View>(R.id.ly_visitor_number_plate).findViewById(R.id.tv_content)

        findViewById<View>(R.id.ly_visitor_name).findViewById<TextView>(R.id.tv_item_name).text = getSpannableString("访客姓名*")
        etVisitorName.hint = "请输入"

        findViewById<View>(R.id.ly_visitor_phone).findViewById<TextView>(R.id.tv_item_name).text = getSpannableString("访客手机号码*")
        etVisitorPhone.hint = "请输入"
        findViewById<View>(R.id.ly_visitor_phone).findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
        // The contacts icon beside the phone row starts the contact pick; that row's arrow is
        // hidden.
        findViewById<ImageView>(R.id.iv_mail_list).setOnClickListener {
            permissionBegin()
        }
        etVisitorPhone.inputType = InputType.TYPE_CLASS_PHONE
        findViewById<View>(R.id.ly_visitor_purpose).findViewById<TextView>(R.id.tv_item_name).text = getSpannableString("到访目的*")
        etVisitorPurpose.hint = "请选择"

        findViewById<View>(R.id.ly_visitor_num).findViewById<TextView>(R.id.tv_item_name).text = getSpannableString("访客人数*")
        etVisitorNum.hint = "请选择"
        // The plate label has no asterisk, so it is set as plain text rather than through
        // getSpannableString.
        findViewById<View>(R.id.ly_visitor_number_plate).findViewById<TextView>(R.id.tv_item_name).text =  "车牌号码"
        etVisitorNumberPlate.hint = "请输入"
        findViewById<TextView>(R.id.tv_item_date).text = getSpannableString("访客时间*")

    }
    /**
     * Annotated with READ_CONTACTS and request code 1001 for the permission library. The body
     * opens the system contact picker, whose chosen contact URI comes back in onActivityResult.
     */
    @PermissionBegin(requestCode = 1001, value = [Manifest.permission.READ_CONTACTS])
    fun permissionBegin() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        startActivityForResult(intent, EditMemberActivity.REQUEST_CODE_MEMBER_PHONE)
    }

    fun permissionCancel() {
    }

    /**
     * Shows the shared permission-denied dialog when the contacts permission is refused.
     */
    @PermissionDenied
    fun permissionDenied() {
        PermissionDialogUtil.permissionDenied(this)
    }
    /**
     * Colours only the last character, which every caller here passes as an asterisk: for "访客姓名*"
     * (length 5) the span runs from 4 to 5. The string must be non-empty, or setSpan gets a start
     * of -1.
     */
    private fun getSpannableString(string:String):SpannableString{

       val  stringBuilder =  SpannableString(string);

        stringBuilder.setSpan(foregroundColorSpan, string.length-1, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored, so the fields stay unchanged.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST_CODE_VISITOR_NAME) {
                    etVisitorName.text = data.getStringExtra("content")
                } else if (requestCode == REQUEST_CODE_VISITOR_PHONE) {


                    // The second element of the returned value is taken as the number. It is
                    // stripped of spaces and hyphens, then "+86", then any remaining plus, so "+86
                    // 100-2000-3000" becomes "10020003000". Removing "+86" before the lone plus
                    // matters: the other order would leave 86 at the front.
                    val cursor = AppUtil.getPhoneContacts(this, data.data)
                    if (cursor != null) {
                       var s = cursor[1].replace(" ", "").replace("-", "").replace("+86", "").replace("+", "")
                        etVisitorPhone.text = s
                    } else {
                        showToast("号码解析失败")
                    }

                }else  if (requestCode == REQUEST_CODE_VISITOR_NUMBER_PLATE) {
                    etVisitorNumberPlate.text = data.getStringExtra("content")
                }else if (requestCode == REQUEST_CODE_VISITOR_NUM) {
                    // The raw extra is kept in requst, and only the label appends 人 for display.
                    requst.accompanyCount = data.getStringExtra("visitorNum")
                    etVisitorNum.text = requst.accompanyCount +"人"

                } else if (requestCode == REQUEST_CODE_VISITOR_START_DATE) {
                    val view = findViewById<TextView>(R.id.ed_start_date)
                    view.text = data.getStringExtra("date")
                } else if (requestCode == REQUEST_CODE_VISITOR_END_DATE) {
                    val view = findViewById<TextView>(R.id.ed_end_date)
                    view.text = data.getStringExtra("date")
                } else if (requestCode == REQUEST_CODE_VISITOR_CAUSE) {
                    // The entity's name is both shown and sent as visitCause, while its value is
                    // sent as visitCauseCode.
                    val entity = data.getSerializableExtra("entity") as CodeValueEntity
                    requst.visitCause = entity.name
                    requst.visitCauseCode = entity.value
                    etVisitorPurpose.text = entity.name
                }
            }
        }

    }
}
