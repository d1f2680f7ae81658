/*
 * Tracks the phone's rough orientation from accelerometer readings. start registers the listener,
 * each reading updates a static direction, and stop unregisters it. Because direction is static,
 * getDirection reports the latest value from any instance, and the value resets to 0 on each
 * start.
 */
package com.galvito.app_baselib.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 通过加速度传感器判断手机方向，getDirection 返回顺时针旋转的角度（0、90、180、270）
 */
public class Accelerometer implements SensorEventListener {

    private static int direction = 0;
    private final SensorManager sensorManager;

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static int getDirection() {
        return direction;
    }

    public void start() {
        direction = 0;
        // With no sensor service or no accelerometer, nothing registers and direction stays 0.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // The axis with the larger magnitude wins. For example, x = 9.5, y = 1.2 gives 90, while x
        // = -0.4, y = -9.6 gives 180.
        if (Math.abs(x) > Math.abs(y)) {
            direction = x > 0 ? 90 : 270;
        } else {
            direction = y > 0 ? 0 : 180;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
