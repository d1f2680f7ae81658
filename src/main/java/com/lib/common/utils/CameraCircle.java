/*
 * A CameraView preview clipped to a rounded outline. On API 21 and newer, the constructor installs
 * an outline provider whose corner radius is half the measured width, and turns clipping on. A
 * square view therefore shows as a circle. On older versions no clipping is set up.
 */
package com.lib.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.cameraview.CameraView;

/**
 * 自定义个圆形相机预览框
 */

public class CameraCircle extends CameraView{
    public CameraCircle(Context context) {
        this(context, null);
    }

    public CameraCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }        int measuredWidth;

    /**
     * The measured size is written by getOutline each time the outline is computed, not during
     * measuring.
     */
    int measuredHeight;

    public CameraCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {

                @Override
                public void getOutline(View view, Outline outline) {
                    measuredWidth = view.getMeasuredWidth();
                    measuredHeight = view.getMeasuredHeight();
                    Rect rect = new Rect(0, 0, measuredWidth, measuredHeight);
                    // With a 400x400 px view the radius is 200, which gives a full circle. Only a
                    // square view gets an exact circle from this radius.
                    outline.setRoundRect(rect, measuredWidth / 2);
                }
            });
            // Without this call the outline affects only shadows. With it on, the preview itself
            // is drawn inside the outline.
            setClipToOutline(true);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
