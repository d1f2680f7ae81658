/*
 * A TextureView whose onMeasure shrinks one side so the measured size matches the ratio given to
 * setAspectRatio. Until a ratio is set, it takes the full size from the measure spec.
 */
package com.galvito.rtcintercom.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Camera preview surface that keeps the aspect ratio of the preview size it is given.
 */
public class AutoTexturePreviewView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoTexturePreviewView(Context context) {
        this(context, null);
    }

    public AutoTexturePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoTexturePreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero width or height means no ratio, which also keeps the divisions below from
        // dividing by zero.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        } else {
            // Example: a spec of 1080x1200 with ratio 3:4 needs only 900 width, so the view
            // measures 900x1200; integer division rounds down.
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        }
    }
}
