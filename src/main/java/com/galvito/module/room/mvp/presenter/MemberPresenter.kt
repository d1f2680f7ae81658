/*
 * Sits between the member screens and a MemberModel. Auth-code and code-value lookups, health-code
 * queries, approval submission, and adding, editing, removing, detailing and paging family members
 * all go to the model with their arguments unchanged. Results come back through the on-prefixed
 * methods, which pass them straight to the view. Unlike the door, home and pass-record presenters,
 * createModel is declared to return the member contract's model type.
 */
package com.galvito.module.room.mvp.presenter

import android.content.Context

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.module.room.mvp.contract.IMemberContract
import com.galvito.module.room.mvp.model.MemberModel
import com.lib.common.entity.AddMemberRequst
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.MemberEntity
import com.lib.common.entity.MemberListEntity
import com.lib.common.entity.RoomAuthenticationRequst

class MemberPresenter(context: Context, view: IMemberContract.IView) :
    IMemberContract.IPresenter(context, view) {

    /**
     * The model gets this presenter as its argument, and the cast in getModel below relies on this
     * object being an IMemberContract.IModel.
     */
    override fun createModel(context: Context): IMemberContract.IModel {
        return MemberModel(context, this)
    }

    override fun getAuthCode(phone: String, ownerName: String, accountType: Int) {
        model.getAuthCode(phone, ownerName, accountType)
    }

    override fun onAuthCodeRequst(authCode:  String) {
        view.onAuthCodeRequst(authCode)
    }

    override fun getCodeValue(typeCode: String) {
        model.getCodeValue(typeCode)
    }

    override fun onGetCodeValueResponse(entitys: List<CodeValueEntity>) {
        view.onGetCodeValueResponse(entitys)
    }


    /**
     * All three arguments may be null and are forwarded without checks, so what a missing value
     * means is left to the model.
     */
    override fun getUserHealthCode(doorNumber: String?, accountType: String?,uuid: String?) {
        model.getUserHealthCode(doorNumber,accountType,uuid)
    }

    override fun genUserHealthQrCode(houseCode: String?,accountType: String?, uuid: String?) {
    }

    /**
     * Both parameters are non-null, so Kotlin rejects a null argument at runtime, even from Java
     * callers, before the model is reached.
     */
    override fun submitApprovalInfo(recognizeResultInfo: RecognizeResultInfo, roomAuthenticationRequst: RoomAuthenticationRequst) {
        model.submitApprovalInfo(recognizeResultInfo,roomAuthenticationRequst)
    }

    override fun ongetUserHealthQrCode(qrCodeUrl: String) {
        view.ongetUserHealthQrCode(qrCodeUrl)
    }

    override fun noQrCode() {
        val roomId =UserManage.getInstance().roomInfo!!.room_id
        val accountType =""+UserManage.getInstance().accountTypeInfo!!.accountType+""
    }

    override fun findFamilyMemDetail(memberType: Int, familyMemberUuid: String) {
        model.findFamilyMemDetail(memberType,familyMemberUuid)
    }

    override fun onFindFamilyMemDetailResponse(entity: MemberEntity) {
        view.onFindFamilyMemDetailResponse(entity)
    }

    /**
     * The face argument and both ID-card arguments are nullable and forwarded unchecked;
     * addFamilyMemInfo takes the same set in the same order.
     */
    override fun modifyFamilyMemInfo(memberType: Int, faceBitmapBase64: String?,idCardBitmapPath: String?,idCardBackBitmapPath: String?, info: AddMemberRequst) {
        model.modifyFamilyMemInfo(memberType,faceBitmapBase64,idCardBitmapPath,idCardBackBitmapPath,info)
    }

    override fun onModifyFamilyMemInfoRequest() {
        view.onModifyFamilyMemInfoRequest()
    }

    override fun removeFamilyMemInfo(memberType: Int, familyMemberUuid: String) {
        model.removeFamilyMemInfo(memberType,familyMemberUuid)
    }

    override fun onRemoveFamilyMemInfoRequest() {
        view.onRemoveFamilyMemInfoRequest()
    }

    override fun addFamilyMemInfo(memberType: Int, faceBitmapBase64: String?,idCardBitmapPath: String?,idCardBackBitmapPath: String?, info: AddMemberRequst) {
        model.addFamilyMemInfo(memberType,faceBitmapBase64,idCardBitmapPath,idCardBackBitmapPath,info)
    }

    override fun onAddFamilyMamInfoRequest() {
        view.onAddFamilyMamInfoRequest()
    }

    /**
     * Paging values go to the model as given, with no range check on pageNum or pageSize.
     */
    override fun getFamilyMemsList(memberType: Int, pageNum: Int, pageSize: Int) {
        model.getFamilyMemsList(memberType,pageNum,pageSize)
    }

    override fun onFamilyMamsListRequest(entity: MemberListEntity) {
        view.onFamilyMamsListRequest(entity)
    }

    override fun getModel(): IMemberContract.IModel =
        super.getModel() as IMemberContract.IModel

    override fun getView(): IMemberContract.IView =
        super.getView() as IMemberContract.IView
}
