/*
 * Draws the adapter's items as rows of equal height around a selection row at the vertical centre,
 * and lets the user drag between them. A drag builds up a pixel offset. Each time the offset
 * passes half a row, it is pulled back by one row and setCurrentItem moves the index by one,
 * clamping or wrapping it and notifying change listeners. On release the leftover offset is
 * dropped, so the wheel snaps onto the current item, and scroll listeners hear once of each drag's
 * start and end. Row height and text size both derive from the adapter's text size, so measuring,
 * drawing and touch handling agree.
 */
package com.lib.common.widget.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lib.common.widget.wheelView.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示 visibleItems 行，中间一行为当前项；上下拖动选择，松手后停在最近的一项
 */
public class WheelView extends View {

    /**
     * Without an adapter the wheel paints only its background, ignores touches, and setCurrentItem
     * does nothing.
     */
    private NumericWheelAdapter adapter;
    /**
     * Sets the measured height as this many rows. The selection row is always centred, so with an
     * even count the outermost rows are cut in half: 4 rows put the centre row's top at 1.5 rows.
     */
    private int visibleItems = 5;
    /**
     * Adapter index of the centre row. setCurrentItem keeps it within 0..count-1.
     */
    private int currentItem;
    private boolean cyclic;
    private int bgColor = Color.WHITE;
    private boolean drawShadows = true;
    private boolean drawLine = true;
    private boolean drawLeftLine;
    private boolean drawRightLine;
    private boolean drawLeftLineMid;
    private boolean drawRightLineMid;
    private int leftLineStrokeWidth = 1;
    private int rightLineStrokeWidth = 1;
    private int leftLineColor = Color.LTGRAY;
    private int rightLineColor = Color.LTGRAY;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Y of the previous touch event, so each MOVE adds only its own delta to offset.
     */
    private float lastY;
    /**
     * Pixel shift applied to every row during a drag. The loops in onTouchEvent keep it within
     * half a row of zero. A positive value moves content down.
     */
    private float offset;
    /**
     * True from the first MOVE of a gesture until UP or CANCEL, so the started and finished
     * callbacks fire once per drag.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        requestLayout();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (cyclic) {
            // The double modulo also wraps negatives. With 10 items, -1 gives ((-1 % 10) + 10) %
            // 10 = 9, and 12 gives 2.
            index = ((index % count) + count) % count;
        } else {
            // Non-cyclic wheels clamp instead, so dragging past either end stays on the first or
            // last item.
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Listeners fire only on a real change, receiving the old and new index. Iterating a copy
        // lets a listener register further listeners without disturbing the loop.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * This setter and the line and colour setters below only store the value and do not
     * invalidate. The change appears at the next redraw.
     */
    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
    }

    /**
     * 当前项上下的分隔线
     */
    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
    }

    public void setDrawLeftLine(boolean drawLeftLine) {
        this.drawLeftLine = drawLeftLine;
    }

    public void setDrawRightLine(boolean drawRightLine) {
        this.drawRightLine = drawRightLine;
    }

    /**
     * 左侧竖线只画在当前项的高度
     */
    public void setDrawLeftLineMid(boolean drawLeftLineMid) {
        this.drawLeftLineMid = drawLeftLineMid;
    }

    /**
     * 右侧竖线只画在当前项的高度
     */
    public void setDrawRigthLineMid(boolean drawRightLineMid) {
        this.drawRightLineMid = drawRightLineMid;
    }

    public void setLeftLineStrokeWidth(int width) {
        this.leftLineStrokeWidth = width;
    }

    public void setRightLineStrokeWidth(int width) {
        this.rightLineStrokeWidth = width;
    }

    public void setLeftLineColor(int color) {
        this.leftLineColor = color;
    }

    public void setRightLineColor(int color) {
        this.rightLineColor = color;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private float itemHeight() {
        // Falls back to 16 sp when no adapter is set, so onMeasure can still compute a height.
        int size = adapter == null ? 16 : adapter.getTextSize();
        // A row is 2.2 times the text size in pixels. 16 sp at a scaled density of 2 gives 32 px
        // text and a 70.4 px row.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests visibleItems rows: 5 rows of 70.4 px ask for 352 px. resolveSize may shrink
        // this to fit the parent's limit.
        int height = resolveSize((int) (itemHeight() * visibleItems), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (adapter == null) {
            return;
        }
        float itemHeight = itemHeight();
        // The separator lines, the short side lines and both shadow bands are all placed relative
        // to this top of the selection row.
        float centerTop = (getHeight() - itemHeight) / 2;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(), getResources().getDisplayMetrics()));
        textPaint.setColor(adapter.getTextColor());
        int count = adapter.getItemsCount();
        // One extra row is drawn beyond each visible half, so text slides in from the edge while
        // offset is non-zero. With 5 visible rows, half = 3 and i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // Cyclic wheels wrap each neighbour around to the other end of the list. The count > 0
            // check avoids a modulo by zero. On a non-cyclic wheel, slots before the first item or
            // after the last stay empty.
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float top = centerTop + i * itemHeight + offset;
            // Centres the glyphs in the row. ascent is negative and larger in magnitude than
            // descent, so subtracting half their sum moves the baseline below the row's middle by
            // about half the text height.
            float baseline = top + itemHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, baseline, textPaint);
        }
        if (drawLine) {
            linePaint.setColor(Color.LTGRAY);
            linePaint.setStrokeWidth(1);
            canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
            canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
        }
        if (drawLeftLine) {
            linePaint.setColor(leftLineColor);
            linePaint.setStrokeWidth(leftLineStrokeWidth);
            // Shifting the line inward by half its stroke keeps a thick line fully inside the left
            // edge. The right line below does the same from getWidth().
            float x = leftLineStrokeWidth / 2f;
            // With the Mid flag set, the line spans only the selection row; otherwise it runs the
            // full height.
            canvas.drawLine(x, drawLeftLineMid ? centerTop : 0, x, drawLeftLineMid ? centerTop + itemHeight : getHeight(), linePaint);
        }
        if (drawRightLine) {
            linePaint.setColor(rightLineColor);
            linePaint.setStrokeWidth(rightLineStrokeWidth);
            float x = getWidth() - rightLineStrokeWidth / 2f;
            canvas.drawLine(x, drawRightLineMid ? centerTop : 0, x, drawRightLineMid ? centerTop + itemHeight : getHeight(), linePaint);
        }
        // Two gradient bands fade from translucent white at the outer edges to transparent at the
        // selection row, dimming the rows above and below it.
        if (drawShadows) {
            Paint shadow = new Paint();
            shadow.setShader(new LinearGradient(0, 0, 0, centerTop, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), centerTop, shadow);
            shadow.setShader(new LinearGradient(0, getHeight(), 0, centerTop + itemHeight, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, centerTop + itemHeight, getWidth(), getHeight(), shadow);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        float itemHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps parents such as scrolling containers from taking the vertical drag away
                // from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                // A finger moving down makes offset positive, which brings earlier items toward
                // the centre.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 拖过一行时换当前项
                while (offset > itemHeight / 2) {
                    // Each pass moves one row. With 70 px rows, an offset of 100 becomes 30 and
                    // the previous item is selected. At the first item of a non-cyclic wheel,
                    // setCurrentItem keeps the index, but the offset still drops by a row.
                    offset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                // The mirror case: dragging up past half a row selects the next item.
                while (offset < -itemHeight / 2) {
                    offset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The index already changed during the drag, so clearing the leftover offset snaps
                // onto the current item without animation.
                offset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                // Actions other than these, such as those of a second pointer, go to the default
                // View handling.
                return super.onTouchEvent(event);
        }
    }
}
