/*
 * Stand-in for Google's CameraView (com.google.android.cameraview, not served here): the camera is
 * a device, so this is a plain view. start()/stop() report the camera opened/closed; takePicture()
 * hands back a JPEG: the file named by the system property "cameraview.picture" when it is set (what
 * the lens would see), otherwise what this view shows, drawn into a bitmap with a sensor's noise that
 * is new in each shot, so that two shots differ as two photos do.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private final List<Callback> callbacks = new ArrayList<>();
    private int facing = FACING_BACK;
    private boolean autoFocus;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.DKGRAY);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void start() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }

    public void takePicture() {
        final byte[] data = capture();
        post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onPictureTaken(CameraView.this, data);
            }
        });
    }

    private byte[] capture() {
        String picture = System.getProperty("cameraview.picture");
        if (picture != null && new File(picture).isFile()) {
            try {
                return Files.readAllBytes(new File(picture).toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int width = getWidth() > 0 ? getWidth() : 480;
        int height = getHeight() > 0 ? getHeight() : 640;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Random noise = new Random();
        for (int i = 0; i < pixels.length; i++) {
            int n = noise.nextInt(49) - 24;
            int p = pixels[i];
            pixels[i] = Color.rgb(clip(Color.red(p) + n), clip(Color.green(p) + n), clip(Color.blue(p) + n));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int clip(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Only stored; the real CameraView switches the camera's continuous auto-focus.
     */
    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    /**
     * Only stored; the real CameraView switches to the camera facing that way, while capture()
     * here ignores it.
     */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}
