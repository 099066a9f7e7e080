package com.lanmeto.anyshare;

import android.content.Intent;
import android.text.TextUtils;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.login.ui.LoginActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.setting.ui.gesturelock.GestureVerifyActivity;

/**
 * Leaves the start screen: login without a session, the gesture check (action 1032, then the
 * main screen) with a session and a gesture lock, else the main screen.
 */
class SplashRunnable implements Runnable {
    final AppStartActivity activity;

    SplashRunnable(AppStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        Intent intent;
        if (TextUtils.isEmpty(PreferenceHelper.getUserId(activity)) || TextUtils.isEmpty(PreferenceHelper.getTokenId(activity))) {
            intent = new Intent(activity, LoginActivity.class);
        } else if (PreferenceHelper.isEasyLock(activity)) {
            intent = new Intent(activity, GestureVerifyActivity.class);
            intent.putExtra("action", 1032);
        } else {
            intent = new Intent(activity, MainActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
