/*
 * Stand-in for NewbieGuide's HighLight (com.app.hubert.guide, not served here): a highlighted view
 * (or a rectangle on screen) with its shape, corner round, padding and options.
 */
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {

    public enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    private final View view;
    private final RectF rectF;
    private final Shape shape;
    private final int round;
    private final int padding;
    private final HighlightOptions options;

    HighLight(View view, RectF rectF, Shape shape, int round, int padding, HighlightOptions options) {
        this.view = view;
        this.rectF = rectF;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.options = options;
    }

    /** The highlight in the coordinates of a layer whose top left is at origin on screen. */
    public RectF getRectF(int[] origin) {
        if (view == null) {
            return new RectF(rectF.left - origin[0], rectF.top - origin[1], rectF.right - origin[0], rectF.bottom - origin[1]);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float left = location[0] - origin[0];
        float top = location[1] - origin[1];
        return new RectF(left - padding, top - padding, left + view.getWidth() + padding, top + view.getHeight() + padding);
    }

    public Shape getShape() {
        return shape;
    }

    public int getRound() {
        return round;
    }

    public HighlightOptions getOptions() {
        return options;
    }
}
