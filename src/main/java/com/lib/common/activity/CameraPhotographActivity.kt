/*
 * Screen for photographing one side of an ID card. The side code from the intent selects the hint
 * text in initView and is handed to PhotographUtil, which onCreate builds on the preview
 * TextureView and starts. The shutter tap goes through the permission annotations before
 * takePicture runs, and a refusal shows the shared denial dialog. onDestroy stops PhotographUtil
 * before the base teardown.
 */
package com.lib.common.activity

import android.Manifest
import android.os.Bundle
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.lib.common.R
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.utils.PhotographUtil
import kotlinx.android.synthetic.main.activity_camera_photograph.*

/**
 * 拍摄身份证：Constants.KEY_BitmapCode 为 FRONT_REQUEST_CODE（人像面）或 VERSO_REQUEST_CODE（国徽面），
 * 拍好后以 Constants.KEY_BitmapPath 返回图片路径
 */
class CameraPhotographActivity : BasePhotographActivity() {

    // Set in onCreate after super.onCreate. The shutter listener installed in initView reads it
    // only on a later tap.
    private lateinit var photographUtil: PhotographUtil

    override fun getLayoutId(): Int {
        return R.layout.activity_camera_photograph
    }

    override fun createPresenter(): IBaseContract.IPresenter? = null

    override fun initData() {}

    override fun initView() {
        // Falls back to the front side when the extra is missing. Any code other than
        // VERSO_REQUEST_CODE also gets the front hint.
        val code = intent.getIntExtra(Constants.KEY_BitmapCode, Constants.FRONT_REQUEST_CODE)
        tv_tips.setText(if (code == Constants.VERSO_REQUEST_CODE) R.string.photograph_idcard_back_tips else R.string.photograph_idcard_front_tips)
        ivBackImgs.setOnClickListener { finish() }
        img_CameraP.setOnClickListener { permissionBegin() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the extra again with the same default, so the hint and the side passed to
        // PhotographUtil agree.
        photographUtil = PhotographUtil(camera_TextureView, this, intent.getIntExtra(Constants.KEY_BitmapCode, Constants.FRONT_REQUEST_CODE))
        photographUtil.start()
    }

    @PermissionBegin(requestCode = 1001, value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA])
    fun permissionBegin() {
        photographUtil.takePicture()
    }

    @PermissionDenied
    fun permissionDenied() {
        PermissionDialogUtil.permissionDenied(this)
    }

    override fun onDestroy() {
        // Stopped before super.onDestroy so PhotographUtil finishes while the activity's views
        // still exist.
        photographUtil.stop()
        super.onDestroy()
    }
}
