/*
 * Shows a full-screen camera preview with buttons to go back, take a photo or switch cameras.
 * onCreate builds an Accelerometer and a PhotographUtil tied to the preview TextureView, this
 * activity and Constants.FACE_REQUEST_CODE, then starts both. Capture and switch clicks go through
 * permissionBegin, whose annotation lists the camera and storage permissions under request code
 * 1001. onPause always stops the accelerometer. When MULTI_PERMISSIONS are held, onPause also
 * stops the camera helper and finishes, so the screen closes whenever it is paused.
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
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.utils.PhotographUtil
import kotlinx.android.synthetic.main.activity_user_photograph.*

open class UserPhotographActivity : BasePhotographActivity() {



    private lateinit var photographUtil: PhotographUtil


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
        photographUtil = PhotographUtil(camera_TextureView, this, Constants.FACE_REQUEST_CODE)
        photographUtil.start()
    }

    // TAG_PERMISSION_PHOTOGRAPH takes a picture, and any other tag, such as
    // TAG_PERMISSION_SWITCH_CAMERA, switches the camera facing.
    @PermissionBegin(requestCode = 1001, value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA])
    fun permissionBegin(tag: Int) {
        if (tag == Constants.TAG_PERMISSION_PHOTOGRAPH) {
            photographUtil.takePicture()
        } else {
            photographUtil.setFacing()
        }
    }

    fun permissionCancel() {
        showToast(resources.getString(R.string.camera_permission_refuse))
        finish()
    }

    // Passes this activity to PermissionDialogUtil when the requested permissions are refused.
    @PermissionDenied
    fun permissionDenied() {
        PermissionDialogUtil.permissionDenied(this)
    }

    override fun onPause() {
        super.onPause()
        if (BasePermissionUtils.hasPermission(this, *MULTI_PERMISSIONS)) {
            photographUtil.stop()
            finish()
        }
        // This runs whether or not permissions are held, so the accelerometer started in onCreate
        // is stopped on every pause.
        acc.stop()

    }
}
