/*
 * Handles requests about household members: auth codes, code values, member details and lists,
 * adding, editing and removing members, owner approval, and the household QR code. Most methods
 * make one request through runRx and report success to a matching presenter callback, while failed
 * responses go to onHttpFailure and errors to throwableConsumer(). Adding and editing a member
 * first build their request inside an Observable on the io scheduler, tied to the presenter's
 * lifecycle, and then run it the same way. The QR code lookup can chain into a second request that
 * generates the code.
 */
package com.galvito.module.room.mvp.model

import android.content.Context

import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.module.room.http.FamilyMemberApi
import com.galvito.module.room.http.RoomApi
import com.galvito.module.room.mvp.contract.IMemberContract
import com.galvito.module.user.http.UserApi
import com.lib.common.entity.AddMemberRequst
import com.lib.common.entity.RoomAuthenticationRequst
import com.lib.common.event.UpdataUserIdentityEvent

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class MemberModel(context: Context, presenter: IMemberContract.IPresenter) : IMemberContract.IModel(context, presenter) {
    override fun getPresenter() : IMemberContract.IPresenter{
        return super.getPresenter() as IMemberContract.IPresenter
    }

    override fun getAuthCode(phone: String, ownerName: String, accountType: Int) {
        runRx(FamilyMemberApi.getInstance().getAuthCode(phone, ownerName, accountType), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                // Only success is signalled; the response's result is not passed to the presenter.
                getPresenter().onAuthCodeRequst("")
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

    override fun getCodeValue(typeCode: String) {
        runRx(FamilyMemberApi.getInstance().getCodeValue(typeCode), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                getPresenter().onGetCodeValueResponse(resultBody.result)
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

    override fun findFamilyMemDetail(memberType: Int, familyMemberUuid: String) {
        runRx(FamilyMemberApi.getInstance().findFamilyMemDetail(memberType, familyMemberUuid), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                getPresenter().onFindFamilyMemDetailResponse(resultBody.result)
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

    override fun modifyFamilyMemInfo(memberType: Int, faceBitmapBase64: String?, idCardBitmapPath: String?, idCardBackBitmapPath: String?, info: AddMemberRequst) {
        // The request is built inside map, so the FamilyMemberApi call that takes the face image
        // and id-card paths runs on the io scheduler rather than the caller's thread; the built
        // request is then run by runRx in the subscriber.
        Observable.just(info)
                .subscribeOn(Schedulers.io())//在一个线程中执行
                .compose(getPresenter().lifecycle.bindToLifecycle())//管理生命周期
                .map {
                    FamilyMemberApi.getInstance().modifyFamilyMemInfo(memberType,faceBitmapBase64,idCardBitmapPath,idCardBackBitmapPath,info)
                }//转换
                .subscribe(Consumer { auth ->
                    runRx(auth, Consumer { resultBody ->
                        if (resultBody.isSuccessful) {
                            // Editing reports success with no data and, unlike addFamilyMemInfo,
                            // posts no identity event.
                            getPresenter().onModifyFamilyMemInfoRequest()
                        } else {
                            getPresenter().onHttpFailure(resultBody)
                        }
                    },throwableConsumer())

                },throwableConsumer())//订阅回调接口

    }

    override fun submitApprovalInfo(recognizeResultInfo: RecognizeResultInfo,roomAuthenticationRequst : RoomAuthenticationRequst) {
        runRx(RoomApi.getInstance().submitOwnerApprovalInfoV2(recognizeResultInfo,roomAuthenticationRequst), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                // Uses the same success callback as addFamilyMemInfo, but posts no
                // UpdataUserIdentityEvent.
                getPresenter().onAddFamilyMamInfoRequest()
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

    override fun removeFamilyMemInfo(memberType: Int, familyMemberUuid: String) {
        runRx(FamilyMemberApi.getInstance().removeFamilyMemInfo(memberType, familyMemberUuid), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                getPresenter().onRemoveFamilyMemInfoRequest()
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

    override fun addFamilyMemInfo(memberType: Int, faceBitmapBase64: String?, idCardBitmapPath: String?, idCardBackBitmapPath: String?, info: AddMemberRequst) {
        // Same flow as modifyFamilyMemInfo: errors while building the request reach the outer
        // throwableConsumer(), and errors from the request itself reach the inner one.
        Observable.just(info)
                .subscribeOn(Schedulers.io())//在一个线程中执行
                .compose(getPresenter().lifecycle.bindToLifecycle())//管理生命周期
                .map {
                    FamilyMemberApi.getInstance().addFamilyMemInfo(memberType,faceBitmapBase64,idCardBitmapPath,idCardBackBitmapPath,info)
                }//转换
                .subscribe(Consumer { auth ->
                    runRx(auth, Consumer { resultBody ->
                        if (resultBody.isSuccessful) {
                            // The presenter is notified first, then the identity event is posted.
                            getPresenter().onAddFamilyMamInfoRequest()
                            //更新用户身份，通知app
                            EventBus.getDefault().post(UpdataUserIdentityEvent())
                        } else {
                            getPresenter().onHttpFailure(resultBody)
                        }
                    },throwableConsumer())

                },throwableConsumer())//订阅回调接口

    }

    override fun getFamilyMemsList(memberType: Int, pageNum: Int, pageSize: Int ) {
        // pageNum and pageSize go to the server unchanged; no paging state is kept here, so the
        // caller decides which page to ask for next.
        runRx(FamilyMemberApi.getInstance().getFamilyMemsList(memberType, pageNum, pageSize), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
                getPresenter().onFamilyMamsListRequest(resultBody.result)
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

    override fun getUserHealthCode(houseCode: String?,accountType : String?,uuid : String?) {
        // The lookup sends only houseCode and uuid; accountType is kept for the generate call in
        // case no code exists. Example: a successful lookup with a null result calls
        // genUserHealthQrCode with the same three arguments, and its non-null result reaches
        // ongetUserHealthQrCode just as a stored code would.
        runRx(UserApi.getInstance().queryHouseholdQrCode(houseCode,uuid), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
               // no code stored yet: generate one
               if(resultBody.result == null){
                   genUserHealthQrCode(houseCode,accountType,uuid)
               }else{
                   // The !! relies on the null check just above.
                   getPresenter().ongetUserHealthQrCode(resultBody.result!!)
               }
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }

    override fun genUserHealthQrCode(houseCode: String?,accountType : String?,uuid : String?) {
        runRx(UserApi.getInstance().genHouseholdQrCode(houseCode,accountType,uuid), Consumer { resultBody ->
            if (resultBody.isSuccessful) {
               // A successful generation with a null result makes no presenter callback at all.
               if (resultBody.result != null) {
                   getPresenter().ongetUserHealthQrCode(resultBody.result!!)
               }
            } else {
                getPresenter().onHttpFailure(resultBody)
            }
        },throwableConsumer())
    }
}
