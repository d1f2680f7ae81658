/*
 * Feeds camera preview frames into an RTC engine as a custom video source. initVideoSource
 * registers an IVideoSource whose callbacks store the engine's frame consumer and a started flag.
 * startPreview switches the LED on and starts the shared preview manager, whose per-frame callback
 * forwards each byte array to the consumer only while one is held and the source is started.
 * stopPreview switches the LED off and stops the preview. Frames that arrive before
 * initVideoSource has run, or before the engine starts the source, are logged and dropped.
 */
package com.galvito.rtcintercom.camera;

import android.content.Context;
import android.hardware.Camera;

import com.blankj.utilcode.util.LogUtils;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

public class RtcCameraUtil {
    private static final String TAG = "RtcCameraUtil";

    /**
     * Written by the engine's onStart and onStop; frames are pushed only while this is true.
     */
    private boolean mHasStarted;

    /* Consumer handed over by the RTC engine */
    private IVideoFrameConsumer mVideoConsumer;

    /**
     * May be null, in which case the LED steps in startPreview and stopPreview are skipped.
     */
    private OnCameraLedCallback cameraLedCallback;

    public RtcCameraUtil(OnCameraLedCallback cameraLedCallback) {
        this.cameraLedCallback = cameraLedCallback;
    }

    public interface OnCameraLedCallback {
        void openCameraLED();

        void closeCameraLED();
    }

    public void initVideoSource(RtcEngine rtcEngine) {
        rtcEngine.setVideoSource(new IVideoSource() {
            @Override
            public boolean onInitialize(IVideoFrameConsumer consumer) {
                mVideoConsumer = consumer;
                return true;
            }

            @Override
            public boolean onStart() {
                mHasStarted = true;
                return true;
            }

            @Override
            public void onStop() {
                mHasStarted = false;
            }

            @Override
            public void onDispose() {
                mVideoConsumer = null;
            }

            @Override
            public int getBufferType() {
                // Declares byte-array frames, which matches the consumeByteArrayFrame call used to
                // push frames.
                return MediaIO.BufferType.BYTE_ARRAY.intValue();
            }
        });
    }

    public void startPreview(Context mContext, AutoTexturePreviewView autoTexturePreviewView) {
        if (cameraLedCallback != null) {
            cameraLedCallback.openCameraLED();
        }
        // The 840 and 480 here are what is requested. The width and height reported with each
        // frame are the values that get forwarded.
        CameraPreviewManager.getInstance().startPreview(mContext, autoTexturePreviewView, 840, 480, new CameraDataCallback() {
            @Override
            public void onGetCameraData(byte[] data, Camera camera, int width, int height) {
                LogUtils.d("onGetCameraData-- width: " + width + " height: " + height + " mVideoConsumer: " + mVideoConsumer + " mHasStarted: " + mHasStarted);
                // Both checks are needed: the consumer is null before onInitialize and after
                // onDispose, and the flag is false between onStop and the next onStart.
                if (mVideoConsumer != null && mHasStarted) {
                    LogUtils.d("onGetCameraData-- consumeByteArrayFrame----");
                    // NV21 frame, rotated by 270 degrees
                    mVideoConsumer.consumeByteArrayFrame(data, 3, width, height, 270, System.currentTimeMillis());
                }
            }
        });
    }

    public void stopPreview() {
        if (cameraLedCallback != null) {
            cameraLedCallback.closeCameraLED();
        }
        CameraPreviewManager.getInstance().stopPreview();
    }
}
