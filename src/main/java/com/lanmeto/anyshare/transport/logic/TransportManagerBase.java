package com.lanmeto.anyshare.transport.logic;

import android.content.Context;

/**
 * Base of the upload queue: holds the context and owns the receivers that report network changes
 * (NetReceiver) and the Wi-Fi-only setting (WifiSettingReceiver); clearAll stops the transfers and
 * unregisters both.
 */
public abstract class TransportManagerBase {
    protected Context context;
    private WifiSettingReceiver wifiSettingReceiver;
    private NetReceiver netReceiver;

    public TransportManagerBase(Context c) {
        context = c;
        wifiSettingReceiver = new WifiSettingReceiver(c, this);
        netReceiver = new NetReceiver(c, this);
    }

    public void clearAll() {
        pauseAll();
        wifiSettingReceiver.unregister();
        netReceiver.unregister();
    }

    /** Stops every running transfer and puts it back to the start of the queue. */
    public abstract void pauseAll();

    /** Stops every running transfer until a network comes back. */
    public abstract void stopAll();

    /** Stops every running transfer until Wi-Fi is back (Wi-Fi-only switched on). */
    public abstract void stopAllOnWifiLost();

    /** Starts what may run on the current network. */
    public abstract void onNetworkChanged();

    public abstract void resumeWifiTasks();

    public abstract void resumeMobileTasks();
}
