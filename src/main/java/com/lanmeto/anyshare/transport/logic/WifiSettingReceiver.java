/*
 * Listens for the app's Wi-Fi-only setting broadcast and forwards it to a transport manager.
 * Turning the setting on stops running transfers through stopAllOnWifiLost, and turning it off
 * reschedules through onNetworkChanged. The receiver registers itself in its constructor, so
 * unregister must be called once when it is no longer needed.
 */
package com.lanmeto.anyshare.transport.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

public class WifiSettingReceiver extends BroadcastReceiver {
    private Context context;
    private TransportManagerBase manager;

    public WifiSettingReceiver(Context c, TransportManagerBase m) {
        context = c;
        manager = m;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanmeto.anyshare.wifi_setting_change_action");
        // From API 33 the flagged overload is used with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return;
        if ("com.lanmeto.anyshare.wifi_setting_change_action".equals(action)) {
            // A missing extra counts as false and leads to rescheduling.
            boolean wifi_only = intent.getBooleanExtra("wifi_only", false);
            if (wifi_only) {
                manager.stopAllOnWifiLost();
            } else {
                manager.onNetworkChanged();
            }
        }
    }

    public void unregister() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // second call fails.
        if (context != null)
            context.unregisterReceiver(this);
    }

}
