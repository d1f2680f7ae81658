/*
 * Saves JPEG bytes from a CameraView capture as a size-limited image file and reports the outcome
 * as a TackCameraPicEvent on the default EventBus, so no Activity is needed. When a CameraView is
 * given, mCallback is registered in init and again by start(). Its onPictureTaken passes the bytes
 * to resultBitmap, which decodes, optionally rotates and saves them through saveImage on an IO
 * thread. The event carries the saved path on success and an empty string otherwise.
 */
package com.lib.common.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.Matrix
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils

import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.utils.Accelerometer
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.baselib.util.SDCardUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.google.android.cameraview.CameraView
import com.lib.common.AlfApplication
import com.lib.common.event.TackCameraPicEvent
import com.socks.library.KLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import org.greenrobot.eventbus.EventBus

class PhotographUtilV2( private var mCameraView: CameraView?,private var requestCode: Int) {
    companion object{
        /**
         * This instance has no camera: takePicture, start, stop and setFacing do nothing, and
         * requestCode is 0.
         */
        fun getInstance(): PhotographUtilV2 {
            return PhotographUtilV2(null,0)
        }
    }

    private var maxWidth: Float = 1440f
    private var maxHeight: Float = 1920f
    /**
     * Receives camera events; only onPictureTaken does work, handing the raw bytes to
     * resultBitmap.
     */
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
        try {
            // map runs on an IO thread after the first observeOn, and the event is posted from the
            // main thread after the second.
            io.reactivex.Observable.just(image)
                .observeOn(Schedulers.io())
                .map {
                    val sTime=System.currentTimeMillis()
                    var path = PathUtils.getInternalAppCodeCacheDir()
                    var bitmapPath = ""
                    if (!TextUtils.isEmpty(path)) {
                        // Each capture gets a fresh timestamped name, and the .JPG suffix
                        // lowercases to .jpg, so saveImage writes JPEG. If the cache path is
                        // empty, nothing is saved and an empty path is posted.
                        path += File.separator + "idCard" + System.currentTimeMillis() + ".JPG"
                        var bitmap = ImageUtils.bytes2Bitmap(image)
                        // Landscape frames are turned only for the face request code, by the
                        // negated Accelerometer.getDirection() as degrees about the centre. A
                        // 90-degree turn yields a bitmap with width and height swapped.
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
                        val sTime2=System.currentTimeMillis()
                        KLog.i("--保存图片时间->>>"+(sTime2-sTime));
                        // A failed save becomes an empty path, so the event carries an empty
                        // string.
                        bitmapPath=if (b) path else ""
                    }
                    bitmapPath
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // An error thrown inside map posts an event with an empty path.
                    EventBus.getDefault().post(TackCameraPicEvent(it))
                }, Consumer<Throwable> {
                    KLog.e(it.message)
                    EventBus.getDefault().post(TackCameraPicEvent(""))
                })
        } catch (e: Exception) {
            // Reached only if building or subscribing the chain itself throws; failures inside map
            // report through the error consumer instead.
            EventBus.getDefault().post(TackCameraPicEvent(""))
        }
    }

    /**
     * Shrinks the bitmap to fit maxWidth by maxHeight, keeping its aspect ratio, then writes it.
     * For example, 3000x4000 exceeds both 1440 and 1920, scales by min(0.48, 0.48) = 0.48 to
     * 1440x1920 and is saved as JPEG quality 80. A 1200x1600 bitmap fits and is saved at quality
     * 100.
     */
    private fun saveImage(bitmap: Bitmap?, saveFile: File?): Boolean {
        var maxWidth = maxWidth;
        var maxHeight = maxHeight;
        if (bitmap == null || saveFile == null) return false
        KLog.e("saveImage() bitmap:" + bitmap + "   file:" + saveFile)
        var newBitmap: Bitmap = bitmap;
        var flag = false
        try {
            val size = bitmap.getWidth() > bitmap.getHeight()
            //保证宽度为最大
            if (size) {
                // Swapping the local limits for a landscape bitmap caps the long side at 1920
                // whichever way the image faces.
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
                // One factor for both axes keeps the aspect ratio, and the smaller one makes both
                // sides fit; flag then selects quality 80.
                val scale = minOf(scaleWidth, scaleHeight)
                matrix.postScale(scale, scale)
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
            // The media scan uses the application context, since this class holds no Activity.
            SDCardUtils.refreshScanFile(AlfApplication.getAppContext(), saveFile.absolutePath)
            return true
        } catch (e: Exception) {
            KLog.e(e.message)
            ToastUtil.showLong(e.message + "");
        }
        return false
    }

    fun takePicture() {

        mCameraView?.takePicture()
    }

    /**
     * Removing and then adding leaves mCallback registered once, even though init already added
     * it. Autofocus is enabled before the camera starts.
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
            // The callback is removed on stop and added back by start.
            it.removeCallback(mCallback)
        }
    }

    /**
     * Front switches to back; any other facing switches to front.
     */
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
