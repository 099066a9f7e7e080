/*
 * Handles the reply to a delete request started by SearchPresenter.delete and updates the
 * presenter's shared state to match. On success, and also when the server answers 404006, it
 * removes the item from the local document store and the cache, drops the matching entry from
 * presenter.searchResults, redraws the list and posts a ResultEvent with code 10 on the EventBus.
 * Other failure codes only produce a toast, chosen by the code and by whether the item is a
 * folder. Both paths first hide the keyboard and the loading indicator that delete() put up.
 */
package com.lanmeto.anyshare.search.presenter;

import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.search.SearchResult;
import com.example.asacpubliclibrary.client.ApiService;

import org.greenrobot.eventbus.EventBus;

class DeleteCallback implements ApiService.VoidCallback {
    final SearchPresenter presenter;
    final ANObjectItem item;
    /**
     * The entry removed from presenter.searchResults with List.remove, so it must be the same
     * object as, or equal to, the one held in that list.
     */
    final SearchResult.SearchDocInfo info;

    DeleteCallback(SearchPresenter parent, ANObjectItem item, SearchResult.SearchDocInfo info) {
        this.presenter = parent;
        this.item = item;
        this.info = info;
    }
    @Override
    public void onSuccess() {
        presenter.view.hideKeyboard();
        presenter.view.hideLoading();
        presenter.documentDao.deleteItem(item);
        if (presenter.cacheUtil.isCached(item)) presenter.cacheUtil.removeCache(item);
        presenter.searchResults.remove(info);
        // The second argument is true only when exactly 20 entries remain. For example, deleting
        // one item from a full page of 20 leaves 19, which turns off further loading.
        presenter.view.showResults(presenter.searchResults, presenter.searchResults.size() == 20);
        EventBus.getDefault().post(new TaskEvents.ResultEvent(10, item));
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        presenter.view.hideKeyboard();
        presenter.view.hideLoading();
        String errorStr = ResourceUtil.getString2(R.string.delete_file, presenter.context);

        if (info.errorCode == 403002) {
            errorStr = ResourceUtil.getString2(R.string.dialog_delete_file_no_permission_do_operation, presenter.context);
            // A size of -1 switches to the folder wording of the same message, and the item's
            // docname fills the placeholder.
            if (item.size == -1) errorStr = ResourceUtil.getString2(R.string.dialog_delete_folder_no_permission_do_operation, presenter.context);
            ToastUtil.showText(presenter.context, String.format(errorStr, item.docname));
        } else if (info.errorCode == 404006) {
            // already gone on the server: drop it locally as well
            presenter.documentDao.deleteItem(item);
            if (presenter.cacheUtil.isCached(item)) presenter.cacheUtil.removeCache(item);
            // this.info is needed here because the parameter named info hides the field holding
            // the list entry.
            presenter.searchResults.remove(this.info);
            presenter.view.showResults(presenter.searchResults, presenter.searchResults.size() == 20);
            EventBus.getDefault().post(new TaskEvents.ResultEvent(10, item));
        } else if (info.errorCode == 403065) {
            // Directories get the folder wording. Here that is decided by ismIsDirectory, not by
            // size as in the 403002 branch.
            String format = item.ismIsDirectory() ? ResourceUtil.getString2(R.string.dialog_delete_folder_level_is_lower_than_doc_classified_evel, presenter.context)
                    : ResourceUtil.getString2(R.string.dialog_delete_file_level_is_lower_than_doc_classified_evel, presenter.context);
            ToastUtil.showText(presenter.context, String.format(format, item.docname));
        } else {
            // With no network the failure stays silent; otherwise a generic server-timeout toast
            // is shown.
            if (NetworkUtil.isNetworkAvailable(presenter.context)) {
                String.format(ResourceUtil.getString2(R.string.dialog_delete_file_fail, presenter.context), item.display);
                ToastUtil.show(presenter.context, R.string.login_config_server_timeout);
            }
        }
    }
}
