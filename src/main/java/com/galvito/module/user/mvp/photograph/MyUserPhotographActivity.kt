/*
 * Handles a captured face photo for the current user: a camera event delivers the file path, a
 * face check runs on it, and a successful check sends the recognized face image id to the
 * presenter. When the presenter reports the face update, the screen posts a user-info reload event
 * and closes. A failed check shows a message, and a failed request just closes the loading dialog.
 */
package com.galvito.module.user.mvp.photograph

import com.alibaba.android.arouter.facade.annotation.Route
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.CheckPicUtil
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.module.user.mvp.contract.IUserContract
import com.galvito.module.user.mvp.presenter.UserPresenter
import com.lib.common.R
import com.lib.common.activity.UserPhotographActivityV2
import com.lib.common.event.ReloadOrUpdataUserInfoEvent
import com.lib.common.event.TackCameraPicEvent

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException

@Route(path = "/user/MyUserPhotographActivity")
class MyUserPhotographActivity : UserPhotographActivityV2(),IUserContract.IView {

    private lateinit var mPresenter: UserPresenter
    /**
     * Set by each camera event and read again in onUpdateFaceImage.
     */
    lateinit var photoPath:String
    override fun createPresenter(): IBaseContract.IPresenter {
        mPresenter = UserPresenter(this,this)
        return mPresenter
    }

    @Subscribe
    @Throws(IOException::class, JSONException::class)
    fun onEvent(event: TackCameraPicEvent) {
        photoPath = event.impPath
        // With an empty path no face check is started and only a toast is shown.
        if (photoPath.isNotEmpty()){
            showLoadDialog()
            val util = CheckPicUtil.ins()
            util.checkFace(photoPath,object : CheckPicUtil.ICheckResult{
                override fun checkSucceed(recognizeResultInfo: RecognizeResultInfo) {
                    mPresenter.updateFaceImage(recognizeResultInfo.face_image_id)
                }

                // Closes the dialog and shows the checker's message, falling back to the
                // face-unavailable text when that message is empty.
                override fun checkFailure(errorMsg: String) {
                    closeLoadDialog()
                    if (errorMsg.isNotEmpty()){
                        showToast(errorMsg)
                    }else{
                        showToast(getString(R.string.face_unavailable))
                    }
                }

            })
        }else{
            ToastUtil.showLong("\u83b7\u53d6\u76f8\u7247\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")
        }
    }

    override fun onHttpFail(msg: String) {
        closeLoadDialog()
    }

    override fun onUpdateFaceImage() {
        closeLoadDialog()
        // The screen finishes only when a photo path was recorded; otherwise it stays open after
        // the dialog closes.
        if (photoPath.isNotEmpty()){
            EventBus.getDefault().post(ReloadOrUpdataUserInfoEvent()) //通知用户信息修改
            finish()
        }
    }


}
