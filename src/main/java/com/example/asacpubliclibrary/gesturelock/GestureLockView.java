/*
 * Wraps a GestureDrawView in a frame that fills its container. setParentView attaches the frame,
 * and clearPath passes through to the inner view, which holds all the gesture state.
 */
package com.example.asacpubliclibrary.gesturelock;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势密码面板：包含一个3×3的GestureDrawView，放入界面中给定的容器。
 * verify为true时与savedPin比较，否则为设置手势。
 */
public class GestureLockView extends FrameLayout {
    private final GestureDrawView drawView;

    public GestureLockView(Activity activity, boolean verify, String savedPin, GestureDrawView.Callback callback) {
        super(activity);
        // The inner view gets the same mode, saved pattern and callback; because it measures
        // itself square, Gravity.CENTER centres it inside the full-size frame.
        drawView = new GestureDrawView(activity, verify, savedPin, callback);
        addView(drawView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** 把面板铺满parent */
    public void setParentView(FrameLayout parent) {
        // Adds this panel as a new child each time it is called.
        parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** delay毫秒后清除轨迹，见GestureDrawView.clearPath */
    public void clearPath(long delay) {
        drawView.clearPath(delay);
    }
}
