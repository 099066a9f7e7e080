/*
 * Handles the result of the check made before an upload screen opens. On success, an intent for
 * activityClass goes to the presenter's listener. Any other result shows a toast that tells the
 * user why the upload can't go on.
 */
package com.lanmeto.anyshare.file.presenter;

import android.content.Intent;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

class UploadActivityCallback implements ApiService.ResultCallback {
    final CloudFileOperatePresenter presenter;
    final Class activityClass;

    UploadActivityCallback(CloudFileOperatePresenter presenter, Class activityClass) {
        this.presenter = presenter;
        this.activityClass = activityClass;
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent(this.presenter.context, this.activityClass);
        // Without a listener, the intent is built and then dropped, so no screen opens.
        if (this.presenter.listener != null) {
            this.presenter.listener.onIntent(intent);
        }
    }

    @Override
    public void onError() {
        // onError is always reported as missing permission for the operation.
        ToastUtil.show(this.presenter.context, R.string.toast_upload_fail_no_permission_do_operation);
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        // 404006 gets the folder-missing toast and -1001 the connection-failure toast. Any other
        // code falls back to the timeout message.
        if (info.errorCode == 404006) {
            ToastUtil.show(this.presenter.context, R.string.toast_upload_fail_folder_is_not_exist);
        } else if (info.errorCode == -1001) {
            ToastUtil.show(this.presenter.context, R.string.network_connect_failure);
        } else {
            ToastUtil.show(this.presenter.context, R.string.login_config_server_timeout);
        }
    }
}
