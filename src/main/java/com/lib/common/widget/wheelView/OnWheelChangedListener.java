/*
 * Called when a wheel's current item changes, with the old and new values.
 */
package com.lib.common.widget.wheelView;

/**
 * 滚轮当前项变化
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
