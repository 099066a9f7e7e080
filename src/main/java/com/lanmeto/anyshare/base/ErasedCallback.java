package com.lanmeto.anyshare.base;

import com.example.asacpubliclibrary.client.DeviceClient;

/**
 * 监听设备是否被删除
 */
class ErasedCallback implements DeviceClient.OnErasedListener {

    final BaseActivity activity;

    ErasedCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErased() {
        // Message 1003 is the code LoginStatusHandler treats as device erased.
        activity.handler.sendEmptyMessage(1003);
    }
}
