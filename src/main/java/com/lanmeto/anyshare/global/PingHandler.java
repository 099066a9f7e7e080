package com.lanmeto.anyshare.global;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.example.asacpubliclibrary.utils.PreferenceHelper;

/**
 * 1000: ping the stored server again (after a connectivity change or a failed ping). Nothing is
 * pinged while no server is set.
 */
class PingHandler extends Handler {
    final ConnectionChangeReceiver receiver;

    PingHandler(ConnectionChangeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000 && !TextUtils.isEmpty(PreferenceHelper.getDomain(receiver.context))) {
            receiver.pingServer(receiver.context);
        }
    }
}
