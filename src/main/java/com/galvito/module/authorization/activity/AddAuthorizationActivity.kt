/*
 * Screen for adding a new authorization, built on EditMemberActivity, which owns the form views
 * and calls the overridden hooks. createPresenter builds the presenter, and initData then asks it
 * for code values. The first code value that comes back becomes the default relation. On submit,
 * addMember checks the required ID-card and face images and copies the form into a request. It
 * then takes one of two routes, depending on whether the current room requires approval. A
 * successful direct add posts UpdataAuthorizationListEvent on EventBus and finishes the activity.
 */
package com.galvito.module.authorization.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.baselib.permission.annotation.PermissionCanceled
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.galvito.module.authorization.R
import com.galvito.module.authorization.entity.AddAuthorizationRequst
import com.galvito.module.authorization.event.UpdataAuthorizationListEvent
import com.galvito.module.authorization.mvp.contract.IAuthorizationContract
import com.galvito.module.authorization.mvp.presenter.AuthorizationPresenter
import com.lib.common.activity.EditMemberActivity
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.entity.CodeValueEntity
import com.lib.common.utils.UserHelper
import com.socks.library.KLog
import org.greenrobot.eventbus.EventBus

/**
 *响应接口，涉及添加家庭成员
 *其中     addOwnerAuth
 *
 */


@Deprecated("AddAuthorizationAct")
class AddAuthorizationActivity : EditMemberActivity(), IAuthorizationContract.IView {

    /**
     * Set only in createPresenter, which must run before any hook that uses it; reading a lateinit
     * property earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: AuthorizationPresenter

    override fun getAuthCode() {
        // Prefer the user's name, fall back to the login phone
        var ownerName = UserManage.getInstance().loginPhone
        if (UserManage.getInstance().userInfo != null && !TextUtils.isEmpty(UserManage.getInstance().userInfo!!.name)) {
            ownerName = UserManage.getInstance().userInfo!!.name
        }
        // The phone is read from tv_member_phone at call time, so the code goes to whatever number
        // is typed when this hook fires.
        mPresenter.getAuthCode(tv_member_phone.text.toString(), ownerName, 4)
    }

    override fun isModify(): Boolean {
        return false
    }
    override fun isAuthorization(): Boolean {
        return true
    }
    override fun getTitleTxt(): String {
        return "添加授权"
    }
    override fun submitRequest() {
        addMember()
    }
    override fun selectCodeValue() {
        // identityCode stays null until onCodeValueRequst or the base form assigns it, so the
        // fetch is repeated only while no relation is chosen.
        if (identityCode == null)
            mPresenter?.getCodeValue("114")
    }
    override fun createPresenter(): IBaseContract.IPresenter {
        mPresenter = AuthorizationPresenter(this, this)
        return mPresenter!!
    }

    override fun initData() {
        mPresenter?.getCodeValue("114")
    }

    ////////////AddAuthorizationActivity///////////////
    companion object {
        @JvmStatic
        fun launch(context: Context) {
            // Only FAMILY_MEMBER_TYPE is put in the intent; unlike the edit screen, no entity
            // extra is passed.
            val mIntent = Intent(context, AddAuthorizationActivity::class.java)
            mIntent.putExtra(FAMILY_MEMBER_TYPE, 3)
            context.startActivity(mIntent)
        }
    }
    /////////////动态checkPermission////////////////////

    @PermissionCanceled
    private fun PermissionCanceled() {
        KLog.i("----PermissionCanceled>>>")
    }

    /**
     * Called through the annotation when a runtime permission is refused; it logs the refusal and
     * opens the shared denial dialog.
     */
    @PermissionDenied
    private fun PermissionDenied() {
        KLog.i("----permissionDenied>>>")
        PermissionDialogUtil.permissionDenied(this)
    }

    ////////////添加成员逻辑////////////////////
    private fun addMember() {
        //校验成员
        if (isMustUploadIDcard && TextUtils.isEmpty(getIdCardBitmapPath())) {//身份证
            showToast(resources.getString(R.string.add_user_massage12))
            return
        }

        if (isMustUploadFaceImg && TextUtils.isEmpty(getFaceBitmapPath())) {//人脸
            showToast(resources.getString(R.string.add_user_massage11))
            return
        }

        // The checks above stop at the first missing required image and return before the loading
        // dialog is shown.
        val requst = AddAuthorizationRequst()
        val startTime = tv_start_date.text.toString()
        val endTime = tv_end_date.text.toString()

        requst.name = tv_member_name.text.toString()
        requst.phone = tv_member_phone.text.toString()
        requst.identityCardNum = tv_member_idnumber.text.toString()
        // Both times are parsed with the pattern year/month/day hour:minute into long timestamps.
        requst.validityStartTime = DateUtils.stringToLong(startTime, "yyyy/MM/dd HH:mm")
        requst.validityEndTime = DateUtils.stringToLong(endTime, "yyyy/MM/dd HH:mm")
        requst.relationCode = identityCode
        requst.authCode = tv_verification_code.text.toString()

        showLoadDialog(getString(R.string.is_submitting))

        val recognizeResultInfo =recognizeResult
        // The approval route runs only when the room's isApprove is exactly "Y"; a null roomInfo
        // falls through to the direct route. On this route the fields of requst built above are
        // not sent; the room request carries the dates instead.
        if(UserManage.getInstance().roomInfo?.isApprove == "Y"){//小区需要审核
            val roomAuthenticationRequst = roomAuthenticationRequst
            // A date is copied only when its text is non-empty, so an empty field leaves the room
            // request's existing value in place.
            if(!TextUtils.isEmpty(startTime)){
                roomAuthenticationRequst.validateStart = DateUtils.stringToLong(startTime, "yyyy/MM/dd HH:mm")
            }
            if(!TextUtils.isEmpty(endTime)){
                roomAuthenticationRequst.validateEnd = DateUtils.stringToLong(endTime, "yyyy/MM/dd HH:mm")
            }
            if(recognizeResultInfo != null){
                recognizeResultInfo.face_image_id = faceImageId
            }
            // With no recognition result, nothing is sent on this route.
            if(recognizeResultInfo !=null){
                mPresenter?.submitApprovalInfo(recognizeResultInfo,roomAuthenticationRequst)
            }
        }else{
            // Any null along the recognition chain leaves requst.sex null; otherwise
            // UserHelper.getSexCode maps the ID-card value.
            var sex = recognizeResultInfo?.idCardResult?.idCard?.sex
            requst.sex = if(sex!=null) UserHelper.getSexCode(sex) else null
            // Passes the face image id, the front and back card image ids (null if there is no
            // recognition result) and an empty string as the fourth argument.
            mPresenter?.addOwnerAuth(faceImageId, recognizeResultInfo?.front_image_id, recognizeResultInfo?.back_image_id,"", requst)
        }
    }

    /**
     * The toast depends on UserManage.needVerify. The list event is posted before finish().
     */
    override fun onAddOwnerAuthRequst() {//申请权限返回
        if (UserManage.getInstance().needVerify())//需要审核
            showToast("已提交，待物业审核")
        else
            showToast("添加成功")

        EventBus.getDefault().post(UpdataAuthorizationListEvent())
        finish()
    }

    override fun onCodeValueRequst(entitys: List<CodeValueEntity>) {
        // An empty list leaves identityCode unchanged, so selectCodeValue will fetch again.
        if (entitys.isNotEmpty()) {
            identityCode = entitys[0].value
            tv_member_identity!!.text = entitys[0].name
        }
    }

}
