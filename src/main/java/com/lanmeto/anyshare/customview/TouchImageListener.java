/*
 * Drives one-finger panning of a TouchImageView and turns a nearly still tap into a click. Each
 * event first goes to the view's gesture detector. The switch then updates state held on the view:
 * the mode, the start and last points, and the matrix. After every event the matrix is applied
 * again and the view is redrawn. Mode 1 means dragging and 0 means idle.
 */
package com.lanmeto.anyshare.customview;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchImageListener implements View.OnTouchListener {
    final TouchImageView touchImageView;

    TouchImageListener(TouchImageView touchImageView) {
        this.touchImageView = touchImageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        touchImageView.gestureDetector.onTouchEvent(ev);
        PointF eventPoint = new PointF(ev.getX(), ev.getY());
        switch (ev.getAction()) {
            // 手指压下屏幕
            case MotionEvent.ACTION_DOWN:
                // start keeps the down point for the tap test on release, while last moves with
                // each drag step.
                touchImageView.last.set(eventPoint);
                touchImageView.start.set(touchImageView.last);
                touchImageView.mode = 1; // 拖拉模式
                break;
            // 手指离开屏幕
            case MotionEvent.ACTION_UP:
                touchImageView.mode = 0;
                int xDiff = (int) Math.abs(eventPoint.x - touchImageView.start.x);
                int yDiff = (int) Math.abs(eventPoint.y - touchImageView.start.y);
                // A release less than 3 px from the down point on both axes is a tap; a move of
                // 2.9 px casts to 2 and still clicks.
                if (xDiff < 3 && yDiff < 3) {
                    touchImageView.performClick();
                }
                break;
            // 手指在屏幕上移动（多次触发）
            case MotionEvent.ACTION_MOVE:
                // Each step uses the distance from the previous point, not from start, so the
                // small moves add up across the drag.
                if (touchImageView.mode == 1) {
                    float deltaX = eventPoint.x - touchImageView.last.x;
                    float deltaY = eventPoint.y - touchImageView.last.y;
                    float scaleWidth = touchImageView.contentWidth * touchImageView.currentScale;
                    float scaleHeight = touchImageView.contentHeight * touchImageView.currentScale;
                    // 调整对应的偏移，处理拖动使越出边界的情况
                    float dx = touchImageView.clampTranslation(deltaX, touchImageView.widthLimit, scaleWidth);
                    float dy = touchImageView.clampTranslation(deltaY, touchImageView.heightLimit, scaleHeight);
                    touchImageView.matrix.postTranslate(dx, dy);
                    touchImageView.fixTranslate();
                    // last is updated only after the move is applied, so the next delta is
                    // measured from here.
                    touchImageView.last.set(eventPoint.x, eventPoint.y);
                }
                break;
            // 已经不是第一个手指离开屏幕
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a second finger ends dragging, and later moves are ignored until the
                // next down.
                touchImageView.mode = 0;
                break;
            default:
                break;
        }
        touchImageView.setImageMatrix(touchImageView.matrix);
        touchImageView.invalidate();
        // Consuming every event keeps the moves and the up of the same gesture coming to this
        // listener.
        return true;
    }
}
