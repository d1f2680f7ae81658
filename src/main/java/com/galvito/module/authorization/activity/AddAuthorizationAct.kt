/*
 * An activity built on EditMemberAct that collects a person's name, phone, ID card number,
 * validity window and face image, then submits them through AuthorizationPresenter either as a new
 * authorization or as changes to an existing one. mPresenter is assigned only in createPresenter,
 * so that call must come before initView, which uses it to request the "114" code list. The first
 * entry of that list becomes the default relation unless a loaded entity already supplied one. In
 * modify mode, initData fills the form from the AuthorizationEntity passed in the intent.
 * submitRequest picks the add or edit path, and each success callback posts
 * UpdataAuthorizationListEvent and finishes the screen.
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
import com.lib.common.activity.EditMemberAct
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.RoomAuthenticationRequst
import com.lib.common.utils.GlideUtil
import com.lib.common.utils.UserHelper
import com.socks.library.KLog

import org.greenrobot.eventbus.EventBus

class AddAuthorizationAct : EditMemberAct(), IAuthorizationContract.IView {
    /**
     * Holds the entity being edited. It stays null when adding, which makes submitEdit do nothing
     * and lets onCodeValueRequst apply its default relation.
     */
    private var authEntity: AuthorizationEntity? = null
    /**
     * Reading this before createPresenter has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: AuthorizationPresenter

    override fun createPresenter(): IBaseContract.IPresenter {
        mPresenter = AuthorizationPresenter(this, this)
        return mPresenter
    }

    override fun initView() {
        super.initView()

        mPresenter.getCodeValue("114")
    }

    override fun initData() {
        super.initData()
        if (isModify) {
            // The entity is the one put into the intent by launch(context, authEntity); its ID
            // card image ids go to the base class first.
            authEntity = intent.getSerializableExtra(EXTRA_AUTHORIZATION_ENTITY) as AuthorizationEntity
            initIdCardInfo(authEntity?.identityFrontImageId, authEntity?.identityBackImageId)
            authEntity?.apply {
                if (!TextUtils.isEmpty(name)) {
                    etName.setText(name)
                    // Moves the cursor to the end of the filled-in name.
                    etName.setSelection(etName.text.length)
                }
                etPhone.setText(phone)
                if (!TextUtils.isEmpty(authEntity?.identityCardNum)) {
                    etIDCard.setText(identityCardNum)
                }

                if (!TextUtils.isEmpty(validityStartTime)) {
                    // The stored times are numeric strings, converted with toLong and shown in the
                    // formaterYMDHMS3 format. The submit methods later parse the displayed text
                    // back with the pattern "yyyy/MM/dd HH:mm".
                    tvStartDate.setText(
                        DateUtils.getFormatedDate(
                            validityStartTime!!.toLong(),
                            DateUtils.formaterYMDHMS3, ""
                        )
                    )
                }
                if (!TextUtils.isEmpty(validityEndTime)) {
                    tvEndDate.setText(
                        DateUtils.getFormatedDate(
                            validityEndTime!!.toLong(),
                            DateUtils.formaterYMDHMS3, ""
                        )
                    )
                }
                if (!TextUtils.isEmpty(faceImageId)) {
                    // Copies the entity's face id into the activity's own field, which is the
                    // value that submitEdit sends.
                    this@AddAuthorizationAct.faceImageId = faceImageId
                    GlideUtil.ins().displayRectanglePicture(this@AddAuthorizationAct, faceImageId, ivFace)
                    clCeng.visibility = View.VISIBLE
                }

                // A relation code set here makes onCodeValueRequst skip its default.
                idRelationName = relationName
                idRelationCode = relationCode
            }
        }
    }

    private fun submitAdd() {
        val requst = AddAuthorizationRequst()
        val startTime = tvStartDate.text.toString()
        val endTime = tvEndDate.text.toString()
        requst.run {
            name = etName.text.toString()
            phone = etPhone.text.toString()
            identityCardNum = etIDCard.text.toString()
            validityStartTime = DateUtils.stringToLong(startTime, "yyyy/MM/dd HH:mm")
            validityEndTime = DateUtils.stringToLong(endTime, "yyyy/MM/dd HH:mm")
            relationCode = idRelationCode
        }
        // The loading dialog is shown once, before choosing between the approval path and the
        // direct add.
        showLoadDialog(getString(R.string.is_submitting))
        val recognizeResult = getRecognizeResult()
        // When the room's isApprove is "Y", the data goes out as an approval request built by
        // getRoomAuthenticationRequst together with the recognize result. Otherwise it goes out
        // through addOwnerAuth.
        if (UserManage.getInstance().roomInfo?.isApprove == "Y") {
            val requestApproval: RoomAuthenticationRequst = getRoomAuthenticationRequst(idRelationCode!!)
            // An empty date text leaves validateStart or validateEnd as
            // getRoomAuthenticationRequst set it.
            if (!TextUtils.isEmpty(startTime)) {
                requestApproval.validateStart = DateUtils.stringToLong(startTime, "yyyy/MM/dd HH:mm")
            }
            if (!TextUtils.isEmpty(endTime)) {
                requestApproval.validateEnd = DateUtils.stringToLong(endTime, "yyyy/MM/dd HH:mm")
            }
            recognizeResult?.face_image_id = faceImageId
            recognizeResult?.let {
                mPresenter.submitApprovalInfo(it, requestApproval)
            }
        } else {
            // Sex comes from the recognized ID card, mapped by UserHelper.getSexCode, and stays
            // null if any link in the chain is null.
            requst.sex = recognizeResult?.idCardResult?.idCard?.sex?.let { UserHelper.getSexCode(it) }
            mPresenter.addOwnerAuth(faceImageId, recognizeResult?.front_image_id,
                recognizeResult?.back_image_id, "", requst)
        }
    }

    private fun submitEdit() {
        authEntity?.apply {
            val requst = AddAuthorizationRequst()
            requst.run {
                name = etName.text.toString()
                identityCardNum = etIDCard.text.toString()
                // Phone and the validity times are set only when they differ from the loaded
                // entity, while name and ID number are always sent.
                if (this@apply.phone != etPhone.text.toString()) {
                    phone = etPhone.text.toString()
                }
                if (this@apply.relationCode != idRelationCode) {
                    relationCode = idRelationCode
                }
                val startTime = tvStartDate.text.toString()
                val endTime = tvEndDate.text.toString()
                if (!TextUtils.isEmpty(startTime)) {
                    // Compares the stored string with the parsed text's Long as a string. For
                    // example, a stored "1000" and a parsed 1000L match, so validityStartTime
                    // stays unset.
                    if (this@apply.validityStartTime != DateUtils.stringToLong(startTime, "yyyy/MM/dd HH:mm").toString()) {
                        validityStartTime = DateUtils.stringToLong(startTime, "yyyy/MM/dd HH:mm")
                    }
                }
                if (!TextUtils.isEmpty(endTime)) {
                    if (this@apply.validityEndTime != DateUtils.stringToLong(endTime, "yyyy/MM/dd HH:mm").toString()) {
                        validityEndTime = DateUtils.stringToLong(endTime, "yyyy/MM/dd HH:mm")
                    }
                }
                showLoadDialog(getString(R.string.is_submitting))
                // authUuid tells the server which authorization to modify.
                authUuid = this@apply.authUuid
                relationCode = idRelationCode
                // Sends the activity's current faceImageId, which may differ from the loaded one,
                // and the ID card bitmap paths held by the base class.
                mPresenter.modifyOwnerAuth(this@AddAuthorizationAct.faceImageId, idCardBitmapPath, idCardBackBitmapPath, requst)
            }
        }
    }

    /**
     * isEdit() from the base class chooses between the two submit paths.
     */
    override fun submitRequest() {
        if (isEdit()) {
            submitEdit()
        } else {
            submitAdd()
        }
    }

    /**
     * The toast text depends on UserManage.needVerify(). The event then lets list screens reload
     * before this screen finishes.
     */
    override fun onAddOwnerAuthRequst() {
        if (UserManage.getInstance().needVerify()) {
            showToast("已提交，待物业审核")
        } else {
            showToast("添加成功")
        }
        EventBus.getDefault().post(UpdataAuthorizationListEvent())
        finish()
    }

    override fun onModifyOwnerAuth() {
        EventBus.getDefault().post(UpdataAuthorizationListEvent())
        closeLoadDialog()
        showToast(getString(R.string.successfully_saved))
        finish()
    }

    override fun onCodeValueRequst(entitys: List<CodeValueEntity>) {
        // A loaded authorization's relation code is kept over the default code.
        if (authEntity != null && !TextUtils.isEmpty(idRelationCode)) return
        // The first entry is the default relation; an empty list leaves idRelationCode and
        // idRelationName unchanged.
        if (entitys.isNotEmpty()) {
            idRelationCode = entitys[0].value
            idRelationName = entitys[0].name
        }
    }

    /**
     * Marked for the permission library's cancel callback; it only logs.
     */
    @PermissionCanceled
    private fun PermissionCanceled() {
        KLog.i("----PermissionCanceled>>>")
    }

    /**
     * Marked for the permission library's denied callback; it logs and then shows
     * PermissionDialogUtil's denied dialog.
     */
    @PermissionDenied
    private fun PermissionDenied() {
        KLog.i("----permissionDenied>>>")
        PermissionDialogUtil.permissionDenied(this)
    }

    companion object {
        /**
         * Intent key shared by the second launch overload and initData.
         */
        var EXTRA_AUTHORIZATION_ENTITY = "EXTRA_AUTHORIZATION_ENTITY"

        @JvmStatic
        fun launch(context: Context) {
            val mIntent = Intent(context, AddAuthorizationAct::class.java)
            mIntent.putExtra(EXTRA_MEMBER_TYPE, 3)
            context.startActivity(mIntent)
        }

        /**
         * Edit mode: passes the entity along with EXTRA_IS_MODIFY set to true, so that initData
         * fills the form from it.
         */
        fun launch(context: Context, authEntity: AuthorizationEntity) {
            val mIntent = Intent(context, AddAuthorizationAct::class.java)
            mIntent.putExtra(EXTRA_AUTHORIZATION_ENTITY, authEntity)
            mIntent.putExtra(EXTRA_MEMBER_TYPE, 3)
            mIntent.putExtra(EXTRA_IS_MODIFY, true)
            context.startActivity(mIntent)
        }
    }
}
