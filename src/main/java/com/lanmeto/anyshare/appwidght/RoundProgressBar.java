/*
 * An ImageView that draws a circular progress indicator over its image. The constructor reads
 * colors, sizes, limits and a style from styleable attributes. onDraw draws a full ring, an
 * optional percentage label and a progress shape chosen by style: an arc for style 0 and a filled
 * wedge for style 1. setProgress and setMax are synchronized, and setProgress posts an invalidate,
 * so progress can be pushed from any thread.
 */
package com.lanmeto.anyshare.appwidght;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanmeto.anyshare.AppResources.StyleableAttrs;
import com.lanmeto.eshare.R;

public class RoundProgressBar extends ImageView {

    private Paint paint;

    //环的颜色
    private int circleColor;

    //环进度的颜色
    private int circleProgressColor;

    //内容的颜色
    private int textColor;

    //内容字体的文字大小
    private float textSize;

    /**
     * Stroke width of the ring and of the style-0 progress arc, in pixels.
     */
    private float roundWidth;

    private int max;
    private int initialProgress;
    private int progress;

    //样式
    private int style;

    //样式1是否显示内容
    private boolean textVisible;

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        progress = 0;
        // Values are read by position in the StyleableAttrs.RoundProgressBar array; the second
        // argument of each call is the default used when that attribute is absent.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundProgressBar);

       int blue = context.getResources().getColor(R.color.topic_strock_orange);

       circleColor = mTypedArray.getColor(0, Color.argb(255, 227, 239, 217));
       circleProgressColor = mTypedArray.getColor(1, blue);
       textColor = mTypedArray.getColor(3, blue);
       textSize = mTypedArray.getDimension(4, 30);
       roundWidth = mTypedArray.getDimension(2, 8);
       max = mTypedArray.getInteger(5, 100);
       initialProgress = mTypedArray.getInteger(6, 0);
       progress = initialProgress;
       textVisible = mTypedArray.getBoolean(7,true);
       style = mTypedArray.getInt(8, 0);




        mTypedArray.recycle();
    }

    public RoundProgressBar(Context context) {
        // Chains through the two-argument constructor to the full one with null attrs and style 0,
        // so every default applies.
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre ;
        int radius;
        // Centre and radius come from the shorter side, minus half the stroke so the ring stays
        // inside. A 200x100 view with roundWidth 8 gives centre 50 and radius 46. Because x and y
        // both use centre, a non-square view draws in its top-left square.
        if(getWidth()>getHeight()){
            centre = getHeight()/2;
            radius = (int) (centre - roundWidth / 2);
        }else{
            centre = getWidth()/2;
            radius = (int) (centre - roundWidth / 2);
        }
        //画最外层的大圆环
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);
        //画进度百分比
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Float division then truncation: progress 37 of max 200 gives 18.5, shown as 18%.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent+"%");
        //进度为0时不画百分比
        if(textVisible&&percent!=0&&style==0){
            // Adding half the text size to the baseline roughly centres the label vertically. The
            // label is skipped at 0% and for style 1.
            canvas.drawText(percent+"%",centre-textWidth/2,centre+textSize/2,paint);
        }
        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleProgressColor);
        RectF oval = new RectF(centre-radius,centre-radius,centre+radius,centre+radius);

        switch (style) {
            case 0:
            {
                paint.setStyle(Paint.Style.STROKE);
                //rect ：oval
                //startAngle ：起始角度，就是开始位置的角度表示
                //sweepAngle：扫过的角度
                canvas.drawArc(oval,270f, max == 0 ? 0 : 360 * progress / max, false, paint);
            }
            break;
            case 1:
            {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if(progress !=0){
                    // With useCenter true this draws a pie wedge starting at the 3 o'clock
                    // position; zero progress draws nothing.
                    canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * progress / max, true, paint);
                }

            }
            break;
            default:break;
        }


    }


    ////////////////////////////////////////////////////////////////
    //Getters and Setters
    ////////////////////////////////////////////////////////////////
    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     * @param max
     */
    public synchronized void setMax(int max) {
        // A negative max throws. Changing max does not clamp the current progress or request a
        // redraw.
        if(max < 0){
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度
     * 此为线程安全控件,可使用UI线程和非UI线程者调用
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        if(progress < 0){
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped; for example, 150 with max 100 stores 100. Negative values
        // have already thrown above.
        if(progress > max){
            progress = max;
        }
        if(progress <= max){
            this.progress = progress;
            postInvalidate();
        }
    }

    public int getCricleColor() {
        return circleColor;
    }

    /**
     * Color, text and width setters only store the value. It is used on the next redraw, which
     * these setters do not request.
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }



}
