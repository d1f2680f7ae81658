/*
 * Handles the picture taken by the inherited camera screen, which arrives as an EventBus event
 * carrying the image path. The picture goes through a face check, and the "tack_photo_task_type"
 * extra then decides where the face image id goes: it is either handed back to the calling
 * activity as a result, or uploaded, after which a user-info reload event is posted. A loading
 * dialog opens before the check and is closed on each failure path.
 */
package com.galvito.module.room.activity.room

import android.app.Activity
import android.content.Intent

import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.utils.CheckPicUtil
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.module.user.R
import com.galvito.module.user.http.UserApi
import com.galvito.module.user.mvp.contract.IUserContract
import com.lib.common.activity.UserPhotographActivityV2
import com.lib.common.event.ReloadOrUpdataUserInfoEvent
import com.lib.common.event.TackCameraPicEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException

/**
 *    Description : 摄像头拍照界面
 */
class AuthOwnerPhotographActivity : UserPhotographActivityV2(), IUserContract.IView {

    /**
     * Set on every camera event; being lateinit, reading it before the first event throws.
     */
    lateinit var photoPath: String

    /**
     * 拍照成功后的，回调结果
     */
    @Subscribe
    @Throws(IOException::class, JSONException::class)
    fun onEvent(event: TackCameraPicEvent) {
        photoPath = event.impPath
        if (photoPath.isNotEmpty()) {
            // A missing extra defaults to 0, which takes the return-to-caller branch.
            val taskType = intent.getIntExtra("tack_photo_task_type", 0)
            showLoadDialog()
            // Task type 1 uploads the face image directly; any other type returns it to the caller
            when {
                taskType != 1 -> {
                    CheckPicUtil.ins().checkFace(photoPath, object : CheckPicUtil.ICheckResult {
                        override fun checkSucceed(recognizeResultInfo: RecognizeResultInfo) {
                            val faceImageId: String = recognizeResultInfo.getFace_image_id()
                            val intent = Intent()
                            intent.putExtra("faceImageId", faceImageId)
                            intent.putExtra("faceBitmapPath", photoPath)
                            // The caller reads the "faceImageId" and "faceBitmapPath" extras; the
                            // dialog is left open here because the activity finishes right after.
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }

                        override fun checkFailure(errorMsg: String) {
                            closeLoadDialog()
                            // A blank message falls back to the generic face_unavailable string.
                            if (errorMsg != null && errorMsg.isNotEmpty()) {
                                ToastUtil.showShort(errorMsg)
                            } else {
                                ToastUtil.showShort(getString(R.string.face_unavailable))
                            }
                        }
                    })
                }
                else -> {
                    CheckPicUtil.ins().checkFace(photoPath, object : CheckPicUtil.ICheckResult {
                        override fun checkSucceed(recognizeResultInfo: RecognizeResultInfo) {
                            // The upload runs on the io scheduler and its result is handled on the
                            // main thread.
                            UserApi.getInstance().uploadFaceAvatar(recognizeResultInfo.getFace_image_id()).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                                        if (result.isSuccessful) {
                                            // Only this toast depends on success; the reload event
                                            // and finish() happen for any response.
                                            showToast("人脸照片上传成功")
                                        }
                                        EventBus.getDefault().post(ReloadOrUpdataUserInfoEvent())
                                        finish()
                                    }, { closeLoadDialog() })
                        }
                        override fun checkFailure(errormsg: String) {
                            closeLoadDialog()
                            if (errormsg != null && errormsg.isNotEmpty()) {
                                ToastUtil.showLong(errormsg)
                            } else {
                                ToastUtil.showLong(getString(R.string.face_unavailable))
                            }
                        }
                    })
                }
            }
        } else {
            // No dialog was opened for an empty path, so a toast is all that is needed.
            ToastUtil.showLong("获取相片失败，请重试")
        }
    }

    /**
     * Contract HTTP failures only close the loading dialog; no message is shown.
     */
    override fun onHttpFail(msg: String?) {
        closeLoadDialog()
    }

}
