/*
 * Receives the outcome of a password change from AuthClient for UpdatePwdActivity. A message means
 * success: submit is re-enabled, a completion toast with a check image is shown and the activity
 * finishes. A status code is mapped to an error string, shown in a dialog for the strong-password
 * rule and as a plain toast for every other code.
 */
package com.lanmeto.anyshare.login.ui;

import android.content.DialogInterface;

import com.lanmeto.anyshare.util.ResultToastUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.example.asacpubliclibrary.client.AuthClient;

/**
 * 密码修改回调
 */
class UpdatePwdCallback implements AuthClient.PasswordCallback {

    final UpdatePwdActivity activity;

    UpdatePwdCallback(UpdatePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(String message) {
        activity.setSubmitEnabled(true);
        ResultToastUtil.show(activity.context, activity.context.getResources().getString(R.string.update_password_success), R.drawable.img_complete_gou);
        activity.finish();
    }

    /**
     * Both paths call setSubmitEnabled(true) before showing any feedback.
     */
    @Override
    public void onStatus(int status) {
        activity.setSubmitEnabled(true);
        int titleId;
        // Five known codes pick a specific string; any other value, for example 500, falls to the
        // server-timeout text.
        switch (status) {
            case 401003:
                titleId = R.string.update_password_not_correcte;
                break;
            case 401014:
                titleId = R.string.update_usual_password_not_valid;
                break;
            case 401015:
                titleId = R.string.update_strong_password_not_valid;
                break;
            case 401016:
                titleId = R.string.update_not_local_users;
                break;
            case 401020:
                titleId = R.string.login_account_locked;
                break;
            default:
                titleId = R.string.login_config_server_timeout;
                break;
        }
        // Comparing titleId rather than status means only 401015 reaches the dialog; 401003, for
        // example, maps to the wrong-password string and is shown as a toast.
        if (titleId == R.string.update_strong_password_not_valid) {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity.context, 0, null);
            builder.setTitle(activity.context.getResources().getString(R.string.dialog_title_modifyfail))
                    .setMessage(activity.context.getResources().getString(titleId));
            builder.setNeutralButton(activity.context.getResources().getString(R.string.dialog_title_good), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog closes by a touch outside it or by its single neutral button, whose
            // listener only dismisses it.
            builder.setCanceledOnTouchOutside(true);
            builder.create().show();
        } else {
            ToastUtil.showToast(activity.context, titleId);
        }
    }
}
