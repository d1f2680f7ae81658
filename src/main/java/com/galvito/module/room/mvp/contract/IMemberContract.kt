/*
 * Declares member-related requests with their callbacks, then ties them into view, presenter and
 * model types. The requests cover identity QR code generation and lookup, random authorization
 * codes, code value lookups, paged family member lists, member add, modify, remove and detail, and
 * approval submission. Judging by the parameter names, face images are passed as Base64 strings
 * and ID card images as paths. No callback in IRequstCallback is named for submitApprovalInfo. The
 * presenter implements both requests and callbacks, while the model implements only the requests.
 */
package com.galvito.module.room.mvp.contract

import android.content.Context

import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.mvp.model.BaseHttpModel
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter
import com.lib.common.entity.AddMemberRequst
import com.lib.common.entity.CodeValueEntity
import com.lib.common.entity.MemberEntity
import com.lib.common.entity.MemberListEntity
import com.lib.common.entity.RoomAuthenticationRequst

public interface IMemberContract{
    /** 向model层提供的方法接口，间接向网络请求 */
    interface IRequstHttp{
        /**生成身份信息二维码**/
        public abstract fun genUserHealthQrCode(houseCode:String?,accountType:String?,uuid:String?)
        /**获取用户身份信息二维码**/
        public abstract fun getUserHealthCode(houseCode:String?,accountType:String?,uuid:String?)
        /**获取随机授权码**/
        public abstract fun getAuthCode(phone:String,ownerName:String,accountType:Int,)

        /**获取身份类型、性别、旧的授权类型接口、证件类型**/
        public abstract fun getCodeValue(typeCode:String)

        /**获取家庭成员列表数据**/
        public abstract fun getFamilyMemsList(memberType:Int,pageNum:Int,pageSize:Int)

        /**新增家庭成员信息**/
        public abstract fun addFamilyMemInfo(memberType:Int,
                                     faceBitmapBase64:String?,
                                     idCardBitmapPath:String?,
                                     idCardBackBitmapPath:String?,
                                     info:AddMemberRequst)

        /**修改家庭成员或者机构员工的信息**/
        public abstract fun modifyFamilyMemInfo(memberType:Int,
                                        faceBitmapBase64:String?,
                                        idCardBitmapPath:String?,
                                        idCardBackBitmapPath:String?,
                                        info:AddMemberRequst)

        /**删除成员信息**/
        public abstract fun removeFamilyMemInfo(memberType:Int,familyMemberUuid:String)


        /**查询家庭成员详细信息**/
        public abstract fun findFamilyMemDetail(memberType:Int,familyMemberUuid:String)



        /**实名认证/提交审批信息**/
        public abstract fun submitApprovalInfo(recognizeResultInfo: RecognizeResultInfo, roomAuthenticationRequst: RoomAuthenticationRequst)
    }

    /** (实现)网络请求回来的数据接口  */
    interface IRequstCallback{
        /**
         * noQrCode and ongetUserHealthQrCode are the only callbacks here without default bodies,
         * so every concrete view must implement both; the abstract presenter is exempt only
         * because it is abstract.
         */
        fun noQrCode()
        /**
         * The QR code arrives as a URL string rather than as image data.
         */
        fun ongetUserHealthQrCode(qrCodeUrl:String)
        /**
         * Receives the code value list for the typeCode given to getCodeValue.
         */
        fun onGetCodeValueResponse(entitys:List<CodeValueEntity>){}

        /**
         * Delivers the authorization code produced by getAuthCode as a plain string.
         */
        fun onAuthCodeRequst(authCode:String){}
        /**
         * Holds one page of members, as selected by the pageNum and pageSize given to
         * getFamilyMemsList.
         */
        fun onFamilyMamsListRequest(entity: MemberListEntity){}

        /**
         * The add, modify and remove callbacks take no arguments, so they only signal completion,
         * and any updated member data has to be requested again.
         */
        fun onAddFamilyMamInfoRequest(){}

        fun onModifyFamilyMemInfoRequest(){}

        fun onRemoveFamilyMemInfoRequest(){}

        /**
         * Carries the detail for the familyMemberUuid passed to findFamilyMemDetail.
         */
        fun onFindFamilyMemDetailResponse(entity:MemberEntity){}

    }

    /** View接口，需要实现加载框，Toast等View要实现的功能  */
    interface IView : IBaseContract.IView ,IRequstCallback {

    }

    /** Presenter抽象类基类，提供View和Model对象  */
    abstract class IPresenter( context: Context, view: IView) : BaseHttpPresenter<IView?, IModel?>( context, view), IRequstHttp, IRequstCallback

    /** Model抽象类基类，提供Presenter对象  */
    abstract class IModel( context: Context, presenter: IPresenter) : BaseHttpModel<IPresenter?>( context, presenter), IRequstHttp
}
