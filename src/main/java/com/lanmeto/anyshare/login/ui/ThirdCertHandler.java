/*
 * Turns the codes posted by ThirdCertCallback into UI actions. Code 170 returns the AuthInfoNew to
 * the caller as the "authinfonew" extra with RESULT_OK and finishes the activity; code 171 shows
 * an alert built from the app's icon and name. Any other code is ignored.
 */
package com.lanmeto.anyshare.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;

/**
 * 登录handler
 */
class ThirdCertHandler extends Handler {

    final ANThirdCertificateActivity activity;

    ThirdCertHandler(ANThirdCertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 170:
                AuthInfoNew authInfoNew = (AuthInfoNew) msg.obj;
                Intent mIntent = new Intent();
                mIntent.putExtra("authinfonew", authInfoNew);
                activity.setResult(Activity.RESULT_OK, mIntent);
                activity.finish();
                break;

            case 171:
                Drawable icon = activity.getResources().getDrawable(R.drawable.app_launcher);
                String title = activity.getResources().getString(R.string.app_name);
                // valida_message is used as a format string whose placeholder receives the app
                // name; the positive button has no listener, so tapping it only closes the dialog.
                String info = String.format(activity.getResources().getString(R.string.valida_message), title);
                new AlertDialog.Builder(activity.context)
                        .setIcon(icon)
                        .setTitle(activity.context.getString(R.string.message))
                        .setMessage(info)
                        .setPositiveButton(activity.context.getString(R.string.login_sure), null).show();
                break;
        }
    }
}
