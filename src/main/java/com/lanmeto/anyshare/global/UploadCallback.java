/*
 * Handles the permission-check result that UploadHelper.prepareTarget requests. On success it
 * hands the same file info back to the helper's startUpload, which queues the task. Otherwise it
 * shows a no-permission, folder-missing or timeout toast.
 */
package com.lanmeto.anyshare.global;

import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.client.ApiService;

class UploadCallback implements ApiService.ResultCallback {
    final UploadHelper owner;
    final UploadFileInfo fileInfo;

    UploadCallback(UploadHelper helper, UploadFileInfo info) {
        owner = helper;
        fileInfo = info;
    }

    @Override
    public void onSuccess() {
        owner.startUpload(fileInfo);
    }

    @Override
    public void onError() {
        ToastUtil.show(owner.context, R.string.toast_upload_fail_no_permission_do_operation);
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        // Codes 404006 and 404013 both give the folder-missing toast; a null info or any other
        // code gives the timeout toast, and only while online, so offline failures stay silent.
        if (info != null && (info.errorCode == 404006 || info.errorCode == 404013)) {
            ToastUtil.show(owner.context, R.string.toast_upload_fail_folder_is_not_exist);
        } else if (NetworkUtil.isAvailable(owner.context)) {
            ToastUtil.show(owner.context, R.string.login_config_server_timeout);
        }
    }
}
