/*
 * Handles the reply that comes before an upload. Only onSuccess starts uploading the files
 * captured at construction, through CloudFileOperatePresenter.startUpload. onError shows the
 * no-permission upload message. onFailure shows the folder-missing message for two codes, or the
 * timeout message while the network is up.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

import java.util.ArrayList;

class UploadFilesCallback implements ApiService.ResultCallback {
    final CloudFileOperatePresenter presenter;
    final ArrayList files;

    UploadFilesCallback(CloudFileOperatePresenter presenter, ArrayList files) {
        this.presenter = presenter;
        this.files = files;
    }

    @Override
    public void onSuccess() {
        CloudFileOperatePresenter.startUpload(this.presenter, this.files);
    }

    @Override
    public void onError() {
        ToastUtil.show(this.presenter.context, R.string.toast_upload_fail_no_permission_do_operation);
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        // 404006 and 404013 share the folder-missing message. Any other code, or a null info,
        // shows nothing unless it is a timeout with the network up.
        if (info != null && (info.errorCode == 404006 || info.errorCode == 404013)) {
            ToastUtil.show(this.presenter.context, R.string.toast_upload_fail_folder_is_not_exist);
        } else if (NetworkUtil.isNetworkAvailable(this.presenter.context) && info != null && info.errorCode == -10000) {
            ToastUtil.show(this.presenter.context, R.string.login_config_server_timeout);
        }
    }
}
