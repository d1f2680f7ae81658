/*
 * Turns JPEG bytes from a CameraView capture into a saved, size-limited image file and returns its
 * path to the calling Activity as its result. When a CameraView is given, mCallback is registered
 * in init and again by start(). Its onPictureTaken passes the bytes to resultBitmap. resultBitmap
 * decodes, optionally rotates and saves them through saveImage on an IO thread, then sets the
 * result and finishes the Activity on the main thread. A loading dialog covers the save.
 */
package com.lib.common.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.Matrix
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Toast

import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.utils.Accelerometer
import com.galvito.app_baselib.utils.LoadDialog
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.baselib.util.SDCardUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.google.android.cameraview.CameraView
import com.socks.library.KLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

class PhotographUtil(private var mCameraView: CameraView?, private var mActivity: Activity,private var requestCode: Int) {
    companion object {
        /**
         * With no CameraView the camera methods do nothing; only getVersionIntent and resultBitmap
         * do work, with requestCode 0.
         */
        fun getInstance(activity: Activity): PhotographUtil {
            return PhotographUtil(null, activity,0)
        }
    }

    private var loadDialog: LoadDialog? = null
    /**
     * These are portrait limits. saveImage swaps its local copies for a landscape bitmap, so the
     * long side is capped at 1920 and the short side at 1440.
     */
    private var maxWidth: Float = 1440f
    private var maxHeight: Float = 1920f
    private val mCallback = object : CameraView.Callback() {
        override fun onCameraOpened(cameraView: CameraView?) {
            KLog.d("onCameraOpened")
        }

        override fun onCameraClosed(cameraView: CameraView?) {
            KLog.d("onCameraClosed")
        }

        override fun onPictureTaken(cameraView: CameraView?, data: ByteArray?) {
            KLog.d("onPictureTaken " + data!!.size)
            data?.let {
                resultBitmap(data)

            }

        }
    }

    init {
        mCameraView?.addCallback(mCallback)
    }

    /**
     * Below API 19 the passed intent is changed into a GET_CONTENT request for any image and
     * returned. From API 19 the argument is ignored and a new PICK intent on the external image
     * store is returned.
     */
    fun getVersionIntent(intent: Intent): Intent {
        var intent1 = intent
        if (Build.VERSION.SDK_INT < 19) {
            intent1.action = Intent.ACTION_GET_CONTENT
            intent1.type = "image/*"
        } else {
            intent1 = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        }
        return intent1
    }

    fun resultBitmap(image: ByteArray) {
        showLoadDialog()
        try {
            // just emits on the caller's thread, but the first observeOn runs map (decode, rotate,
            // compress, write) on an IO thread. The second observeOn brings the path back to the
            // main thread for the UI calls.
            Observable.just(image)
                .observeOn(Schedulers.io())
                .map {
                    val sTime= System.currentTimeMillis()
                    var path = PathUtils.getInternalAppCodeCacheDir()
                    var bitmapPath = ""
                    if (!TextUtils.isEmpty(path)) {
                        // The timestamp gives each capture its own file, and the .JPG suffix
                        // lowercases to .jpg, so saveImage takes its JPEG branch. An empty cache
                        // path skips saving and leaves bitmapPath empty.
                        path += File.separator + "idCard" + System.currentTimeMillis() + ".JPG"

                        var bitmap = ImageUtils.bytes2Bitmap(image)
                        // Only landscape images for the face request are turned, by the negated
                        // Accelerometer.getDirection() value in degrees about the centre.
                        // createBitmap sizes the result to the rotated bounds, so a 90-degree turn
                        // swaps width and height.
                        if (bitmap.width > bitmap.height && requestCode== Constants.FACE_REQUEST_CODE) {
                            var m = Matrix()
                            m.setRotate(
                                -Accelerometer.getDirection().toFloat(),
                                bitmap.getWidth() / 2f,
                                bitmap.getHeight() / 2f
                            );
                            var newBm: Bitmap? = null
                            newBm = Bitmap.createBitmap(
                                bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), m, true
                            );
                            bitmap = newBm
                        }

                        var saveFile = File(path)
                        val b = saveImage(bitmap, saveFile)
                        val sTime2= System.currentTimeMillis()
                        KLog.i("--保存图片时间->>>"+(sTime2-sTime));
                        bitmapPath=if (b) path else ""
                    }
                    bitmapPath
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // A non-empty path goes back under Constants.KEY_BitmapPath with RESULT_OK. On
                    // an empty path no result is set, so the caller gets the default cancelled
                    // code. In both cases the dialog closes and the Activity finishes.
                    if (!TextUtils.isEmpty(it)) {
                        val intent = Intent()
                        intent.putExtra(Constants.KEY_BitmapPath, it)
                        mActivity?.setResult(Activity.RESULT_OK, intent)
                    } else {
                        Toast.makeText(mActivity, "save_pic_err", Toast.LENGTH_SHORT).show()
                    }
                    closeLoadDialog()
                    mActivity?.finish()
                }, Consumer {
                    // Errors thrown in map land here: the dialog closes and the cause is shown,
                    // but the Activity stays open.
                    closeLoadDialog()
                    it.printStackTrace()

                    it.cause.toString()
                    ToastUtil.showLong("" + it.cause);
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shrinks the bitmap to fit the limits with its aspect ratio kept, then writes it. For
     * example, 4000x3000 swaps the limits to 1920x1440, both ratios are 0.48, and a 1920x1440 JPEG
     * is written at quality 80. A 1080x1920 bitmap already fits and is written at quality 100.
     */
    private fun saveImage(bitmap: Bitmap?, saveFile: File?): Boolean {
        var maxWidth = maxWidth;
        var maxHeight = maxHeight;
        if (bitmap == null || saveFile == null) return false
        KLog.e("saveImage() bitmap:" + bitmap + "   file:" + saveFile)
        var newBitmap: Bitmap = bitmap
        var flag = false
        try {
            val size = bitmap.getWidth() > bitmap.getHeight();//保证宽度为最大
            if (size) {
                val w = maxWidth
                maxWidth = maxHeight
                maxHeight = w
            }
        } catch (e: Exception) {
            KLog.e(e.message)
            ToastUtil.showLong(e.message + "");
            return flag;
        }
        try {

            if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                // 图片进行压缩，使用系统API进行压缩
                val scaleWidth = maxWidth / bitmap.getWidth()
                val scaleHeight = maxHeight / bitmap.getHeight()
                val matrix = Matrix()
                // Using the smaller ratio for both axes makes both sides fit. flag marks the
                // bitmap as scaled, which selects quality 80 below.
                matrix.postScale(Math.min(scaleWidth, scaleHeight), Math.min(scaleWidth, scaleHeight))
                newBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true
                )
                flag = true
            }
            var fos = FileOutputStream(saveFile)
            if (saveFile!!.name.toLowerCase().endsWith(".png")) {
                // 将图片转换成PNG格式的
                newBitmap.compress(CompressFormat.PNG, 100, fos)
                return false
            } else {
                if (flag) // 如果图片已经被缩放过了，则进行图片压缩
                    newBitmap.compress(CompressFormat.JPEG, 80, fos)
                else
                    newBitmap.compress(CompressFormat.JPEG, 100, fos)
            }

            fos.flush()
            fos.close()

            SDCardUtils.refreshScanFile(mActivity, saveFile.absolutePath)
            // true is returned only after the JPEG is written and a media scan of the file is
            // requested.
            return true
        } catch (e: Exception) {
            KLog.e(e.message)
            ToastUtil.showLong(e.message + "");
        }
        return false
    }

    /**
     * Creates the dialog once and reuses it; a dialog that is already visible is not shown again.
     */
    private fun showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = LoadDialog(mActivity,false)
        }
        if (!loadDialog!!.isShow()) {
            loadDialog!!.show()
        }
    }

    private fun closeLoadDialog() {
        if (loadDialog != null) {
            if (loadDialog!!.isShow())
                loadDialog!!.close()

        }
    }

    /**
     * The picture arrives later through mCallback.onPictureTaken, and only while mCallback is
     * registered.
     */
    fun takePicture() {

        mCameraView?.takePicture()
    }

    /**
     * Removing first keeps mCallback from being registered twice on top of the registration made
     * in init.
     */
    fun start() {
        mCameraView?.let {
            it.removeCallback(mCallback)
            it.addCallback(mCallback)
            it.setAutoFocus(true)
            it.start()
        }
    }

    fun stop() {
        mCameraView?.let {
            it.stop()
            // The callback is removed here and added again by a later start().
            it.removeCallback(mCallback)
        }
    }

    fun setFacing() {
        mCameraView?.let {
            if (it.facing == CameraView.FACING_FRONT) {
                it.facing = CameraView.FACING_BACK
            } else {
                it.facing = CameraView.FACING_FRONT
            }
        }
    }
}
