/*
 * Screen for viewing or changing an existing authorization that arrives in the intent as an
 * AuthorizationEntity. initData reads the entity, passes its ID-card image ids to the base class
 * and fills the form. On submit, modifyOwnerAuth builds a request with the phone and auth code
 * only when the phone was changed, and with each date only when it differs from the stored value.
 * It sends that request together with the local image paths. On success the activity posts
 * UpdataAuthorizationListEvent, closes the loading dialog and finishes; on failure it shows the
 * message and closes the dialog.
 */
package com.galvito.module.authorization.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.baselib.permission.annotation.PermissionCanceled
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.galvito.module.authorization.R
import com.galvito.module.authorization.entity.AddAuthorizationRequst
import com.galvito.module.authorization.entity.AuthorizationEntity
import com.galvito.module.authorization.event.UpdataAuthorizationListEvent
import com.galvito.module.authorization.mvp.contract.IAuthorizationContract
import com.galvito.module.authorization.mvp.presenter.AuthorizationPresenter
import com.lib.common.activity.EditMemberActivity
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.utils.GlideUtil
import com.socks.library.KLog
import org.greenrobot.eventbus.EventBus

@Deprecated("AddAuthorizationAct")
class EditAuthorizationActivity : EditMemberActivity(), IAuthorizationContract.IView {

    /**
     * Null until initData runs; modifyOwnerAuth returns early while it is still null.
     */
    private  var authEntity : AuthorizationEntity? = null

    override fun getAuthCode() {
        // Prefer the user's name, fall back to the login phone
        var ownerName = UserManage.getInstance().loginPhone
        if (UserManage.getInstance().userInfo != null && !TextUtils.isEmpty(UserManage.getInstance().userInfo!!.name)) {
            ownerName = UserManage.getInstance().userInfo!!.name
        }
        mPresenter.getAuthCode(tv_member_phone.text.toString(), ownerName, 4)
    }

    override fun getOriginalPhone():String{
        // let is called without ?. so it also runs for a null entity. TextUtils.isEmpty(null) is
        // true, so a missing entity or phone gives "".
        return authEntity?.phone.let { it ->
            if(!TextUtils.isEmpty(it))
                it!!
            else
                ""
        }
    }
    override fun isModify(): Boolean {
        return true
    }
    override fun isAuthorization(): Boolean {
        return true
    }
    override fun getTitleTxt(): String {
        // Besides picking the title, this hides btn_confirm and id_CardPic when verification is
        // needed, so those views must exist when the base class calls it.
        return  if (UserManage.getInstance().needVerify()) {
            btn_confirm.visibility = View.GONE
            id_CardPic.visibility = View.GONE
            "查看授权"
        }
        else
            "修改授权"
    }
    override fun submitRequest() {
        modifyOwnerAuth()
    }
    override fun selectCodeValue() {
        // Checks for empty rather than null, so an empty relation code copied from the entity also
        // triggers a fetch.
        if (TextUtils.isEmpty(identityCode))
            mPresenter?.getCodeValue("114")
    }
    override fun createPresenter(): IBaseContract.IPresenter {
        mPresenter = AuthorizationPresenter(this, this)
        return mPresenter!!
    }

    private lateinit var mPresenter: AuthorizationPresenter

    override fun initData() {
        // The cast is non-null, so starting this screen without the AUTHORIZATION_ENTITY extra
        // throws here; launch always supplies it.
        authEntity = intent.getSerializableExtra(AUTHORIZATION_ENTITY) as AuthorizationEntity
        initIdCardInfo(authEntity?.identityFrontImageId, authEntity?.identityBackImageId)
        setMemberViewValue()
    }

    ////////////EditAuthorizationActivity///////////////
    companion object {
        const val AUTHORIZATION_ENTITY = "AUTHORIZATION_ENTITY"

        @JvmStatic
        fun launch(context: Context, authEntity: AuthorizationEntity) {
            val mIntent = Intent(context, EditAuthorizationActivity::class.java)
            mIntent.putExtra(AUTHORIZATION_ENTITY, authEntity)
            mIntent.putExtra(FAMILY_MEMBER_TYPE, 3)
            context.startActivity(mIntent)
        }
    }
    /////////////动态checkPermission////////////////////

    @PermissionCanceled
    private fun PermissionCanceled() {
        KLog.i("----PermissionCanceled>>>")
    }

    @PermissionDenied
    private fun PermissionDenied() {
        KLog.i("----permissionDenied>>>")
        PermissionDialogUtil.permissionDenied(this)
    }

    ////////////修改成员逻辑////////////////////
    private fun modifyOwnerAuth(){
        if(authEntity == null){
            return
        }
        // Starts empty, so fields the user did not change stay at the request's defaults.
        var requst = AddAuthorizationRequst()

        requst.name = tv_member_name.text.toString()
        requst.identityCardNum = tv_member_idnumber.text.toString()
        // Phone and auth code are set together, only when the typed phone differs from the stored
        // one; with an unchanged phone, neither is set.
        if(authEntity?.phone!=tv_member_phone.text.toString()){
            requst.phone = tv_member_phone.text.toString()
            requst.authCode = tv_verification_code.text.toString()
        }
        if(authEntity?.relationCode!=identityCode){
            requst.relationCode = identityCode
        }

        if(authEntity?.identityCardNum!=identityCode){
            requst.relationCode = identityCode
        }

        val startTime = tv_start_date.text.toString()
        val endTime = tv_end_date.text.toString()

        if(!TextUtils.isEmpty(startTime)){
            // Stored times are strings, so the parsed input is turned back into a string to
            // compare; equal values leave the request field unset.
            if(authEntity?.validityStartTime != DateUtils.stringToLong(startTime, "yyyy/MM/dd HH:mm").toString()){
                requst.validityStartTime = DateUtils.stringToLong(startTime, "yyyy/MM/dd HH:mm")
            }
        }
        if(!TextUtils.isEmpty(endTime)){
            if(authEntity?.validityEndTime != DateUtils.stringToLong(endTime, "yyyy/MM/dd HH:mm").toString()){
                requst.validityEndTime = DateUtils.stringToLong(endTime, "yyyy/MM/dd HH:mm")
            }
        }
        if (TextUtils.isEmpty(getFaceBitmapPath()) && TextUtils.isEmpty(getIdCardBitmapPath()) && !TextUtils.isEmpty(getIdCardBackBitmapPath())) {
        }
        showLoadDialog(getString(R.string.is_submitting))
        // The non-null assertion relies on the early return at the top. authUuid tells the
        // presenter which authorization to update.
        requst.authUuid = authEntity!!.authUuid
        requst.relationCode = identityCode
        // The face and both card-side paths are passed as they are and can be empty when no new
        // picture was picked.
        mPresenter?.modifyOwnerAuth(getFaceBitmapPath(), getIdCardBitmapPath(), getIdCardBackBitmapPath(), requst)
    }

    /**
     * Presenter callback on success: posts the list event, dismisses the loading dialog opened in
     * modifyOwnerAuth, shows the saved toast and finishes.
     */
    override fun onModifyOwnerAuth(){//修改权限返回结果
        EventBus.getDefault().post(UpdataAuthorizationListEvent())
        closeLoadDialog()
        showToast(getString(R.string.successfully_saved))
        finish()
    }

    /**
     * Shows the failure message and dismisses the loading dialog, leaving the form open so it can
     * be submitted again.
     */
    override fun onHttpFail(msg: String?) {
        showToast(msg)
        closeLoadDialog()
    }

    private fun setMemberViewValue() {
        // Setting identityCode from relationCode here is why selectCodeValue skips the fetch for
        // an entity that already has a relation code.
        authEntity?.let { it ->
            tv_member_name.text = it.name
            tv_member_phone.text = it.phone
            id_card_num.text = it.identityCardNum
            tv_member_identity.text = it.relationName
            identityCode = it.relationCode
            if (!TextUtils.isEmpty(it.validityStartTime))
                // parseLong throws on non-numeric text; the parsed value is shown in the
                // DateUtils.formaterYMDHMS3 format.
                tv_start_date.text = DateUtils.getFormatedDate(java.lang.Long.parseLong(it.validityStartTime).toLong(), DateUtils.formaterYMDHMS3, "")
            if (!TextUtils.isEmpty(it.validityEndTime))
                tv_end_date.text = DateUtils.getFormatedDate(java.lang.Long.parseLong(it.validityEndTime).toLong(), DateUtils.formaterYMDHMS3, "")
            if (!TextUtils.isEmpty(it.faceImageId)) {
                // Padding is cleared before Glide loads the face image into img_PersonImage.
                img_PersonImage.setPadding(0, 0, 0, 0)
                GlideUtil.ins().displayRectanglePicture(this, it.faceImageId, img_PersonImage)
            }

            if (!TextUtils.isEmpty(it.identityFrontImageId)) {
                // Only the padding changes here; the card image ids were already handed to
                // initIdCardInfo in initData.
                id_CardPic.setPadding(0, 0, 0, 0)
            }
        }
    }
}
