/*
 * Handles the reply to the request that saves a server configuration from ServerSettingFragment.
 * On success it marks the application connected, stores the address as the domain and the port and
 * name under the "eacp" and "efast" preference keys, rebuilds the login fragment's clients when
 * hosted in LoginActivity, and moves the ViewPager to page 0. On failure it re-enables submit,
 * clears the connection flag and picks a toast from the message text and network state.
 */
package com.lanmeto.anyshare.login.ui;

import android.text.TextUtils;

import com.lanmeto.anyshare.base.AnyShareApplication;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 服务器配置保存回调
 */
class ServerSaveCallback extends RequestCallBack<String> {

    final ServerSettingFragment fragment;
    final String address;
    final String port;
    final String name;

    ServerSaveCallback(ServerSettingFragment fragment, String address, String port, String name) {
        this.fragment = fragment;
        this.address = address;
        this.port = port;
        this.name = name;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        fragment.submitButton.setEnabled(true);
        AnyShareApplication.getInstance().isConService = false;
        // A "timed out" message wins over the network check; a null or empty msg goes on to it,
        // showing no-network when offline and invalid-server otherwise.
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
        AnyShareApplication.getInstance().isConService = true;
        fragment.submitButton.setEnabled(true);
        // Preferences are written before reinitClientIfConfigured runs, because that method reads
        // domain and eacp back from them to build the new AuthClient.
        PreferenceHelper.setDomain(fragment.context, address);
        PreferenceHelper.putString2("eacp", port, fragment.context);
        PreferenceHelper.putString2("efast", name, fragment.context);
        if (fragment.activity instanceof LoginActivity) {
            ((LoginActivity) fragment.activity).getUserLoginFragment().reinitClientIfConfigured();
        }
        // Page 0 is the reverse of UserLoginFragment's switch to page 1; false changes page
        // without the scroll animation.
        fragment.viewPager.setCurrentItem(0, false);
    }
}
