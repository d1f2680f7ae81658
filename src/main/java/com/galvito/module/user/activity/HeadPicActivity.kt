/*
 * Shows the signed-in user's head picture or face photo and lets the user replace it from a camera
 * screen or the gallery. An int extra picks which of the two images is handled. launch passes that
 * type in, and initView reads it into picType, shows the stored image and, for a face screen with
 * no stored face id, starts the camera flow at once. Both capture paths come back through
 * onActivityResult. It opens a loading dialog and either uploads a head image through
 * UserPresenter or first sends the photo through CheckPicUtil.checkFace. The presenter callbacks
 * then post a user-info reload event and close the dialog.
 */
package com.galvito.module.user.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.CheckPicUtil
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.app_baselib.utils.UrlPathUtil
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.annotation.PermissionCanceled
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.galvito.module.user.R
import com.galvito.module.user.mvp.contract.IUserContract
import com.galvito.module.user.mvp.presenter.UserPresenter
import com.bumptech.glide.Glide
import com.lib.common.activity.UserPhotographActivity
import com.lib.common.base.BaseHttpActivity
import com.lib.common.dialog.BottomOptionDialog
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.event.ReloadOrUpdataUserInfoEvent
import com.lib.common.utils.GlideUtil
import com.lib.common.utils.PhotographUtil
import com.socks.library.KLog
import org.greenrobot.eventbus.EventBus

class HeadPicActivity : BaseHttpActivity(), IUserContract.IView {
    /**
     * Starts as head type and is replaced from the intent in initView; selectBitmap and
     * onActivityResult read it later.
     */
    var picType = PIC_TYPE_HEAD
    lateinit var photographUtil: PhotographUtil
    /**
     * Set only in createPresenter; as a lateinit, any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPresenter:UserPresenter
    override fun createPresenter(): IBaseContract.IPresenter {
        mPresenter=UserPresenter(this, this)
        return mPresenter
    }

    override fun initData() {
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_head_pic
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // setNavigationBarColor exists from API 21; the colour is set before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = getWindow()
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black))
        }
        super.onCreate(savedInstanceState)
    }

    companion object {
        const val PIC_TYPE = "PIC_TYPE"
        const val PIC_TYPE_HEAD = 0
        const val PIC_TYPE_FACE = 1

        /**
         * JvmStatic lets Java callers use HeadPicActivity.launch directly.
         */
        @JvmStatic
        fun launch(
            activity: Activity,
            type:Int
        ) {
            val mIntent =
                Intent(activity, HeadPicActivity::class.java)
            // Every check compares against PIC_TYPE_HEAD only, so any value other than 0 is
            // handled as a face photo.
            mIntent.putExtra(PIC_TYPE,type)
            activity.startActivity(mIntent)
        }
    }

    override fun initView() {
        // A missing extra falls back to the head picture.
        picType=intent.getIntExtra(PIC_TYPE,PIC_TYPE_HEAD)
        val tv_title:TextView = findViewById(R.id.tv_title)
        tv_title.text=getString(if (picType==PIC_TYPE_HEAD)R.string.user_head_portrait else R.string.user_face_photos)
        val btn_back: ImageView = findViewById(R.id.btn_back)
        val btn_more: ImageView = findViewById(R.id.btn_more)
        btn_back.setOnClickListener(View.OnClickListener { v: View? -> finish() })
        btn_more.setOnClickListener(View.OnClickListener {
               v: View? -> selectBitmap()
        })
        StatusBarUtil.setStatusBarColorAndBarLightMode(
            this,
            resources.getColor(R.color.black),
            false
        )
        val userInfo = UserManage.getInstance().userInfo
        // With no stored user info, nothing is displayed and the camera is not started
        // automatically.
        userInfo?.run {
            if (picType==PIC_TYPE_HEAD)
                 GlideUtil.ins()
            .displayRectanglePicture(this@HeadPicActivity, userInfo.head_pic, tv_head_pic)
            else{
                 GlideUtil.ins()
                .displayRectanglePicture(this@HeadPicActivity, userInfo.face_image_id, tv_head_pic)

                    // An empty face id opens the camera straight away; if the user then cancels,
                    // onActivityResult closes this screen through hasNoFaceImg.
                    if ( TextUtils.isEmpty(face_image_id))
                permissionPhotograph()
            }
        }

        // Only openAlbum uses this, for getVersionIntent; the camera path started above does not
        // need it, so creating it last is fine.
        photographUtil = PhotographUtil(null, this, 0)

    }

    /**
     * Lazy, so the view lookup waits until first use, after the layout has been set.
     */
    private val tv_head_pic:ImageView by lazy {
        findViewById<ImageView>(R.id.tv_head_pic)
    }
    private fun launchUserPhotographActivity() {
            val intentToPic = Intent(this, UserPhotographActivity::class.java)
            // Request code 101 marks the camera screen; onActivityResult reads the image path from
            // an extra for any code other than 100.
            startActivityForResult(intentToPic, 101)
    }

    private fun openAlbum() {
           val intentToPickPic = Intent(Intent.ACTION_PICK, null)
            val intent: Intent = photographUtil.getVersionIntent(intentToPickPic)
            // Request code 100 marks a gallery pick, whose result carries a content Uri.
            startActivityForResult(intent, 100)
    }

   private  fun selectBitmap()
    {
        val list = arrayListOf<String>()
        // The option list shown depends on whether this screen handles the head or the face image.
        val  array=if (picType==PIC_TYPE_HEAD) resources.getStringArray(R.array.id_card_list_2)else resources.getStringArray(R.array.id_card_list)
        list.addAll(array)
        val botDialog = BottomOptionDialog.newInstance(list)
        botDialog.setCancelable(true)
        botDialog.show(supportFragmentManager, "id_Card_dialog")

        botDialog.setOnItemClickListener(object :BottomOptionDialog.OnItemClickListener{
            override fun onItemClick(data: String, position: Int) {
                // Dispatch matches the tapped label's text, so the array entries must equal these
                // two literals exactly; any other entry does nothing.
                when(list[position])
                {
                    "拍照"->{
                        permissionPhotograph()
                    }

                    "相册"->{
                        permissionPhotoAlbum()
                    }
                }
            }

        })
    }

    /**
     * Any HTTP failure closes the screen.
     */
    override fun onHttpFail(msg: String?) {
        finish()
    }

    /**
     * The annotation lists the permissions this entry point needs; the camera and album entry
     * points share request code 1001.
     */
    @PermissionBegin(
        requestCode = 1001,
        value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA]
    )
    fun permissionPhotograph() {
       KLog.i("------>>>>>permissionPhotograph")
        launchUserPhotographActivity()
    }

    @PermissionBegin(requestCode = 1001, value = [Manifest.permission.READ_EXTERNAL_STORAGE])
    fun permissionPhotoAlbum() {
        KLog.i("------>>>>>permissionPhotoAlbum")
        openAlbum()
    }

    @PermissionCanceled
    private fun PermissionCanceled() {
        KLog.i("----PermissionCanceled>>>")
    }

    @PermissionDenied
    private fun PermissionDenied() {
        KLog.i("----permissionDenied>>>")
        PermissionDialogUtil.permissionDenied(this)
    }

    override fun onUpdateHeadImage() {
        EventBus.getDefault().post(ReloadOrUpdataUserInfoEvent())
        closeLoadDialog()
        showToast("头像上传成功")
    }

    override fun onUpdateFaceImage() {
        EventBus.getDefault().post(ReloadOrUpdataUserInfoEvent())
        closeLoadDialog()
        showToast("人脸照片上传成功")
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or one with no data, goes to the else branch.
        if (Activity.RESULT_OK == resultCode &&data!=null) {
            val imgPath:String?
            if (requestCode==100)
            {
                // A gallery pick returns a Uri, which is resolved to a file path.
                imgPath=UrlPathUtil.getRealPathFromUri(this, data.getData())

            }else{
                // The camera screen returns the saved file path under Constants.KEY_BitmapPath.
                imgPath = data!!.getStringExtra(Constants.KEY_BitmapPath)
            }

            // This Base64 string is what updateHeadImage uploads; the face branch sends the path
            // to checkFace instead.
            val mBitmap =CheckPicUtil.bitmapToBase64(imgPath,false)
            showLoadDialog()

            if (picType==PIC_TYPE_HEAD){
                mPresenter.updateHeadImage(mBitmap)

                // The local file is previewed at once, before the upload callback arrives.
                GlideUtil.ins()
                    .displayRoundPathPicture(this, imgPath, tv_head_pic)
                return
            }
            // For face photos, the loading dialog stays open until checkFailure runs or the
            // presenter reports the upload.
            CheckPicUtil.ins().checkFace(imgPath,object :CheckPicUtil.ICheckResult{
                override fun checkSucceed(recognizeResultInfo: RecognizeResultInfo) {
                    // Only the face id produced by recognition is uploaded, not the image itself.
                    mPresenter.updateFaceImage(recognizeResultInfo.face_image_id)
                    // Shows the image returned by recognition rather than the local file, and only
                    // if it decodes.
                    val bitmaps: Bitmap? = CheckPicUtil.stringtoBitmap(recognizeResultInfo.image_base64)
                    if (bitmaps != null) {
                        Glide.with(this@HeadPicActivity).load(bitmaps).into(tv_head_pic)
                    }
                }

                override fun checkFailure(errormsg: String) {
                    closeLoadDialog()
                    // An empty error message falls back to the generic face-unavailable string.
                    if (errormsg.length!=0) ToastUtil.showLong(errormsg) else  ToastUtil.showLong(getString(R.string.face_unavailable))
                }

            })
        }else{
            // Cancelling closes the screen only while UserManage reports no face image, as after
            // the automatic camera launch in initView.
            if (hasNoFaceImg())
            finish()
        }
    }

    private fun hasNoFaceImg() = UserManage.getInstance().isFaceImgEmpty()
}
