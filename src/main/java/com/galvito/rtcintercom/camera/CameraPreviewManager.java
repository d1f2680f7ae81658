/*
 * Runs one shared preview from camera 0 for the app. startPreview stores the target view, the
 * requested size and the frame callback, then opens the camera at once if the view's surface
 * exists, or waits for onSurfaceTextureAvailable. openCamera picks the supported preview size
 * nearest the request, sets NV21, sizes the view to the chosen size and forwards each frame with
 * that size to the callback. stopPreview detaches the listener and callback before releasing the
 * camera, and a destroyed surface also releases it. All state sits in the single instance, so a
 * second startPreview replaces the view and callback of the first.
 */
package com.galvito.rtcintercom.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;

/**
 * Opens the camera, shows its preview in an AutoTexturePreviewView and hands every NV21 preview
 * frame with its real size to a CameraDataCallback. One camera for the whole app.
 */
public class CameraPreviewManager implements TextureView.SurfaceTextureListener {

    /**
     * Created lazily in the synchronized getInstance; every caller shares the fields below through
     * it.
     */
    private static CameraPreviewManager instance;

    /**
     * Non-null only between a successful open and releaseCamera; openCamera returns early while it
     * is set, so a repeated surface callback cannot open the camera twice.
     */
    private Camera mCamera;
    private AutoTexturePreviewView mTextureView;
    /**
     * The requested size is the target that getClosestSize measures against, and the fallback when
     * the camera lists no sizes.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Read on every frame; stopPreview clears it before releasing, so frames that still arrive are
     * dropped.
     */
    private CameraDataCallback mCameraDataCallback;

    private CameraPreviewManager() {
    }

    public static synchronized CameraPreviewManager getInstance() {
        if (instance == null) {
            instance = new CameraPreviewManager();
        }
        return instance;
    }

    /**
     * The preview starts as soon as the view's surface is there.
     */
    public void startPreview(Context context, AutoTexturePreviewView textureView, int width, int height,
                             CameraDataCallback cameraDataCallback) {
        // Fields are stored even when textureView is null, so a later stopPreview still clears the
        // callback and releases any open camera.
        mTextureView = textureView;
        mPreviewWidth = width;
        mPreviewHeight = height;
        mCameraDataCallback = cameraDataCallback;
        if (textureView == null) {
            return;
        }
        // When the surface already exists, onSurfaceTextureAvailable will not fire for a listener
        // set now, so the camera is opened directly.
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    public void stopPreview() {
        if (mTextureView != null) {
            mTextureView.setSurfaceTextureListener(null);
            mTextureView = null;
        }
        mCameraDataCallback = null;
        releaseCamera();
    }

    private void openCamera(SurfaceTexture surfaceTexture) {
        // Returns silently when a camera is already open or the device reports none; the frame
        // callback is then never called.
        if (mCamera != null || Camera.getNumberOfCameras() <= 0) {
            return;
        }
        try {
            mCamera = Camera.open(0);
            Camera.Parameters parameters = mCamera.getParameters();
            // Example: a 640x480 request with 1280x720 and 800x600 supported gives distances
            // 640+240=880 and 160+120=280, so 800x600 is chosen.
            Camera.Size size = getClosestSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            } else {
                // Reached only when the camera reports no sizes; if setParameters rejects this
                // size, the catch below releases the camera.
                parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            // Read back after setParameters so the view and every frame use the size the camera
            // actually applied, not the one asked for.
            final Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
            if (mTextureView != null) {
                // The view is sized from the applied preview size rather than the requested one,
                // with height given before width.
                mTextureView.setAspectRatio(previewSize.height, previewSize.width);
            }
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (mCameraDataCallback != null) {
                        mCameraDataCallback.onGetCameraData(data, camera, previewSize.width, previewSize.height);
                    }
                }
            });
            mCamera.startPreview();
        } catch (Exception e) {
            // Any failure after Camera.open releases the camera, which sets mCamera back to null
            // so a later surface callback can try again.
            LogUtils.e("CameraPreviewManager-->openCamera fail: " + e);
            releaseCamera();
        }
    }

    /**
     * A linear scan keeps the first size with the smallest sum of width and height differences.
     * Ties keep the earlier entry, and a null or empty list gives null.
     */
    private Camera.Size getClosestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - mPreviewWidth) + Math.abs(size.height - mPreviewHeight);
    }

    /**
     * The frame callback is removed before the preview stops, so no frame is handed on from a
     * released camera. Afterwards mCamera is null and openCamera can run again.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The camera is released first so it stops drawing. Returning true lets the TextureView
        // release the surface itself.
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
