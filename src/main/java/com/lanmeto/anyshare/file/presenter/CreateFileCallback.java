/*
 * Handles the server reply to a create request made from CloudFileOperatePresenter. On success it
 * reloads the current folder by its docid with the path and sort type captured at construction, so
 * the new entry appears. On error it dismisses the loading view and shows a toast chosen by the
 * error code.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

class CreateFileCallback implements ApiService.TextCallback {
    final CloudFileOperatePresenter presenter;
    final String path;
    final String sortType;

    CreateFileCallback(CloudFileOperatePresenter presenter, String path, String sortType) {
        this.presenter = presenter;
        this.path = path;
        this.sortType = sortType;
    }

    @Override
    public void onCreateSuccess(String responseContent) {
        // The reload uses the path and sortType captured when the request was made, not values
        // read at reply time.
        this.presenter.loadFolderByPath(this.presenter.getCurrentItem().docid, this.path, this.sortType);
    }

    @Override
    public void onCreateError(ConcreteInfo info) {
        this.presenter.view.dismissLoading();
        // 403002 builds its text by formatting the current folder's docname into the resource
        // string. The other handled codes use fixed messages, and codes not listed here show no
        // toast at all.
        if (info.errorCode == 403002) {
            String tip = ResourceUtil.getString(R.string.create_file_fail_o_permission_do_operation, this.presenter.context);
            String tip2 = String.format(tip, this.presenter.getCurrentItem().docname);
            ToastUtil.showText(this.presenter.context, tip2);
        } else if (info.errorCode == 404006) {
            ToastUtil.show(this.presenter.context, R.string.create_file_fail_parent_folder_is_not_exist);
        } else if (info.errorCode == 400012) {
            ToastUtil.show(this.presenter.context, R.string.illegal_filename);
        } else if (NetworkUtil.isNetworkAvailable(this.presenter.context) && info != null && info.errorCode == -10000) {
            ToastUtil.show(this.presenter.context, R.string.login_config_server_timeout);
        }
    }
}
