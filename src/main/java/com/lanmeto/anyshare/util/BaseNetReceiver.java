package com.lanmeto.anyshare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

/**
 * A screen's connectivity watcher: once registered, it sends 1001 to the handler when the
 * network is lost and 1002 when it is back.
 */
public class BaseNetReceiver extends BroadcastReceiver {
    private final Context context;
    private Handler handler;
    private boolean registered;

    public BaseNetReceiver(Context context) {
        this.context = context;
    }

    public void register(Handler handler) {
        this.handler = handler;
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    /**
     * Safe to call more than once.
     */
    public void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    public void release() {
        unregister();
        handler = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state current at registration is not a change.
        if (handler == null || isInitialStickyBroadcast()) {
            return;
        }
        handler.sendEmptyMessage(NetworkUtil.isConnected(context) ? 1002 : 1001);
    }
}
