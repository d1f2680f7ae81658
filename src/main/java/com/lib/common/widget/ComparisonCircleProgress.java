/*
 * Draws an animated circular progress indicator. A ring arc sweeps clockwise from the three
 * o'clock position while a filled dot rides its leading end. startComparisonCircle sets the status
 * and runs a 0-to-360 animator whose listener stores the sweep in degrees and radians, then
 * requests a redraw. onDraw paints the arc and the dot with one diagonal gradient shader.
 * clearCircle stops the animator, zeroes both values and returns to STATUS_INIT, in which onDraw
 * paints nothing. onSizeChanged must have run before anything is drawn, because drawProgress reads
 * the rectF and viewWidth that it sets.
 */
package com.lib.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lib.common.R;

public class ComparisonCircleProgress extends View {

    /**
     * 最小宽度
     */
    private int minWidth = 200;
    /**
     * 弧的宽度
     */
    private int arcWidth = 10;

    /**
     * 起始颜色
     */
    private int startColor;
    /**
     * 结束颜色
     */
    private int endColcor;

    //当前比拼状态
    private ComparisonStatus status;

    /**
     * 画外围弧的画笔
     */
    private Paint mArcPaint;

    /**
     * 设置大小的矩形
     */
    private RectF rectF;

    /**
     * 弧形改编颜色画笔
     */
    private LinearGradient gradient;

    /**
     * 控件宽度
     */
    private int viewWidth;

    /**
     * 控件高度
     */
    private int viewHeight;

    /**
     * Runs from 0 to 360; created once in init and reused by each startComparisonCircle call.
     */
    private ValueAnimator valueAnimator;

    /**
     * Current sweep of the arc in degrees, written by the animator listener and read by
     * drawProgress.
     */
    private float circleAnimatorValue;

    //小圆的半径
    private int circleRadius;
    //小圆的画笔
    private Paint circlePaint;

    //当前移动的角度
    private double currentAngle;

    public ComparisonCircleProgress(Context context) {
        this(context, null);
    }

    public ComparisonCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComparisonCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // circleRadius defaults to twice arcWidth, so with no attributes an arcWidth of 10 gives a
        // 20 px dot. The array is recycled once read, and init runs afterwards because it copies
        // arcWidth into the stroke width.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.comparison_style);
        startColor = typedArray.getColor(R.styleable.comparison_style_startColor, Color.YELLOW);
        endColcor = typedArray.getColor(R.styleable.comparison_style_endColor, Color.YELLOW);
        arcWidth = typedArray.getInteger(R.styleable.comparison_style_circleWidths, 10);
        circleRadius = typedArray.getInteger(R.styleable.comparison_style_circleRadius, 2 * arcWidth);
        typedArray.recycle();
        init();
    }

    /**
     * 初始化画笔
     */
    private void init() {
        mArcPaint = new Paint();
        // Round caps give the arc rounded ends instead of flat cuts.
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);//圆角
        mArcPaint.setStyle(Paint.Style.STROKE);//空心
        mArcPaint.setAntiAlias(true); // 抗锯齿
        mArcPaint.setStrokeWidth(arcWidth);

        valueAnimator = ValueAnimator.ofFloat(0, 360);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        status = ComparisonStatus.STATUS_INIT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each axis is measured on its own, so width and height can differ; the size from super is
        // replaced by setMeasuredDimension.
        int widthSize = measureCircleSize(widthMeasureSpec);
        int heightSize = measureCircleSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int old_l, int old_t) {
        super.onSizeChanged(w, h, old_l, old_t);
        viewWidth = w;
        viewHeight = h;
        // The rectangle is inset by circleRadius on each side so the dot, centred on the arc,
        // stays inside the view. Both right and bottom use w, so the ring is a square sized by the
        // width. Example: w 200 and circleRadius 20 give a rect from 20 to 180.
        rectF = new RectF(circleRadius, circleRadius, w - circleRadius, w - circleRadius); //绘制圆圈，进度条
    }

    public int measureCircleSize(int i) {
        int result = 0;
        // 获取宽或高的测量模式
        int specMode = MeasureSpec.getMode(i);
        // 获取宽或高的测量大小
        int specSize = MeasureSpec.getSize(i);
        switch (specMode) {
            // 如果是固定的大小，那就不要去改变它
            case MeasureSpec.EXACTLY: // 相当于我们设置为
                // match_parent和
                // 精确的值
                result = specSize;
                break;

            /**
             * 如果是装饰此控件的容器，给了一个建议的最大值，我们就在此基础上，定义一个测量的类型，
             * 尽量大，但是不能超过最大的
             */
            case MeasureSpec.AT_MOST: // 相当WRAP_CONTENT
                // Yields minWidth (200) whatever size the parent offers.
                result = minWidth;
                break;
            /**
             * 如果是非指定的大小，那就返回建议的大小，这个可以随便
             */
            case MeasureSpec.UNSPECIFIED: // UNSPECIFIED：
                // viewWidth is still 0 before the first onSizeChanged, so an UNSPECIFIED spec
                // falls back to minWidth on the first pass.
                result = viewWidth > 0 ? viewWidth : minWidth; // 由父控件决定大小
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(status == ComparisonStatus.STATUS_INIT){
            return;
        }else if(status == ComparisonStatus.STATUS_SUCCESS){
            // The gradient runs diagonally from the view's top-left corner to its bottom-right
            // corner and is rebuilt on each SUCCESS draw.
            gradient = new LinearGradient(0, 0, viewWidth, viewHeight, startColor, endColcor, Shader.TileMode.REPEAT);
        }else if(status == ComparisonStatus.STATUS_FAILURE){

        }

        // Both paints share one shader, so the arc and the dot show the same colour at the same
        // point.
        mArcPaint.setShader(gradient);
        circlePaint.setShader(gradient);

        drawProgress(canvas);
    }


    private void drawProgress(Canvas canvas) {
        // The sweep starts at 0 degrees, which on a Canvas is three o'clock, and grows clockwise.
        // useCenter false draws only the ring, not a pie wedge.
        canvas.drawArc(rectF,
                0,
                circleAnimatorValue,
                false,
                mArcPaint);


        float circleCenter = viewWidth / 2;
        // scanRadius equals the arc's radius, so the dot's centre lies on the ring. Example:
        // viewWidth 200 and circleRadius 20 give rect right 180, scanRadius 90 - 10 = 80 and
        // circleCenter 100. viewWidth / 2 and circleRadius / 2 are integer divisions, so odd
        // values lose their half.
        float scanRadius = rectF.right / 2 - circleRadius / 2;
        //根据动画当前的参数，计算出当前圆圈的圆心位置，然后绘制出来。
        float x = (float) (circleCenter + Math.cos(currentAngle) * scanRadius);//根据算出来的X坐标
        // Canvas y grows downward, so a positive sine moves the dot down and the angle advances
        // clockwise in step with the arc. At angle 0 the example above puts the dot at (180, 100).
        float y = (float) (circleCenter + Math.sin(currentAngle) * scanRadius);//根据算出来的Y坐标
        //设置小圆的宽度
        canvas.drawCircle(x, y, circleRadius, circlePaint);
    }

    /**
     * 开始比拼
     */
    public void startComparisonCircle(){
        // Stops any sweep already running before the new one is configured and started.
        valueAnimator.cancel();
        status = ComparisonStatus.STATUS_SUCCESS;
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //更新当前动画过度的值
                circleAnimatorValue = (float) animation.getAnimatedValue();
                //角度转弧度值
                currentAngle = (Math.PI * circleAnimatorValue) / 180;
                // postInvalidate only queues a redraw and may be called from any thread.
                postInvalidate();
            }
        });
        valueAnimator.start();

    }

    /**
     * 清除比拼
     */
    public void clearCircle(){
        // Already cleared, so there is nothing to cancel or redraw.
        if(status == ComparisonStatus.STATUS_INIT){
            return;
        }
        valueAnimator.cancel();
        circleAnimatorValue = 0f;
        currentAngle = 0;
        status = ComparisonStatus.STATUS_INIT;
        // With status back at STATUS_INIT, the redraw takes onDraw's early return and leaves the
        // view blank.
        postInvalidate();
    }

    /**
     * 比拼结果返回
     */
    public enum ComparisonStatus{
        /**
         * The state onDraw checks first; STATUS_INIT draws nothing.
         */
        STATUS_INIT,
        STATUS_SUCCESS, //成功
        STATUS_FAILURE//失败
    }
}
