/*
 * Draws the A to Z and # index letters down the view, each in an equal slice of its height, and
 * turns touches into letter picks. A press or drag selects the slice under the finger, highlights
 * it, shows the letter in the attached TextView and reports it to the listener. Lifting or
 * cancelling hides that TextView and re-enables the attached view that was disabled while
 * touching. setChoose moves only the highlight and sends no callback.
 */
package com.lib.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lib.common.R;

/**
 * 字母索引条：按住或滑过字母时回调该字母，并在 TextView 中放大显示
 */
public class SlideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into LETTERS of the highlighted letter. -1 means no letter is highlighted, and onDraw
     * then paints every letter gray.
     */
    private int choose = -1;
    private TextView textView;
    private View slideView;
    private OnTouchingLetterChangedListener listener;

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * 显示当前字母的 TextView
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * 按住字母条时停用的视图（如下拉刷新），松开后恢复
     */
    public void setSlideView(View slideView) {
        this.slideView = slideView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 选中某个字母（不回调）
     */
    public void setChoose(String letter) {
        // Resetting first means a letter not in LETTERS, or null, clears the highlight instead of
        // leaving the old one.
        choose = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            if (TextUtils.equals(LETTERS[i], letter)) {
                choose = i;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? ContextCompat.getColor(getContext(), R.color.red_ce3d3a) : Color.GRAY);
            // Placing the baseline three quarters down the slice roughly centres the glyph. On a
            // 540 px view each slice is 20 px, so letter 1 is drawn at 20 + 15 = 35.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the finger's y to a slice. On a 540 px view, y = 100 gives 100 / 540 * 27 = 5.0,
        // which is F. Indexes outside 0..26 are dropped by the range check below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                if (slideView != null) {
                    slideView.setEnabled(true);
                }
                break;
            default:
                if (slideView != null) {
                    slideView.setEnabled(false);
                }
                if (index >= 0 && index < LETTERS.length
                        && (index != choose || event.getAction() == MotionEvent.ACTION_DOWN)) {
                    choose = index;
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Always consuming the event keeps the whole gesture coming to this view, including the UP
        // or CANCEL that restores the slide view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
