/*
 * Adds a new family member or edits an existing one on top of the form and fields inherited from
 * EditMemberAct, with MemberPresenter doing the requests and calling back into the IView methods
 * here. The short launch overload opens an empty form. The overload with a member uuid sets modify
 * mode, so initData fetches the member and onFindFamilyMemDetailResponse fills the form. On
 * confirm, submitRequest sends either submitEdit or submitAdd. For an add, a room whose isApprove
 * is "Y" goes through the approval submission instead of a direct add. The success callbacks close
 * the loading dialog, post UpdataMemberEvent so listeners can refresh, and finish the screen.
 */
package com.galvito.module.room.activity.member

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.baselib.permission.annotation.PermissionCanceled
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.galvito.module.room.R
import com.galvito.module.room.activity.SelectCodeValueActivity
import com.galvito.module.room.activity.room.SubmitAuthOwnerActivity
import com.galvito.module.room.mvp.contract.IMemberContract
import com.galvito.module.room.mvp.presenter.MemberPresenter
import com.lib.common.activity.EditMemberAct
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.entity.AddMemberRequst
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.MemberEntity
import com.lib.common.entity.MemberListEntity
import com.lib.common.event.UpdataMemberEvent
import com.lib.common.utils.GlideUtil
import com.socks.library.KLog
import org.greenrobot.eventbus.EventBus

class AddMemberAct : EditMemberAct(), IMemberContract.IView {

    companion object {
        /**
         * Request code for the relation picker; onActivityResult matches on it to read the chosen
         * CodeValueEntity.
         */
        var REQUEST_CODE_MEMBER_IDENTITY = 2
        var EXTRA_MEMBER_UUID = "EXTRA_MEMBER_UUID"
        var EXTRA_IS_SELF = "EXTRA_IS_SELF"

        @JvmStatic
        fun launch(context: Context, memberType: Int) {
            val mIntent = Intent(context, AddMemberAct::class.java)
            mIntent.putExtra(EXTRA_MEMBER_TYPE, memberType)
            context.startActivity(mIntent)
        }

        @JvmStatic
        fun launch(context: Context, familyMemberUuid: String, memberType: Int, isSelf: Boolean) {
            val mIntent = Intent(context, AddMemberAct::class.java)
            mIntent.putExtra(EXTRA_IS_MODIFY, true)
            mIntent.putExtra(EXTRA_MEMBER_UUID, familyMemberUuid)
            mIntent.putExtra(EXTRA_MEMBER_TYPE, memberType)
            mIntent.putExtra(EXTRA_IS_SELF, isSelf)
            context.startActivity(mIntent)
        }
    }

    /**
     * Read from EXTRA_IS_SELF in initData (false when absent); when true,
     * onFindFamilyMemDetailResponse makes the whole form read-only.
     */
    private var isSelf = false
    /**
     * Assigned only in createPresenter, which must run before initView or initData touch it, or an
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var memberPresenter: MemberPresenter

    override fun createPresenter(): IBaseContract.IPresenter {
        memberPresenter = MemberPresenter(this, this)
        return memberPresenter
    }


    override fun initView() {
        super.initView()
        if (!isSelectIdentity())
            // Loads code list "113" only while no identity is selected; onGetCodeValueResponse
            // takes its first entry as the default relation.
            memberPresenter.getCodeValue("113")

        tvRelation.setOnClickListener {
            // The picked relation comes back through onActivityResult under
            // REQUEST_CODE_MEMBER_IDENTITY.
            SelectCodeValueActivity.launch(this, "选择关系", "115", REQUEST_CODE_MEMBER_IDENTITY)
        }
    }

    override fun initData() {
        super.initData()
        isSelf = intent.getBooleanExtra(EXTRA_IS_SELF, false)
        if (isModify) {
            val familyMemberUuid = intent.getStringExtra(EXTRA_MEMBER_UUID)
            val memberType = this.memberType
            // The lookup is asynchronous; the form stays empty until onFindFamilyMemDetailResponse
            // runs, and submitEdit returns early until then.
            memberPresenter.findFamilyMemDetail(memberType, familyMemberUuid)
        }
    }

    override fun onAuthCodeRequst(authCode: String) {
        super.onAuthCodeRequst(authCode)
    }


    /**
     * No QR code handling here; both QR callbacks are left empty.
     */
    override fun ongetUserHealthQrCode(qrCodeUrl: String) {

    }

    override fun noQrCode() {

    }

    /**
     * 添加成员
     */
    private fun submitAdd() {
        val relationCode = idRelationCode
        val startTime = tvStartDate.text.toString()
        val endTime = tvEndDate.text.toString()
        var requst = AddMemberRequst()
        requst.name = etName.text.toString()
        // An empty phone field leaves requst.phone unset instead of sending an empty string.
        if (!TextUtils.isEmpty(etPhone.text.toString())) {
            requst.phone = etPhone.text.toString()
        }
        requst.relationCode = relationCode
        requst.identityCardNum = etIDCard.text.toString()
        requst.address = getRecognizeResult()?.idCardResult?.idCard?.address
        getRecognizeResult()?.idCardResult?.idCard?.birthday?.let {
            try {
                // Turns the recognized birthday into a dashed date, e.g. "1990年1月2日" becomes
                // "1990-1-2".
                requst.birthday =
                    it.replace("年", "-").replace("月", "-").replace("日", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        requst.issueOrg = getRecognizeResult()?.idCardResult?.idCard?.issue_org
        requst.validDate = getRecognizeResult()?.idCardResult?.idCard?.valid_date
        if (!TextUtils.isEmpty(startTime)) {
            // Parsed with the same "yyyy/MM/dd HH:mm" pattern that the date fields are filled with
            // in onFindFamilyMemDetailResponse.
            requst.validityStartTime = DateUtils.stringToLong(startTime, "yyyy/MM/dd HH:mm")
        }

        if (!TextUtils.isEmpty(endTime)) {
            requst.validityEndTime = DateUtils.stringToLong(endTime, "yyyy/MM/dd HH:mm")
        }
        var recognizeResultInfo = getRecognizeResult()

        // Shown before branching, so every path must close it: the approval branch closes it
        // directly when there is no recognition result, and the presenter callbacks close it
        // otherwise.
        showLoadDialog(getString(R.string.is_submitting))

        // In approval rooms the member goes out through submitApprovalInfo with a room
        // authentication request, and the AddMemberRequst built above is not sent on this branch.
        if (UserManage.getInstance().roomInfo?.isApprove == "Y") {
            val roomAuthenticationRequst = getRoomAuthenticationRequst(relationCode);
            if (!TextUtils.isEmpty(startTime)) {
                roomAuthenticationRequst.validateStart = (
                    DateUtils.stringToLong(
                        startTime,
                        "yyyy/MM/dd HH:mm"
                    )
                );
            }
            if (!TextUtils.isEmpty(endTime)) {
                roomAuthenticationRequst.validateEnd = (
                    DateUtils.stringToLong(
                        endTime,
                        "yyyy/MM/dd HH:mm"
                    )
                );
            }
            // The face image id is put on the recognition result itself, because that object is
            // what submitApprovalInfo receives.
            recognizeResultInfo?.face_image_id = faceImageId;
            // For account type 2, the bound account's uuid and the user's phone are sent as the
            // owner.
            if (UserManage.getInstance().getAccountTypeInfo()?.getAccountType() == 2) {
                roomAuthenticationRequst.ownerUuid = (UserManage.getInstance().getAccountTypeInfo()?.getBindUuid());
                roomAuthenticationRequst.ownerPhone = (UserManage.getInstance().getUserInfo()?.getPhone());
            }
            // Without a recognition result nothing is submitted; only the loading dialog is
            // closed.
            if (recognizeResultInfo != null) {
                memberPresenter.submitApprovalInfo(recognizeResultInfo, roomAuthenticationRequst);
            } else {
                closeLoadDialog();
            }
        } else {
            // Sex comes from the recognized ID card through getSexCode, and stays null when there
            // is no recognition result.
            requst.sex = recognizeResultInfo?.idCardResult?.idCard?.getSex()?.let {
                getSexCode(
                    it
                )
            }
            if (UserManage.getInstance().getAccountTypeInfo()
                    ?.getAccountType() == 2
            ) {
                requst.ownerUuid = UserManage.getInstance()
                    .getAccountTypeInfo()?.bindUuid;
            }
            memberPresenter.addFamilyMemInfo(
                memberType,
                faceImageId,
                recognizeResultInfo?.front_image_id, recognizeResultInfo?.back_image_id, requst
            )
        }

    }

    /**
     * 编辑成员
     */
    private fun submitEdit() {

        // Editing needs the loaded member, so a tap before the detail response returns silently.
        if (memberEntity == null)
            return
        UserManage.getInstance().getAccountTypeInfo()?.let {
            // Accounts whose type name contains this fixed text may not edit members whose
            // relation is either of the two fixed names below; the check returns before the
            // loading dialog is shown. accountTypeName!! throws if the name is null.
            if (it.accountTypeName!!.contains(
                    "成员"
                )
            ) {
                if (memberEntity?.relationName == "业主") {
                    showToast("您没有权限修改该成员信息哦");
                    return;
                } else if (memberEntity?.relationName == "租客") {
                    showToast("您没有权限修改该成员信息哦");
                    return;
                }
            }
        }

        val requst = AddMemberRequst()
        requst.name = etName.text.toString()
        // The phone is sent only when it differs from the loaded one, so an unchanged number is
        // left out of the request.
        if (etPhone.text.toString() != memberEntity?.phone) {
            requst.phone = etPhone.text.toString()
        }
        requst.relationCode = idRelationCode
        requst.identityCardNum = etIDCard.text.toString()
        // nation and issueOrg come from idCardInfo, but issueOrg is reassigned from
        // getRecognizeResult a few lines down, and that later value is what gets sent, even when
        // it is null.
        requst.nation = idCardInfo?.idCardResult?.idCard?.nation
        requst.issueOrg = idCardInfo?.idCardResult?.idCard?.issue_org
        requst.address = getRecognizeResult()?.idCardResult?.idCard?.address
        getRecognizeResult()?.idCardResult?.idCard?.birthday?.let {
            try {
                requst.birthday =
                    it.replace("年", "-").replace("月", "-").replace("日", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        requst.issueOrg = getRecognizeResult()?.idCardResult?.idCard?.issue_org
        requst.validDate = getRecognizeResult()?.idCardResult?.idCard?.valid_date
        val startTime = tvStartDate.text.toString()
        val endTime = tvEndDate.text.toString()
        // The stored time is a numeric string, so the parsed value is compared through toString;
        // only a changed, non-empty time is sent.
        if (!TextUtils.isEmpty(startTime) && memberEntity?.validityStartTime != DateUtils.stringToLong(
                startTime,
                "yyyy/MM/dd HH:mm"
            ).toString()
        ) {
            requst.validityStartTime = DateUtils.stringToLong(startTime, "yyyy/MM/dd HH:mm")
        }

        if (!TextUtils.isEmpty(endTime) && memberEntity?.validityEndTime != DateUtils.stringToLong(
                endTime,
                "yyyy/MM/dd HH:mm"
            ).toString()
        ) {
            requst.validityEndTime = DateUtils.stringToLong(endTime, "yyyy/MM/dd HH:mm")
        }

        var recognizeResultInfo = getRecognizeResult()
        requst.sex = recognizeResultInfo?.idCardResult?.idCard?.getSex()?.let { getSexCode(it) }
        showLoadDialog(getString(R.string.is_submitting))

        // memberEntity was checked at the top; its familyMemberUuid identifies the record to
        // modify.
        requst.familyMemberUuid = memberEntity!!.familyMemberUuid
        requst.relationCode = idRelationCode
        memberPresenter.modifyFamilyMemInfo(
            memberType,
            faceImageId,
            recognizeResultInfo?.front_image_id,
            recognizeResultInfo?.back_image_id,
            requst
        )
    }


    override fun submitRequest() {
        // isEdit comes from the base class and picks modify versus add.
        if (isEdit()) {
            submitEdit()
        } else {
            submitAdd()
        }

    }

    override fun onModifyFamilyMemInfoRequest() {
        closeLoadDialog()
        showToast(getString(R.string.successfully_saved))
        // Posted before finish so that screens listing members can reload.
        EventBus.getDefault().post(UpdataMemberEvent())
        finish()
    }

    override fun onAddFamilyMamInfoRequest() {
        closeLoadDialog()
        EventBus.getDefault().post(UpdataMemberEvent())
        // After an add, the owner authentication screen is opened with the entered name, and only
        // then does this screen finish.
        onSubmitOwnerApprovalInfo(etName.text.toString());
        finish()

    }

    private fun onSubmitOwnerApprovalInfo(name: String) {
        val intent = Intent(this, SubmitAuthOwnerActivity::class.java)
        intent.putExtra("real_name", name)
        // Uses the same isApprove == "Y" room check as submitAdd.
        intent.putExtra("isapprove", needVerify())
        intent.putExtra("is_add", true)
        startActivity(intent)
    }

    private fun needVerify(): Boolean {
        return UserManage.getInstance().getRoomInfo()?.isApprove == "Y";
    }

    override fun onFamilyMamsListRequest(entity: MemberListEntity) {
        super.onFamilyMamsListRequest(entity)
    }

    override fun onRemoveFamilyMemInfoRequest() {
        super.onRemoveFamilyMemInfoRequest()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = RESULT_OK
        // Only successful results carrying data are handled.
        if (resultCode == result) {
            data?.let {
                if (requestCode == REQUEST_CODE_MEMBER_IDENTITY) {
                    // A hard cast: a missing or differently typed "entity" extra throws here.
                    var entity = it.getSerializableExtra("entity") as CodeValueEntity
                    idRelationCode = (entity.value)
                    idRelationName = (entity.name)
                    tvRelation.text = entity.name
                }
            }
        }
    }

    override fun onFindFamilyMemDetailResponse(entity: MemberEntity) {
        memberEntity = (entity)
        // The ID card images are loaded first from the member's stored front and back image ids.
        initIdCardInfo(
            memberEntity?.identityFrontImageId,
            memberEntity?.identityBackImageId
        )
        memberEntity?.let { member ->
            if (!TextUtils.isEmpty(member.name)) {
                etName.setText(member.name)
                // Puts the cursor at the end of the filled name.
                etName.setSelection(etName.text.length)
            }
            etPhone.setText(member.phone)
            tvRelation.setText(member.relationName)
            idRelationCode = (member.relationCode)
            idRelationName = (member.relationName)

            // Stored times are numeric strings; toLong throws on a non-numeric value, and empty
            // ones leave the date fields unchanged.
            if (!TextUtils.isEmpty(member.validityStartTime)) {
                tvStartDate.setText(
                    DateUtils.getFormatedDate(
                        member.validityStartTime.toLong(),
                        DateUtils.formaterYMDHMS3,
                        ""
                    )
                )
            }
            if (!TextUtils.isEmpty(member.validityEndTime)) {
                tvEndDate.setText(
                    DateUtils.getFormatedDate(
                        member.validityEndTime.toLong(),
                        DateUtils.formaterYMDHMS3,
                        ""
                    )
                )
            }

            // A stored face image is reused as faceImageId, so resubmitting keeps it without a new
            // capture, and clCeng is made visible.
            if (!TextUtils.isEmpty(member.faceImageId)) {
                faceImageId = (member.faceImageId)
                GlideUtil.ins()
                    .displayRectanglePicture(this, memberEntity?.faceImageId, ivFace)
                clCeng.visibility = View.VISIBLE
            }
            if (!TextUtils.isEmpty(member.identityCardNum))
                etIDCard.setText(member.identityCardNum)
        }

        // isSelf is checked first; otherwise, in edit mode, approval rooms also lock the form with
        // their own hint.
        if (isSelf) {
            showErrHint("不能修改本人信息")
            enabledFalse()
        } else if (isEdit()) {
            if (UserManage.getInstance().getRoomInfo()?.isApprove == "Y") {
                showErrHint("该小区修改成员信息需通过物业管理人员")
                enabledFalse()
            }
        }

    }

    /**
     * Hides the confirm button and disables every input, so no submit path can be reached.
     */
    private fun enabledFalse() {
        btConfirm.visibility = View.GONE
        etName.isEnabled = false
        etPhone.isEnabled = false
        tvRelation.isEnabled = false
        etIDCard.isEnabled = false
        ivFace.isEnabled = false
        ivIDCard.isEnabled = false
        tvStartDate.isEnabled = false
        tvEndDate.isEnabled = false
    }

    override fun onGetCodeValueResponse(entitys: List<CodeValueEntity>) {
        // A loaded member's relation code is kept over the default code.
        if (memberEntity != null && !TextUtils.isEmpty(idRelationCode)) return
        // The first code becomes the default relation only while the user has not selected an
        // identity.
        if (entitys.isNotEmpty()) {
            if (!isSelectIdentity()) {
                idRelationCode = (entitys[0].value)
                idRelationName = (entitys[0].name)
            }

        }
    }

    @PermissionCanceled
    private fun PermissionCanceled() {
        KLog.i("----PermissionCanceled>>>");
    }

    @PermissionDenied
    private fun PermissionDenied() {
        KLog.i("----permissionDenied>>>");
        PermissionDialogUtil.permissionDenied(this);
    }
}
