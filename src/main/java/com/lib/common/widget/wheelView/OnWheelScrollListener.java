/*
 * Called when a wheel starts scrolling and when it stops.
 */
package com.lib.common.widget.wheelView;

/**
 * 滚轮开始、结束滚动
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
