/*
 * Gives a DrawableTextView a pressed look: on touch down it shows the pressed icon and pressed
 * text colour, and on release or cancel it restores the saved top drawable and text colour.
 * Returning false lets the touch still reach the view's other handling, such as clicks.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.lanmeto.libcommon.util.ResourceUtil;

class DrawableTextViewTouchListener implements View.OnTouchListener {
    final DrawableTextView textView;

    final Context context;

    DrawableTextViewTouchListener(DrawableTextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Without the icon attribute (-1) the top drawable stays as it is.
            if (textView.iconResId != -1) {
                Drawable d = ResourceUtil.getDrawable2(textView.iconResId, context);
                // Drawables set through setCompoundDrawables are not drawn without bounds, so they
                // are sized to the drawable's minimum width and height.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                textView.self.setCompoundDrawables(null, d, null, null);
            }
            textView.self.setTextColor(ResourceUtil.getColor2(textView.colorResId, context));
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            if (textView.topDrawable != null) {
                textView.topDrawable.setBounds(0, 0, textView.topDrawable.getMinimumWidth(), textView.topDrawable.getMinimumHeight());
            }
            // Runs even when topDrawable is null, in which case the top drawable is cleared.
            textView.self.setCompoundDrawables(null, textView.topDrawable, null, null);
            textView.self.setTextColor(textView.currentTextColor);
        }
        return false;
    }
}
