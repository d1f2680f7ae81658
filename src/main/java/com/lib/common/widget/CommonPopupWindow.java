/*
 * Builds a PopupWindow from values collected by the Builder, and create copies them onto a new
 * window. Fields that are never set keep Java defaults, so width and height are 0 and outside
 * touch is false unless set.
 */
package com.lib.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 通用 PopupWindow，用 Builder 设置内容、宽高、动画和外部点击
 */
public class CommonPopupWindow extends PopupWindow {

    private CommonPopupWindow(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width;
        private int height;
        private int animationStyle;
        private boolean outsideTouchable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        /**
         * 点击外部是否关闭
         */
        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow popupWindow = new CommonPopupWindow(context);
            popupWindow.setContentView(view);
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            // If no animation style was set, 0 is passed, which PopupWindow treats as no
            // animation.
            popupWindow.setAnimationStyle(animationStyle);
            // A fully transparent background drawable gives the window a background without
            // drawing anything behind the content.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(outsideTouchable);
            // Focus follows the outside-touch flag: when it is true, the popup also takes focus
            // and so receives the back key; when it is false, it gets neither.
            popupWindow.setFocusable(outsideTouchable);
            return popupWindow;
        }
    }
}
