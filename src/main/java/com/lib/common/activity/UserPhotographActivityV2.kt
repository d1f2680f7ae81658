/*
 * Shows a camera preview for taking a photo and is built on BaseHttpEventActivity. onCreate starts
 * an Accelerometer and a PhotographUtilV2, which gets the preview TextureView and
 * Constants.FACE_REQUEST_CODE but no activity reference. Capture and camera-switch clicks go
 * through permissionBegin, where a capture first shows the loading dialog. onPause always stops
 * the accelerometer. When MULTI_PERMISSIONS are held, onPause also stops the helper and finishes
 * the activity.
 */
package com.lib.common.activity

import android.Manifest
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.Accelerometer
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.galvito.baselib.permission.aspcore.BasePermissionUtils
import com.lib.common.R
import com.lib.common.base.BaseHttpEventActivity
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.utils.PhotographUtilV2
import kotlinx.android.synthetic.main.activity_user_photograph.*

open class UserPhotographActivityV2 : BaseHttpEventActivity() {


    private lateinit var photographUtil: PhotographUtilV2


    private lateinit var acc: Accelerometer

    override fun getLayoutId(): Int {
        return R.layout.activity_user_photograph
    }

    override fun createPresenter(): IBaseContract.IPresenter? = null

    override fun initData() {}

    override fun initView() {
        StatusBarUtil.setStatusBarColorAndBarLightMode(
            this,
            ContextCompat.getColor(this, R.color.user_photograph_background), false
        )

        ivBackImgs.setOnClickListener { finish() }
        img_CameraP.setOnClickListener { permissionBegin(Constants.TAG_PERMISSION_PHOTOGRAPH) }

        img_CameraSwitching.setOnClickListener { permissionBegin(Constants.TAG_PERMISSION_SWITCH_CAMERA) }
    }

    // Both lateinit fields are first set here, so a click or onPause that reached them before this
    // point would throw UninitializedPropertyAccessException.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        acc = Accelerometer(this)
        acc.start()
        photographUtil = PhotographUtilV2(camera_TextureView, Constants.FACE_REQUEST_CODE)
        photographUtil.start()
    }

    // The annotation lists the storage and camera permissions under request code 1001. The tag
    // then picks the action: TAG_PERMISSION_PHOTOGRAPH captures, and any other tag switches camera
    // facing.
    @PermissionBegin(requestCode = 1001, value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA])
    fun permissionBegin(tag: Int) {
        if (tag == Constants.TAG_PERMISSION_PHOTOGRAPH) {
            // The loading dialog opens before the capture call, so it is already visible while the
            // picture is taken; no code in this class dismisses it.
            showLoadDialog()
            photographUtil.takePicture()
        } else {
            photographUtil.setFacing()
        }
    }

    fun permissionCancel() {
        showToast(resources.getString(R.string.camera_permission_refuse))
        finish()
    }

    @PermissionDenied
    fun permissionDenied() {
        PermissionDialogUtil.permissionDenied(this)
    }

    override fun onPause() {
        super.onPause()
        // Stopping and finishing happen only once the permissions are held. Without them the
        // activity stays open, and only the accelerometer is stopped.
        if (BasePermissionUtils.hasPermission(this, *MULTI_PERMISSIONS)) {
            photographUtil.stop()
            finish()
        }
        acc.stop()

    }
}
