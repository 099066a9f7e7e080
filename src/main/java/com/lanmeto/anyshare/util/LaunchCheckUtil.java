package com.lanmeto.anyshare.util;

import android.app.Activity;
import android.content.Intent;

import com.lanmeto.anyshare.base.AnyShareApplication;

/**
 * Every run of the app begins at its start screen. When the system brings back another screen
 * in a new process (no screen has been opened in it yet), that screen closes and the start screen
 * opens in a new task.
 */
public class LaunchCheckUtil {

    public static void check(Activity activity, Class<? extends Activity> startClass) {
        AnyShareApplication app = AnyShareApplication.getInstance();
        if (startClass.isInstance(activity) || app == null || !app.mList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, startClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
