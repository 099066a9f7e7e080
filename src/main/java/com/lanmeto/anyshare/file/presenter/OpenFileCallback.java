/*
 * Handles the reply to a request for an external-app URL. On success it closes the progress dialog
 * and starts a VIEW intent for the returned URL, so the system chooses an app that can handle it.
 * On failure it closes the dialog and shows a toast only while the network is available.
 */
package com.lanmeto.anyshare.file.presenter;

import android.content.Intent;
import android.net.Uri;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.AuthClient;

class OpenFileCallback implements AuthClient.ExtAppCallback {
    final CloudFileOperatePresenter presenter;

    OpenFileCallback(CloudFileOperatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(String url) {
        this.presenter.view.dismissProgressDialog();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        this.presenter.context.startActivity(intent);
    }

    @Override
    public void onFailure(Exception exception, ConcreteInfo info) {
        this.presenter.view.dismissProgressDialog();
        if (NetworkUtil.isNetworkAvailable(this.presenter.context)) {
            // 430106 shows the jump-failure message and -10000 shows the timeout message. Any
            // other code, or a null info, shows nothing.
            if (info != null && 430106 == info.errorCode) {
                ToastUtil.show(this.presenter.context, R.string.jump_fail);
            } else if (info != null && info.errorCode == -10000) {
                ToastUtil.show(this.presenter.context, R.string.login_config_server_timeout);
            }
        }
    }
}
