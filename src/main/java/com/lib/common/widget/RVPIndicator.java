/*
 * Draws a row of tabs for a ViewPager. setTitleList adds one equal-weight TextView per title, and
 * tapping one moves the pager to that index. setViewPager listens to the pager, so scrolling moves
 * the underline by position plus offset, while a settled page recolors the titles and notifies the
 * listener through select. dispatchDraw draws the underline after the children, half a tab wide
 * and centered under the current tab.
 */
package com.lib.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.common.R;

import java.util.List;

/**
 * ViewPager 的标签指示器：标题平分宽度，选中的标题变色并在下方画指示线，点击标题切换页面
 */
public class RVPIndicator extends LinearLayout {

    private int tabVisibleCount = 4;
    private List<String> titles;
    private ViewPager viewPager;
    private int position;
    private float offset;
    private OnIndicatorSelected onIndicatorSelected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    private final int selectedColor;
    private final int normalColor;

    public RVPIndicator(Context context) {
        this(context, null);
    }

    public RVPIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        selectedColor = ContextCompat.getColor(context, R.color.red_ce3d3a);
        normalColor = ContextCompat.getColor(context, R.color.color_929292);
        // The line height is 2 dp converted to pixels for the current screen density.
        lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        paint.setColor(selectedColor);
    }

    public void setTabVisibleCount(int count) {
        this.tabVisibleCount = count;
    }

    public void setTitleList(List<String> titles) {
        this.titles = titles;
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(titles.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setOnClickListener(v -> {
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            });
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            addView(tv, lp);
        }
        // Recolors the new tabs right away for the current position.
        highlight();
    }

    public void setViewPager(ViewPager viewPager, int pos) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int p, float positionOffset, int positionOffsetPixels) {
                position = p;
                offset = positionOffset;
                // Only the underline moves during a scroll, and title colors change when
                // onPageSelected calls select.
                invalidate();
            }

            @Override
            public void onPageSelected(int p) {
                select(p);
            }
        });
        viewPager.setCurrentItem(pos);
        // select is also called directly, so the highlight and the listener run for pos even when
        // the pager reports no page change for it.
        select(pos);
    }

    public void setOnIndicatorSelected(OnIndicatorSelected onIndicatorSelected) {
        this.onIndicatorSelected = onIndicatorSelected;
    }

    private void select(int p) {
        position = p;
        offset = 0;
        highlight();
        invalidate();
        // The listener fires only when titles are set and p falls within them.
        if (onIndicatorSelected != null && titles != null && p < titles.size()) {
            onIndicatorSelected.setOnIndicatorSelected(p, titles.get(p));
        }
    }

    private void highlight() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? selectedColor : normalColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // count is tabVisibleCount capped by the child count and never below 1, so the width is
        // never divided by 0.
        int count = Math.max(1, Math.min(tabVisibleCount, Math.max(getChildCount(), 1)));
        float tabWidth = getWidth() / (float) count;
        // With a width of 1080 and 4 tabs, tabWidth is 270; at position 1 with offset 0.5, left is
        // 1.5 × 270 + 67.5 = 472.5, and the line spans 135 px.
        float left = (position + offset) * tabWidth + tabWidth / 4;
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth / 2, getHeight(), paint);
    }

    public interface OnIndicatorSelected {
        void setOnIndicatorSelected(int position, String title);
    }
}
