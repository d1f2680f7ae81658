/*
 * Activity that loads one family member's record by uuid, shows it in the form inherited from
 * EditMemberActivity and sends edits back through MemberPresenter. The presenter is built in
 * createPresenter, and initData then asks it for the member detail; the detail callback fills
 * memberEntity and the views. Confirming calls submitRequest, which runs editMember to check
 * permissions, build an AddMemberRequst and call modifyFamilyMemInfo. On success the screen posts
 * UpdataMemberEvent and closes. memberEntity, identityCode and the ID card results are inherited
 * state shared by these steps.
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
import com.galvito.module.room.mvp.contract.IMemberContract
import com.galvito.module.room.mvp.presenter.MemberPresenter
import com.lib.common.activity.EditMemberActivity
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.entity.AddMemberRequst
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.MemberEntity
import com.lib.common.event.UpdataMemberEvent
import com.lib.common.utils.GlideUtil
import com.socks.library.KLog

import org.greenrobot.eventbus.EventBus

/**
 * 编辑成员信息
 * 不使用--请使用 AddMemberAct
 */
@Deprecated("AddMemberAct")
class ModifyMemberActivity : EditMemberActivity(), IMemberContract.IView {
    /**
     * Assigned only in createPresenter; initData and every callback use it, so the base class must
     * call createPresenter first or the lateinit read throws.
     */
    lateinit var memberPresenter: MemberPresenter

    /**
     * Also changes views: when verification is needed it hides the confirm button and ID card
     * picture. Example: memberType 2 with accountType 5 or 6 gives "编辑成员信息", with accountType 4
     * gives "编辑租客信息". Any memberType other than 1 or 2 falls through to the tenant title.
     */
    override fun getTitleTxt(): String {
        if (UserManage.instance.needVerify()) {
            btn_confirm.visibility = View.GONE
            id_CardPic.visibility = View.GONE
            return "查看成员"
        } else if (memberType == 1) {
            return "编辑成员信息"
        } else if (memberType == 2) {
            // accountTypeInfo is unwrapped with !!, so a null value throws here.
            return if (UserManage.instance.accountTypeInfo!!.accountType == 5 || UserManage.instance.accountTypeInfo!!.accountType == 6) {
                "编辑成员信息"
            } else {
                "编辑租客信息"
            }
        }
        return "编辑租客信息"
    }

    override fun submitRequest() {
        editMember()
    }

    /**
     * When identity selection is on, opens the picker with the inherited request code. Otherwise
     * it only fetches list "113", and only while no identityCode is set; the result lands in
     * onGetCodeValueResponse.
     */
    override fun selectCodeValue() {
        if (isSelectIdentity) SelectCodeValueActivity.launch(
            this@ModifyMemberActivity,
            "选择身份",
            "115",
            EditMemberActivity.REQUEST_CODE_MEMBER_IDENTITY
        ) else if (TextUtils.isEmpty(identityCode)) memberPresenter.getCodeValue("113")
    }

    override fun createPresenter(): IBaseContract.IPresenter? {
        memberPresenter = MemberPresenter(this@ModifyMemberActivity, this)
        return memberPresenter
    }

    /**
     * For memberType 2 the code list and the member detail are requested together, and their
     * responses may arrive in either order.
     */
    override fun initData() {
        if (memberType == 2) memberPresenter.getCodeValue("113")
        // getStringExtra returns null when the extra is absent, and the !! below then throws; both
        // launch overloads put this extra.
        val mFamilyMemberUuid = intent.getStringExtra(FAMILY_MEMBER_UUID)
        memberPresenter.findFamilyMemDetail(
            memberType,
            mFamilyMemberUuid!!
        )
    }

    /**
     * memberEntity is stored before setMemberViewValue, which reads the field rather than the
     * parameter.
     */
    override fun onFindFamilyMemDetailResponse(entity: MemberEntity) {
        memberEntity = entity
        initIdCardInfo(entity)
        setMemberViewValue()
    }

    /**
     * Success path: closes the dialog opened in editMember and broadcasts UpdataMemberEvent before
     * the activity finishes.
     */
    override fun onModifyFamilyMemInfoRequest() {
        closeLoadDialog()
        showToast(getString(R.string.successfully_saved))
        EventBus.getDefault().post(UpdataMemberEvent())
        finish()
    }


    /**
     * Not called from this class; it is reached through its annotation when a permission request
     * is cancelled.
     */
    @PermissionCanceled
    private fun PermissionCanceled() {
        KLog.i("----PermissionCanceled>>>")
    }

    @PermissionDenied
    private fun permissionDenied() {
        KLog.i("----permissionDenied>>>")
        PermissionDialogUtil.permissionDenied(this@ModifyMemberActivity)
    }

    override fun onGetCodeValueResponse(entitys: List<CodeValueEntity>) {
        // A loaded member's relation code is kept over the default code.
        if (memberEntity != null && !TextUtils.isEmpty(identityCode)) return
        // With both orders of the two requests in initData, a non-empty member relation code wins.
        // If codes come first, identityCode gets entry 0 and setMemberViewValue then overwrites
        // it. If the detail comes first, the guard above returns. An empty list leaves the code
        // and label unchanged.
        if (entitys.isNotEmpty()) {
            identityCode = (entitys[0].value)
            tv_member_identity!!.text = entitys[0].name
        }
    }

    /**
     * The owner name falls back to the login phone when there is no user info or its name is
     * empty.
     */
    override fun getAuthCode() {
        var ownerName: String = UserManage.instance.loginPhone
        if (UserManage.instance.userInfo != null && !TextUtils.isEmpty(
                UserManage.instance
                    .userInfo!!.name
            )
        ) ownerName = UserManage.instance.userInfo!!.name

        // memberType 1 sends 3. Otherwise, a current account type of 5 or 6 sends 6, and any other
        // sends 5. Example: memberType 2 with account type 4 sends 5.
        var accountType = 6
        if (memberType == 1) accountType = 3
        else
            if (UserManage.instance.accountTypeInfo!!.accountType != 5 && UserManage.instance.accountTypeInfo!!.accountType != 6) accountType =
                5
        memberPresenter.getAuthCode(
            tv_member_phone!!.text.toString(),
            ownerName,
            accountType
        )
    }

    override fun onAuthCodeRequst(authCode: String) {
        showToast("获取验证码成功")
    }

    override fun noQrCode() {

    }

    override fun ongetUserHealthQrCode(qrCodeUrl: String) {

    }

    /**
     * Returns "" when no member is loaded or the member has no phone.
     */
    override fun getOriginalPhone(): String {
        val entity = memberEntity
        return if (entity != null && !TextUtils.isEmpty(entity.phone)) entity.phone else ""
    }

    override fun isAuthorization(): Boolean {
        return false
    }

    override fun isModify(): Boolean {
        return true
    }


    /**
     * The guards run in order: the room approval flag "Y" blocks editing, a missing member returns
     * silently, editing oneself is refused, and an account whose type name contains "成员" may not
     * edit members whose relation is "业主" or "租客".
     */
    private fun editMember() {
        if (UserManage.instance.roomInfo?.isApprove()=="Y")
        {
            showToast("该小区修改成员信息需通过物业管理人员")
            return
        }
        memberEntity ?: return
        val isSelf = intent.getBooleanExtra(
            IS_SELF, false
        )
        if (isSelf) {
            showToast("不能修改本人信息")
            return
        }

        // getAccountTypeName() is unwrapped with !!, so a null name throws here.
        if (UserManage.instance.accountTypeInfo != null && UserManage.instance.accountTypeInfo!!.getAccountTypeName()!!
                .contains("成员")
        ) {
            if (memberEntity?.getRelationName() == "业主") {
                showToast("您没有权限修改该成员信息哦")
                return
            } else if (memberEntity?.getRelationName() == "租客") {
                showToast("您没有权限修改该成员信息哦")
                return
            }
        }


        val requst = AddMemberRequst()
        if (memberEntity?.getName() != tv_member_name.text.toString()) requst.setName(tv_member_name.text.toString())
        if (memberEntity?.getPhone() != tv_member_phone.text.toString()) {
            requst.setPhone(tv_member_phone.text.toString())
            requst.setAuthCode(tv_verification_code.text.toString())
        }
        if (memberEntity?.getRelationCode() != identityCode) requst.setRelationCode(identityCode)

        requst.setName(tv_member_name.text.toString())
        if (tv_member_phone.text.toString() != memberEntity?.getPhone()) requst.setPhone(tv_member_phone.text.toString())
        requst.setRelationCode(identityCode)
        requst.setAuthCode(tv_verification_code.text.toString())
        requst.setIdentityCardNum(id_card_num.text.toString())
        // Nation comes from idCardInfo and is null when either the result or the card inside it is
        // missing.
        requst.setNation(if (idCardInfo?.getIdCardResult() == null || idCardInfo?.getIdCardResult()?.getIdCard() == null) null else idCardInfo?.getIdCardResult()?.getIdCard()
            ?.getNation())

        requst.setIssueOrg(if (idCardInfo?.getIdCardResult() == null || idCardInfo?.getIdCardResult()?.getIdCard() == null) null else idCardInfo?.getIdCardResult()?.getIdCard()
            ?.getIssue_org())//签发机关

        requst.setAddress(if (recognizeResult?.getIdCardResult() == null || recognizeResult?.getIdCardResult()
                ?.getIdCard() == null) null else recognizeResult?.getIdCardResult()?.getIdCard()
            ?.getAddress())//户籍地址

        // Turns a Chinese date into dashes, for example "1990年5月3日" becomes "1990-5-3". Any
        // exception is only printed, and the request then goes without a birthday.
        try {
            if (recognizeResult?.getIdCardResult()?.getIdCard()?.getBirthday() != null) requst.setBirthday(
                recognizeResult?.getIdCardResult()?.getIdCard()?.getBirthday()
                    ?.replace("年", "-")?.replace("月", "-")!!.replace("日", "")
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        requst.setIssueOrg(if (recognizeResult?.getIdCardResult() == null || recognizeResult?.getIdCardResult()
                ?.getIdCard() == null) null else recognizeResult?.getIdCardResult()?.getIdCard()
            ?.getIssue_org())
        requst.setValidDate(if (recognizeResult?.getIdCardResult() == null || recognizeResult?.getIdCardResult()
                ?.getIdCard() == null) null else recognizeResult?.getIdCardResult()?.getIdCard()
            ?.getValid_date())
        // Each non-empty date is parsed with "yyyy/MM/dd HH:mm" into a long. It is set only when
        // its string form differs from the stored value, so an unchanged date stays unset.
        val startDate = tv_start_date.text.toString()
        val endDate = tv_end_date.text.toString()
        if (!TextUtils.isEmpty(startDate)) if (memberEntity?.getValidityStartTime() != DateUtils.stringToLong(
                startDate,
                "yyyy/MM/dd HH:mm"
            ).toString()
        ) requst.setValidityStartTime(DateUtils.stringToLong(startDate, "yyyy/MM/dd HH:mm"))
        if (!TextUtils.isEmpty(endDate)) if (memberEntity?.getValidityEndTime() != DateUtils.stringToLong(
                endDate,
                "yyyy/MM/dd HH:mm"
            ).toString()
        ) requst.setValidityEndTime(DateUtils.stringToLong(endDate, "yyyy/MM/dd HH:mm"))
        // Sex is taken from recognizeResultInfo through getSexCode, and is null when no recognized
        // sex exists.
        requst.setSex(if (recognizeResultInfo?.getIdCardResult()?.getIdCard()?.getSex() != null) getSexCode(
            recognizeResultInfo?.getIdCardResult()?.getIdCard()?.getSex()!!
        ) else null)
        // The dialog shown here is closed in onModifyFamilyMemInfoRequest.
        showLoadDialog(getString(R.string.is_submitting))
        requst.setFamilyMemberUuid(memberEntity!!.getFamilyMemberUuid())
        requst.setRelationCode(identityCode)

        // The face and ID card image ids go as separate arguments beside the request.
        memberPresenter.modifyFamilyMemInfo(
            memberType,
            faceImageId,
            recognizeResult?.getFront_image_id(),
            recognizeResult?.getBack_image_id(),
            requst
        )
    }


    /**
     * Copies the loaded member into the form. Setting identityCode here is what makes the guard in
     * onGetCodeValueResponse hold.
     */
    private fun setMemberViewValue() {
        val entity = memberEntity
        if (entity != null) {
            tv_member_name.setText(entity.name)
            tv_member_phone.text = entity.phone
            tv_member_identity.text = entity.relationName
            identityCode = (entity.getRelationCode())
            // Stored times are epoch strings read with parseLong, so a non-numeric value throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(entity.getValidityStartTime())) tv_start_date!!.text =
                DateUtils.getFormatedDate(
                    java.lang.Long.parseLong(entity.validityStartTime),
                    DateUtils.formaterYMDHMS3,
                    ""
                )

            if (!TextUtils.isEmpty(entity.getValidityEndTime())) tv_end_date!!.text =
                DateUtils.getFormatedDate(
                    java.lang.Long.parseLong(entity.validityEndTime),
                    DateUtils.formaterYMDHMS3,
                    ""
                )

            // Padding is cleared before the image loads, so the photo fills the view.
            if (!TextUtils.isEmpty(entity.faceImageId)) {
                img_PersonImage.setPadding(0, 0, 0, 0)
                GlideUtil.ins().displayRectanglePicture(
                    this, memberEntity?.getFaceImageId(), img_PersonImage
                )
            }

            if (!TextUtils.isEmpty(entity.identityFrontImageId)) id_CardPic!!.setPadding(0, 0, 0, 0)

            if (!TextUtils.isEmpty(entity.getIdentityCardNum())) id_card_num!!.setText(entity.getIdentityCardNum())


            // The stored ID card image ids are copied into idCardInfo when it exists.
            if (idCardInfo != null) idCardInfo?.setFace_image_id(memberEntity?.getIdentityFrontImageId())

            if (idCardInfo != null) idCardInfo?.setBack_image_id(memberEntity?.getIdentityBackImageId())
        }
    }

    companion object {
        val FAMILY_MEMBER_UUID: String = "FAMILY_MEMBER_UUID"
        val FAMILY_MEMBER: String = "FAMILY_MEMBER"

        /**
         * Sets IS_SELF from the caller, which editMember uses to refuse editing oneself.
         */
        @JvmStatic
        fun launch(
            context: Context, familyMemberUuid: String,
            memberType: Int, isSelf: Boolean
        ) {
            val mIntent = Intent(context, ModifyMemberActivity::class.java)
            mIntent.putExtra(FAMILY_MEMBER_UUID, familyMemberUuid)
            mIntent.putExtra(
                FAMILY_MEMBER_TYPE,
                memberType
            )
            mIntent.putExtra(
                IS_SELF,
                isSelf
            )
            context.startActivity(mIntent)
        }

        /**
         * This overload sets no IS_SELF, so editMember reads the default false; it also puts the
         * whole entity under FAMILY_MEMBER.
         */
        @JvmStatic
        fun launch(context: Context, memberEntity: MemberEntity, memberType: Int) {
            val mIntent = Intent(context, ModifyMemberActivity::class.java)
            mIntent.putExtra(FAMILY_MEMBER_UUID, memberEntity.getFamilyMemberUuid())
            mIntent.putExtra(FAMILY_MEMBER, memberEntity)
            mIntent.putExtra(
                FAMILY_MEMBER_TYPE,
                memberType
            )
            context.startActivity(mIntent)
        }


    }
}
