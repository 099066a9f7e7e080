/*
 * Dispatches each message to a call on the NetReceiver's upload manager, on the handler's thread.
 * 1001 stops all uploads and 1002 reschedules. 1003 and 1004 resume Wi-Fi and mobile tasks. Any
 * other message code is ignored.
 */
package com.lanmeto.anyshare.transport.logic;

import android.os.Handler;
import android.os.Message;

class NetEventHandler extends Handler {
    final NetReceiver receiver;

    NetEventHandler(NetReceiver r) {
        receiver = r;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                receiver.uploadManager.stopAll();
                break;
            case 1002:
                receiver.uploadManager.onNetworkChanged();
                break;
            case 1003:
                receiver.uploadManager.resumeWifiTasks();
                break;
            case 1004:
                receiver.uploadManager.resumeMobileTasks();
                break;
        }
    }

}
