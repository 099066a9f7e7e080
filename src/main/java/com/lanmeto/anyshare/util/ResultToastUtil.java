/*
 * Builds a fresh, centred toast on every call, whose custom view is white text on translucent
 * black with the icon drawn above it. Nothing is cancelled first, so calls made in quick
 * succession queue up rather than replace each other.
 */
package com.lanmeto.anyshare.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Result toast: the text under an icon (e.g. a tick after a successful operation), centred.
 */
public class ResultToastUtil {

    public static void show(Context context, String text, int iconRes) {
        Context app = context.getApplicationContext();
        TextView view = new TextView(app);
        view.setText(text);
        view.setTextColor(0xffffffff);
        view.setBackgroundColor(0xcc000000);
        view.setGravity(Gravity.CENTER);
        // The 16 dp padding is converted by truncation, with no rounding: at density 2.0 it is 32
        // px, and half of that, 16 px, separates the icon from the text.
        int pad = (int) (16 * app.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setCompoundDrawablePadding(pad / 2);
        view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        Toast toast = new Toast(app);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
