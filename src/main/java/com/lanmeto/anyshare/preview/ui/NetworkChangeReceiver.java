package com.lanmeto.anyshare.preview.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;

/**
 * Connectivity watcher of the audio player: losing the network before a streamed file has
 * arrived is reported, since that file cannot play then.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
    final AudioPlayActivity activity;

    NetworkChangeReceiver(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isRemote && activity.filePath == null && !NetworkUtil.isConnected(context)) {
            ToastUtil.show(context, R.string.network_connect_failure);
        }
    }
}
