package com.lanmeto.anyshare.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The app's toasts. One toast is shown at a time: a new text replaces the one on screen. Toasts
 * use the application context, so they stay while the screen that showed them closes.
 */
public class ToastUtil {
    private static Toast toast;

    /**
     * With args, the text (or the string resource) is a format that takes them.
     */
    public static void show(Context context, int resId, Object... args) {
        show(context, context.getString(resId), args);
    }

    public static void show(Context context, String text, Object... args) {
        show(context, args == null || args.length == 0 || text == null ? text : String.format(text, args), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, String text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        cancel();
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }

    public static void showToast(Context context, int resId, Object... args) {
        show(context, resId, args);
    }

    public static void showToast(Context context, String text, Object... args) {
        show(context, text, args);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    /**
     * Hides the toast on screen.
     */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Lets the toast on screen run its time: the next toast no longer replaces it.
     */
    public static void cancelToast() {
        toast = null;
    }
}
