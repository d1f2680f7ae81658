/*
 * Stand-in for NewbieGuide's Controller (com.app.hubert.guide, not served here): shows the guide
 * pages one after the other over the activity (a dimmed layer with the highlights cut out and each
 * highlight's hint layout placed beside it); a tap goes to the next page, after the last the layer
 * is removed. Calls onShowed/onRemoved of the listener. A label is remembered in SharedPreferences
 * so that without alwaysShow it is shown once.
 */
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;

public class Controller {

    private static final String PREFS = "NewbieGuide";

    private final Builder builder;
    private GuideLayout layout;
    private int index;

    Controller(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        SharedPreferences prefs = builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!builder.alwaysShow && prefs.getBoolean(builder.label, false)) {
            return;
        }
        if (builder.pages.isEmpty()) {
            return;
        }
        // This records a single boolean per label. NewbieGuide instead counts shows per label
        // against setShowCounts (default one) and rejects an empty label.
        prefs.edit().putBoolean(builder.label, true).apply();
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        layout = new GuideLayout(builder.activity);
        content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        index = 0;
        showPage();
        if (builder.listener != null) {
            builder.listener.onShowed(this);
        }
    }

    public void remove() {
        if (layout == null) {
            return;
        }
        ((ViewGroup) layout.getParent()).removeView(layout);
        layout = null;
        if (builder.listener != null) {
            builder.listener.onRemoved(this);
        }
    }

    private void showPage() {
        GuidePage page = builder.pages.get(index);
        // Pages switch at once here, while NewbieGuide pages can carry enter and exit animations.
        layout.removeAllViews();
        layout.page = page;
        int[] origin = new int[2];
        layout.getLocationOnScreen(origin);
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(origin);
            RelativeGuide guide = highLight.getOptions() == null ? null : highLight.getOptions().relativeGuide;
            if (guide == null) {
                continue;
            }
            View hint = LayoutInflater.from(layout.getContext()).inflate(guide.layout, layout, false);
            RelativeGuide.MarginInfo info = guide.marginInfo(rect, layout);
            guide.offsetMarginFor(info, layout, hint);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = info.gravity;
            params.setMargins(info.leftMargin, info.topMargin, info.rightMargin, info.bottomMargin);
            layout.addView(hint, params);
        }
        layout.invalidate();
    }

    private void next() {
        if (index < builder.pages.size() - 1) {
            index++;
            showPage();
        } else {
            remove();
        }
    }

    @SuppressLint("ViewConstructor")
    private class GuideLayout extends FrameLayout {
        GuidePage page;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setOnClickListener(v -> next());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            // The dim is always this fixed colour, whereas NewbieGuide uses each page's background
            // colour, which this stub's GuidePage does not hold.
            canvas.drawColor(0xB2000000);
            if (page != null) {
                int[] origin = new int[2];
                getLocationOnScreen(origin);
                for (HighLight highLight : page.getHighLights()) {
                    RectF rect = highLight.getRectF(origin);
                    switch (highLight.getShape()) {
                        case CIRCLE:
                            canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, clear);
                            break;
                        case OVAL:
                            canvas.drawOval(rect, clear);
                            break;
                        case ROUND_RECTANGLE:
                            canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), clear);
                            break;
                        default:
                            canvas.drawRect(rect, clear);
                    }
                }
            }
            canvas.restoreToCount(save);
        }
    }
}
