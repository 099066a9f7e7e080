/*
 * Handles the reply to a server check made with an address, port and name from
 * ServerSettingFragment. A successful reply hands those same three values to
 * fragment.pingServerRetry; a failure re-enables submit, marks the application as not connected
 * and shows one of two toasts.
 */
package com.lanmeto.anyshare.login.ui;

import android.text.TextUtils;

import com.lanmeto.anyshare.base.AnyShareApplication;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 服务器配置检查回调
 */
class ServerCheckCallback extends RequestCallBack<String> {

    final ServerSettingFragment fragment;
    final String address;
    final String port;
    final String name;

    ServerCheckCallback(ServerSettingFragment fragment, String address, String port, String name) {
        this.fragment = fragment;
        this.address = address;
        this.port = port;
        this.name = name;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // Submit is turned back on before any message, so another attempt can start after every
        // kind of failure.
        fragment.submitButton.setEnabled(true);
        AnyShareApplication.getInstance().isConService = false;
        // A message containing "timed out" is reported as an invalid server without checking
        // connectivity; otherwise an offline device gets the no-network text and every other
        // failure the invalid-server text, so a null or empty msg falls through to the network
        // check.
        if (!TextUtils.isEmpty(msg) && msg.contains("timed out")) {
            ToastUtil.show(fragment.context, ResourceUtil.getString2(R.string.login_config_server_notvalid, fragment.context), 0);
        } else if (!SystemUtil.isNetworkAvailable(fragment.context)) {
            ToastUtil.show(fragment.context, ResourceUtil.getString2(R.string.login_config_nonetwork, fragment.context), 0);
        } else {
            ToastUtil.show(fragment.context, ResourceUtil.getString2(R.string.login_config_server_notvalid, fragment.context), 0);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> result) {
        fragment.pingServerRetry(address, port, name);
    }
}
