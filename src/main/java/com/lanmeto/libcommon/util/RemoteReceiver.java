/*
 * Listens for one app-defined broadcast action and passes certain error codes to the activity it
 * was given. The constructor registers the receiver at once, onReceive filters the action and the
 * code, and unregister must be called to remove it.
 */
package com.lanmeto.libcommon.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.lanmeto.libcommon.base.BaseFragmentActivity;

public class RemoteReceiver extends BroadcastReceiver {

    private Context context;
    private BaseFragmentActivity activity;
    private boolean notified = false;

    public RemoteReceiver(Context context, BaseFragmentActivity activity) {
        this.context = context;
        this.activity = activity;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanmeto.anyshare.remote_notice_action");
        // From Android 13 on, registration passes RECEIVER_NOT_EXPORTED, so only broadcasts from
        // this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, intentFilter);
        }
        notified = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (TextUtils.isEmpty(intentAction)
                || !"com.lanmeto.anyshare.remote_notice_action".equals(intentAction)) {
            return;
        }

        // A missing errorcode extra reads as -1, which matches none of the listed codes, so the
        // broadcast is ignored.
        int errcode = intent
                .getIntExtra("errorcode", -1);
        // Only these six codes reach the activity; any other code, or the same code again after
        // the first one, does nothing.
        if (errcode == 401009
                || errcode == 401010
                || errcode == 401001
                || errcode == 401031
                || errcode == 401011
                || errcode == 401033) {
            if (!notified) { // 防止持续发当前通知
                notified = true;
                activity.onRemoteAction(errcode);
            }
            return;
        }
    }

    /**
     * Unregisters this receiver from the context used in the constructor; it must be called once
     * for each constructed receiver.
     */
    public void unregister() { // 取消注册
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }
}
