package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that fits its picture, zooms it to twice the size and back on a double tap and lets
 * TouchImageListener drag it within its bounds.
 */
public class TouchImageView extends ImageView {
    Matrix matrix = new Matrix();
    /** 0 none, 1 dragging. */
    int mode = 0;
    PointF last = new PointF();
    PointF start = new PointF();
    /** Zoom over the fitted size. */
    float currentScale = 1f;
    /** The view's size and the picture's fitted size at zoom 1. */
    float widthLimit, heightLimit, contentWidth, contentHeight;
    GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float factor = currentScale > 1f ? 1f / currentScale : 2f;
                currentScale *= factor;
                matrix.postScale(factor, factor, e.getX(), e.getY());
                fixTranslate();
                setImageMatrix(matrix);
                return true;
            }
        });
        setOnTouchListener(new TouchImageListener(this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        widthLimit = w;
        heightLimit = h;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    /** Scales the picture to fit the view, centred, at zoom 1. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (matrix == null || drawable == null || widthLimit == 0 || heightLimit == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.min(widthLimit / drawable.getIntrinsicWidth(), heightLimit / drawable.getIntrinsicHeight());
        contentWidth = drawable.getIntrinsicWidth() * scale;
        contentHeight = drawable.getIntrinsicHeight() * scale;
        currentScale = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((widthLimit - contentWidth) / 2, (heightLimit - contentHeight) / 2);
        setImageMatrix(matrix);
    }

    /** A drag moves the picture only along an axis where it is larger than the view. */
    float clampTranslation(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0 : delta;
    }

    /** Moves the picture back so that it leaves no gap at an edge it overflows, and stays inside otherwise. */
    void fixTranslate() {
        float[] values = new float[9];
        matrix.getValues(values);
        float dx = fixOffset(values[Matrix.MTRANS_X], widthLimit, contentWidth * currentScale);
        float dy = fixOffset(values[Matrix.MTRANS_Y], heightLimit, contentHeight * currentScale);
        if (dx != 0 || dy != 0) {
            matrix.postTranslate(dx, dy);
        }
    }

    private static float fixOffset(float offset, float viewSize, float contentSize) {
        float min = Math.min(0, viewSize - contentSize);
        float max = Math.max(0, viewSize - contentSize);
        return offset < min ? min - offset : offset > max ? max - offset : 0;
    }
}
