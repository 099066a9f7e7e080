/*
 * Turns each connectivity broadcast into handler messages for the upload manager, chosen by which
 * network may be used; the constructor registers the receiver and unregister removes it.
 */
package com.lanmeto.anyshare.transport.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.lanmeto.anyshare.util.NetworkUtil;

/**
 * Registers itself for connectivity changes and hands each one to NetEventHandler: 1001 no usable
 * network (stop uploads), 1003 then 1002 on Wi-Fi, 1004 then 1002 on mobile data.
 */
public class NetReceiver extends BroadcastReceiver {
    final TransportManagerBase uploadManager;
    private final Context context;
    private final Handler handler;

    public NetReceiver(Context c, TransportManagerBase manager) {
        context = c;
        uploadManager = manager;
        handler = new NetEventHandler(this);
        // Registering here makes each new instance live at once, so unregister is the only step
        // that stops it.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            return;
        // Wi-Fi is checked first, so with both networks up the Wi-Fi messages are sent. Mobile
        // data while the Wi-Fi-only setting is on falls through to 1001.
        if (NetworkUtil.isWifiConnected(c)) {
            // Both messages go to the same handler and are handled in the order sent, so 1003 is
            // processed before 1002.
            handler.sendEmptyMessage(1003);
            handler.sendEmptyMessage(1002);
        } else if (NetworkUtil.isMobileConnected(c) && !NetworkUtil.isWifiOnly(c)) {
            handler.sendEmptyMessage(1004);
            handler.sendEmptyMessage(1002);
        } else {
            handler.sendEmptyMessage(1001);
        }
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }
}
