package com.galvito.rtcintercom.camera;

import android.hardware.Camera;

/**
 * Receives each preview frame from the camera preview manager; data is NV21 with the given width
 * and height.
 */
public interface CameraDataCallback {
    /**
     * @param data   摄像头输出NV21格式的数据
     * @param camera Camera对象
     * @param width  图像数据宽度
     * @param height 图像数据高度
     */
    void onGetCameraData(byte[] data, Camera camera, int width, int height);
}
