/*
 * Tracks one touch stroke over nine circles and turns the order of the circles hit into a digit
 * string. onSizeChanged lays out the circle centres, onTouchEvent calls hit on each down and move,
 * and finish runs on release to lock the view and report. The fields path, drawing, locked and
 * wrong are shared by touch handling, the delayed reset posted by clearPath and onDraw, all of
 * which run on the main looper.
 */
package com.example.asacpubliclibrary.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 3×3手势绘制区。手指划过的点按顺序连线，抬起后得到由点编号（1到9，按行从左到右）组成的手势串。
 * 校验模式下与保存的手势比较并回调成功/失败；设置模式下把手势交给onPatternEntered。
 * 抬起后不再接受触摸，直到clearPath清除轨迹。
 */
public class GestureDrawView extends View {

    public interface Callback {
        /** 设置模式：画完一个手势 */
        void onPatternEntered(String pattern);

        /** 校验模式：手势与保存的一致 */
        void onVerifySuccess();

        /** 校验模式：手势与保存的不一致 */
        void onVerifyFailed();
    }

    /**
     * Colours for idle circles, the active path, and a path shown as wrong.
     */
    private static final int NORMAL = 0xFFBBBBBB;
    private static final int SELECTED = 0xFF2A7DE1;
    private static final int WRONG = 0xFFE53935;

    private final boolean verify;
    private final String savedPin;
    private final Callback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Circle indexes 0 to 8 in the order they were hit, with no repeats; hit enforces the
     * no-repeat rule.
     */
    private final ArrayList<Integer> path = new ArrayList<Integer>();
    /**
     * Centre of circle i, filled by onSizeChanged; index i sits in row i / 3 and column i % 3.
     */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;
    private float fingerX;
    private float fingerY;
    /**
     * drawing means a stroke is in progress, locked makes touches be ignored, and wrong switches
     * onDraw to the wrong colour.
     */
    private boolean drawing;
    private boolean locked;
    private boolean wrong;

    public GestureDrawView(Context context, boolean verify, String savedPin, Callback callback) {
        super(context);
        this.verify = verify;
        this.savedPin = savedPin;
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller offered side so the view is square; for example, 720 by 1000 gives 720
        // by 720.
        int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // A spec of size 0 in one direction would make the view vanish, so the larger side is used
        // instead.
        if (side == 0) {
            side = Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Three equal cells, centred in the view. For example, w 600 and h 900 give cell 200, left
        // 0 and top 150, so circle 4 sits at (300, 450) with radius 60.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2;
        float top = (h - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            centerX[i] = left + (i % 3 + 0.5f) * cell;
            centerY[i] = top + (i / 3 + 0.5f) * cell;
        }
        radius = cell * 0.3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, every event is consumed but ignored, so the finished path stays as it was
        // drawn.
        if (locked) {
            return true;
        }
        // The finger position is kept for hit and for the line that onDraw draws to the finger.
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            // A new stroke discards any earlier path and wrong state, and the touch itself may
            // land on a circle.
            case MotionEvent.ACTION_DOWN:
                path.clear();
                wrong = false;
                drawing = true;
                hit();
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    hit();
                }
                break;
            // drawing is cleared before finish, so onDraw stops drawing the line to the finger.
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    finish();
                }
                break;
            // A cancelled gesture drops the path without calling back.
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                path.clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** 手指落在尚未选中的点上时把它加入轨迹 */
    private void hit() {
        for (int i = 0; i < 9; i++) {
            float dx = fingerX - centerX[i];
            float dy = fingerY - centerY[i];
            // Each event adds at most one circle: the first one whose centre is within radius and
            // which is not yet in the path.
            if (dx * dx + dy * dy <= radius * radius && !path.contains(i)) {
                path.add(i);
                return;
            }
        }
    }

    private void finish() {
        // A release that touched no circle is ignored without locking, so the user can simply try
        // again.
        if (path.isEmpty()) {
            return;
        }
        locked = true;
        // In verify mode the string is compared with savedPin as plain text, so "123" and "1234"
        // differ.
        String pattern = getPattern();
        if (verify) {
            if (pattern.equals(savedPin)) {
                callback.onVerifySuccess();
            } else {
                wrong = true;
                callback.onVerifyFailed();
            }
        } else {
            callback.onPatternEntered(pattern);
        }
    }

    /** 当前轨迹的手势串，如"1235" */
    public String getPattern() {
        // Appends index plus one for each circle; the path [0, 1, 2, 4] gives "1235".
        StringBuilder sb = new StringBuilder();
        for (int i : path) {
            sb.append(i + 1);
        }
        return sb.toString();
    }

    /**
     * delay毫秒后清除轨迹并重新接受触摸；等待期间（如手势错误时）轨迹保持可见。
     */
    public void clearPath(long delay) {
        // Drops any reset still pending from an earlier call, so only the latest delay counts.
        handler.removeCallbacksAndMessages(null);
        if (delay > 0) {
            // With a path on screen, the delay shows it in the wrong colour and keeps touches
            // locked until reset runs; this holds in both modes.
            if (!path.isEmpty()) {
                wrong = true;
                locked = true;
                invalidate();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, delay);
        } else {
            reset();
        }
    }

    /**
     * Returns to the idle state: no path, no stroke in progress, touches accepted.
     */
    private void reset() {
        path.clear();
        wrong = false;
        drawing = false;
        locked = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One colour serves both the lines and the selected circles, chosen by wrong.
        int active = wrong ? WRONG : SELECTED;
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width scales with circle size; radius 60 gives a width of 10.
        paint.setStrokeWidth(radius / 6);
        paint.setColor(active);
        for (int k = 1; k < path.size(); k++) {
            int a = path.get(k - 1);
            int b = path.get(k);
            canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], paint);
        }
        // While the finger is down, a line runs from the last circle hit to the finger.
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], fingerX, fingerY, paint);
        }
        // Circles are drawn after the lines so they cover the line ends; a selected circle also
        // gets a filled dot a third of the radius.
        for (int i = 0; i < 9; i++) {
            boolean on = path.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? active : NORMAL);
            canvas.drawCircle(centerX[i], centerY[i], radius, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX[i], centerY[i], radius / 3, paint);
            }
        }
    }
}
