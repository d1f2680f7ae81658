/*
 * Supplies the add-member/tenant hooks of EditMemberActivity: presenter creation, title, default
 * identity lookup, auth-code request and submission. On submit, addMember validates the required
 * ID card and face image, then fills an AddMemberRequst from the form and the ID-card recognition
 * result. It then branches on the room's isApprove flag: "Y" sends an approval request through
 * submitApprovalInfo, and anything else adds the member directly through addFamilyMemInfo.
 * Presenter callbacks finish the flow: onGetCodeValueResponse presets the identity, and
 * onAddFamilyMamInfoRequest refreshes listeners, opens SubmitAuthOwnerActivity and closes this
 * screen.
 */
package com.galvito.module.room.activity.member

import android.content.Context
import android.content.Intent
import android.text.TextUtils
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
import com.lib.common.activity.EditMemberActivity
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.entity.AddMemberRequst
import com.lib.common.entity.CodeValueEntity
import com.lib.common.event.UpdataMemberEvent
import com.socks.library.KLog
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus

/**
 * 添加成员或租客
 */
@Deprecated(message = "AddMemberAct")
class AddMemberActivity : EditMemberActivity(), IMemberContract.IView {

    /**
     * Assigned in createPresenter; initData, selectCodeValue, getAuthCode and addMember all
     * dereference it, so reading it before createPresenter runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var memberPresenter: MemberPresenter

    override fun createPresenter(): IBaseContract.IPresenter? {
        memberPresenter = MemberPresenter(this, this)
        return memberPresenter
    }

    override fun initData() {
        // When the identity is not picked from a list, code list "113" is fetched and
        // onGetCodeValueResponse presets its first entry.
        if (!isSelectIdentity()) {
            memberPresenter.getCodeValue("113")
        }
    }

    override fun submitRequest() {
        addMember()
    }

    override fun getTitleTxt(): String? {
        // memberType 1 gives 添加成员; 2 gives 添加成员 for account type 5 or 6, else 添加租客; any other
        // value gives 添加租客. With memberType 2, a null accountTypeInfo throws at the !! call.
        return if (memberType == 1) "添加成员" else if (memberType == 2) {
            if (UserManage.getInstance().accountTypeInfo!!.accountType == 5 || UserManage.getInstance().accountTypeInfo!!.accountType == 6) {
                "添加成员"
            } else {
                "添加租客"
            }
        } else "添加租客"
    }

    override fun selectCodeValue() {
        if (isSelectIdentity()) {
            // The picked identity comes back to the base class under REQUEST_CODE_MEMBER_IDENTITY.
            SelectCodeValueActivity.launch(this, "选择身份", "115", REQUEST_CODE_MEMBER_IDENTITY)
        } else if (TextUtils.isEmpty(identityCode)) {
            memberPresenter.getCodeValue("113")
        }
    }

    override fun getAuthCode() {
        // The inviter name falls back to the login phone when user info is null or its name is
        // empty.
        var oName: String = UserManage.getInstance().loginPhone
        if (UserManage.getInstance().userInfo != null) {
            if (!TextUtils.isEmpty(UserManage.getInstance().userInfo!!.name)) {
                oName = UserManage.getInstance().userInfo!!.name
            }
        }

        // memberType 1 gives 3; otherwise account type 5 or 6 gives 6, else 5. For example,
        // memberType 2 with account type 2 gives 5. accountTypeInfo is only dereferenced when
        // memberType is not 1.
        val type = if (memberType == 1) 3 else if (UserManage.getInstance().accountTypeInfo!!.accountType == 5
            || 6 == UserManage.getInstance().accountTypeInfo!!.accountType
        ) 6 else 5

        memberPresenter.getAuthCode(tv_member_phone.text.toString(), oName, type)
    }

    /**
     * 是否是修改用户
     */
    override fun isModify(): Boolean {
        return false
    }

    /**
     * 授权租客信息
     */
    override fun isAuthorization(): Boolean {
        return false
    }

    override fun onAuthCodeRequst(authCode: String) {
        showToast("获取验证码成功")
    }

    override fun ongetUserHealthQrCode(qrCodeUrl: String) {
    }

    override fun noQrCode() {
    }

    private fun addMember() {

        val roomInfo = UserManage.getInstance().roomInfo
        roomInfo?.isApprove

        // Both checks return before the loading dialog opens, so nothing needs closing here.
        if (isMustUploadIDcard && TextUtils.isEmpty(id_card_num.text.toString())) {
            showToast("请上传身份证证件或填写身份证号码")
            return
        }
        if (isMustUploadFaceImg && TextUtils.isEmpty(faceImageId)) {
            showToast(resources.getString(R.string.add_user_massage11))
            return
        }
        val startDate = tv_start_date.text.toString()
        val endDate = tv_end_date.text.toString()
        val requst = AddMemberRequst()
        requst.name = tv_member_name.text.toString()
        requst.phone = tv_member_phone.text.toString()
        requst.relationCode = identityCode
        requst.authCode = tv_verification_code.text.toString()
        requst.identityCardNum = id_card_num.text.toString()

        // Null when no ID card was recognised; address, birthday, issuing org and valid date then
        // stay null.
        val recognizeResultInfo = recognizeResult
        requst.address = recognizeResultInfo?.idCardResult?.idCard?.address
        val birthTxt = recognizeResultInfo?.idCardResult?.idCard?.birthday
        if (birthTxt != null) {
            try {
                // "1990年1月2日" becomes "1990-1-2"; single-digit months and days are not
                // zero-padded.
                val birthFormat = birthTxt.replace("年", "-")
                    .replace("月", "-")
                    .replace("日", "")

                requst.birthday = birthFormat
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        requst.issueOrg = recognizeResultInfo?.idCardResult?.idCard?.issue_org
        requst.validDate = recognizeResultInfo?.idCardResult?.idCard?.valid_date
        // Dates are parsed with the pattern "yyyy/MM/dd HH:mm"; an empty field leaves the time
        // unset.
        if (!TextUtils.isEmpty(startDate)) {
            requst.validityStartTime = DateUtils.stringToLong(startDate, "yyyy/MM/dd HH:mm")
        }
        if (!TextUtils.isEmpty(endDate)) {
            requst.validityEndTime = DateUtils.stringToLong(endDate, "yyyy/MM/dd HH:mm")
        }
        // Each branch below must end with the dialog closed: the missing-card path closes it
        // directly, and the direct-add path closes it in onAddFamilyMamInfoRequest.
        showLoadDialog(resources.getString(R.string.is_submitting))

        // Only the exact value "Y" selects approval; a null roomInfo or any other value takes the
        // direct-add branch.
        if (UserManage.getInstance().roomInfo?.isApprove == "Y") {
            //需要审核时提交审核信息
            val request = getRoomAuthenticationRequst()

            // The same start and end times are copied into the approval request's own fields.
            if (!TextUtils.isEmpty(startDate)) {
                val startTime = DateUtils.stringToLong(startDate, "yyyy/MM/dd HH:mm")
                request.validateStart = startTime
            }

            if (!TextUtils.isEmpty(endDate)) {
                val endTime = DateUtils.stringToLong(endDate, "yyyy/MM/dd HH:mm")
                request.validateEnd = endTime
            }
            // The face image id rides on the recognition result passed to submitApprovalInfo.
            recognizeResultInfo?.face_image_id = faceImageId
            val accountTypeInfo = UserManage.getInstance().accountTypeInfo
            // Only account type 2 attaches the bound owner uuid and the current user's phone.
            if (accountTypeInfo != null
                && accountTypeInfo.accountType == 2
            ) {
                request.ownerUuid = UserManage.getInstance().accountTypeInfo?.bindUuid
                request.ownerPhone = UserManage.getInstance().userInfo?.phone
            }

            // Approval cannot be sent without a recognition result, so the user is asked to upload
            // the ID card.
            if (recognizeResultInfo != null) {
                memberPresenter.submitApprovalInfo(recognizeResultInfo, request)
            } else {
                closeLoadDialog()
                showToast("请上传身份证证件")
            }
        } else {
            //无需审核填写的信息
            requst.sex = recognizeResultInfo?.idCardResult?.idCard?.sex?.let { getSexCode(it) }

            val accountTypeInfo = UserManage.getInstance().accountTypeInfo
            if (accountTypeInfo != null && accountTypeInfo.accountType == 2) {
                requst.ownerUuid = UserManage.getInstance().accountTypeInfo?.bindUuid
            }
            // The face image and ID-card image ids travel as separate arguments next to the
            // request.
            memberPresenter.addFamilyMemInfo(
                memberType,
                faceImageId,
                recognizeResultInfo?.front_image_id,
                recognizeResultInfo?.back_image_id,
                requst
            )
        }
    }

    private fun getFaceImgId(): String {
        return faceImageId
    }

    private fun getRelationTitle(): String {
        return if (memberType == 1) "添加成员" else if (memberType == 2) {
            if (UserManage.getInstance().accountTypeInfo!!.accountType == 5 || UserManage.getInstance().accountTypeInfo!!.accountType == 6) {
                "添加成员"
            } else {
                "添加租客"
            }
        } else "添加租客"
    }

    companion object {

        @JvmStatic
        fun launch(context: Context, familyMemberType: Int) {
            // familyMemberType is passed as the FAMILY_MEMBER_TYPE extra.
            val mIntent = Intent(context, AddMemberActivity::class.java)
            mIntent.putExtra(FAMILY_MEMBER_TYPE, familyMemberType)
            context.startActivity(mIntent)
        }
    }

    override fun onAddFamilyMamInfoRequest() {
        closeLoadDialog()
        // Posting UpdataMemberEvent lets EventBus subscribers update after a successful add.
        EventBus.getDefault().post(UpdataMemberEvent())
        // The owner-auth screen is started before finish(), so it replaces this one in the back
        // stack.
        onSubmitOwnerApprovalInfo(tv_member_name.text.toString())
        finish()
    }

    fun onSubmitOwnerApprovalInfo(name: String) {
        val intent = Intent(this, SubmitAuthOwnerActivity::class.java)
        intent.putExtra("real_name", name)
        // isapprove mirrors the room's approval flag read by needVerify.
        intent.putExtra("isapprove", needVerify())
        intent.putExtra("is_add", true)
        startActivity(
            intent
        )
    }

    private fun needVerify(): Boolean {
        val roomInfo = UserManage.getInstance().roomInfo
        // A null roomInfo counts as not needing approval.
        return if (roomInfo != null) {
            roomInfo.isApprove == "Y"
        } else {
            false
        }
    }

    override fun onGetCodeValueResponse(entitys: MutableList<CodeValueEntity>) {
        // An empty list leaves identityCode unset, so selectCodeValue will request it again.
        if (entitys.isNotEmpty()) {
            identityCode = entitys[0].value
            tv_member_identity!!.text = entitys[0].name
        }
    }

    @PermissionCanceled
    private fun PermissionCanceled() {
        KLog.i("----PermissionCanceled>>>")
    }

    @PermissionDenied
    private fun PermissionDenied() {
        KLog.i("----permissionDenied>>>")
        PermissionDialogUtil.permissionDenied(this)
    }
}
