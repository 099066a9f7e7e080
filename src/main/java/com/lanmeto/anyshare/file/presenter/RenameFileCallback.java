/*
 * Handles the server reply to renaming one item. On success, if itemList still holds the item, the
 * item takes the returned name, or newName when that is null. The list, title bar, title, local
 * records and item tag are then refreshed. On failure a toast is chosen by error code, with folder
 * wording when size is -1 and file wording otherwise. Codes not listed show nothing.
 */
package com.lanmeto.anyshare.file.presenter;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

class RenameFileCallback implements ApiService.StringCallback {
    final CloudFileOperatePresenter presenter;
    final ANObjectItem item;
    final String newName;

    RenameFileCallback(CloudFileOperatePresenter presenter, ANObjectItem item, String newName) {
        this.presenter = presenter;
        this.item = item;
        this.newName = newName;
    }

    @Override
    public void onSuccess(String rev) {
        // When itemList no longer contains the item, the success reply changes nothing.
        if (this.presenter.itemList.contains(this.item)) {
            int index = this.presenter.itemList.indexOf(this.item);
            String originName = this.item.docname;
            // The callback value becomes the new docname, falling back to the entered name, e.g. a
            // null value with newName b.txt gives docname b.txt.
            if (rev == null) {
                rev = this.newName;
            }
            this.item.docname = rev;
            this.item.display = this.item.docname;
            // The same object goes back at its index. The list is refreshed in the view before
            // local records and the tag are updated with the new name.
            this.presenter.itemList.set(index, this.item);
            this.presenter.view.updateList(this.presenter.itemList);
            this.presenter.view.hideLoading();
            this.presenter.view.updateTitleBar();
            this.presenter.updateTitle();
            this.presenter.updateLocalRecords(this.item);
            this.presenter.updateItemTag(this.item);
        }
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        if (info.errorCode == 403002) {
            String tip = ResourceUtil.getString(R.string.rename_file_fail_no_permission_do_operation, this.presenter.context);
            if (this.item.size == -1L) {
                tip = ResourceUtil.getString(R.string.rename_folder_fail_no_permission_do_operation, this.presenter.context);
            }
            ToastUtil.showText(this.presenter.context, String.format(tip, this.item.docname));
        } else if (info.errorCode == 403039 || info.errorCode == 403041 || info.errorCode == 403040) {
            ToastUtil.show(this.presenter.context, R.string.rename_file_fail_file_name_exists);
        } else if (info.errorCode == 404006) {
            if (this.item.size == -1L) {
                ToastUtil.show(this.presenter.context, R.string.rename_folder_fail_file_is_not_exists);
            } else {
                ToastUtil.show(this.presenter.context, R.string.rename_file_fail_file_is_not_exists);
            }
        } else if (info.errorCode == 400012) {
            ToastUtil.show(this.presenter.context, R.string.illegal_filename);
        } else if (info.errorCode == 403065) {
            // On failure item.docname still holds the old name, because onSuccess did not run, so
            // the message shows the name from before the rename.
            if (this.item.size == -1L) {
                String tip2 = ResourceUtil.getString(R.string.rename_folder_fail_file_user_permission_low_than_folder, this.presenter.context);
                ToastUtil.showText(this.presenter.context, String.format(tip2, this.item.docname));
                return;
            }
            String tip3 = ResourceUtil.getString(R.string.rename_file_fail_file_user_permission_low_than_file, this.presenter.context);
            ToastUtil.showText(this.presenter.context, String.format(tip3, this.item.docname));
        } else if (NetworkUtil.isNetworkAvailable(this.presenter.context) && info != null && info.errorCode == -10000) {
            ToastUtil.show(this.presenter.context, R.string.login_config_server_timeout);
        }
    }
}
