/*
 * Maps wheel indexes to consecutive integers from minValue to maxValue. Each value is formatted
 * with an optional format string and gets a unit label appended. Text colour and size are only
 * stored here, for whatever draws the wheel to read.
 */
package com.lib.common.widget.wheelView.adapter;

import android.content.Context;
import android.graphics.Color;

/**
 * 数字滚轮的内容：min 到 max，可指定格式（如 "%02d"）和单位
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label = "";
    private int textColor = Color.BLACK;
    private int textSize = 16;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public int getItemsCount() {
        // Inclusive range: min 0 and max 59 give 60 items. Min 5 and max 4 give 0 items.
        return maxValue - minValue + 1;
    }

    /**
     * 第 index 项的文字（数字加单位）
     */
    public String getItemText(int index) {
        // An index outside the range gives an empty string, never a number outside min..max.
        if (index < 0 || index >= getItemsCount()) {
            return "";
        }
        int value = minValue + index;
        // With min 0, format "%02d" and label "分", index 5 gives "05分". Without a format it gives
        // "5分".
        return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
    }

    public void setLabel(String label) {
        // null is stored as empty so getItemText never appends the text "null".
        this.label = label == null ? "" : label;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * @param textSize 字号（sp）
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }
}
