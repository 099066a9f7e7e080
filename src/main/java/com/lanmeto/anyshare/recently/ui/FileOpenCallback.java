/*
 * Handles the result of the permission check that fetchFileInfo starts, branching on the source
 * flag it was given. With source 4, success opens the item through openItem and an error retries
 * the check with source 2. With source 2, success shows the file (documents other than video,
 * audio and picture are recorded in history and opened in FilePreviewOSSActivity, media go through
 * openItem), and an error shows a no-permission toast. A failure hides the loading indicator and
 * shows an error toast.
 */
package com.lanmeto.anyshare.recently.ui;

import android.content.Intent;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.global.ErrorToast;
import com.lanmeto.anyshare.preview.ui.FilePreviewOSSActivity;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

import java.util.ArrayList;

class FileOpenCallback implements ApiService.ResultCallback {
    final CommonFragment fragment;
    final BaseActivity activity;
    final int source;
    final ANObjectItem item;
    final ArrayList list;
    final ApiService apiService;

    FileOpenCallback(CommonFragment fragment, BaseActivity activity, int source, ANObjectItem item, ArrayList list, ApiService apiService) {
        this.fragment = fragment;
        this.activity = activity;
        this.source = source;
        this.item = item;
        this.list = list;
        this.apiService = apiService;
    }

    @Override
    public void onSuccess() {
        activity.hideLoading();
        if (this.source == 4) {
            this.fragment.openItem(this.fragment.context, this.item, this.list, null, null);
            return;
        }

        if (this.source == 2) {// preview
            // Excludes the three media icons, so only other documents take the
            // FilePreviewOSSActivity path.
            if (this.item.getDrawable() != R.drawable.video_normal && this.item.getDrawable() != R.drawable.music_normal && item.getDrawable() != R.drawable.picture_normal) {
                // A new helper opens the same per-account database file as the fragment's helper.
                CommonHistoryDBHelper historyDBHelper = new CommonHistoryDBHelper(this.fragment.context);
                historyDBHelper.saveItem(this.item);

                Intent intent = new Intent(this.fragment.context, FilePreviewOSSActivity.class);
                intent.putExtra("item", this.item);
                this.fragment.context.startActivity(intent);
            } else {
                this.fragment.openItem(this.fragment.context, this.item, this.list, null, null);
            }
        }
    }

    @Override
    public void onError() {
        // The loading indicator is left showing on this retry, since the second callback hides it.
        if (this.source == 4) {
            this.fragment.fetchFileInfo(this.apiService, this.item, 2, this.activity, this.list);
        } else if (this.source == 2) {
            activity.hideLoading();
            String tips = ResourceUtil.getString(R.string.toast_preview_file_no_permission_do_operation, this.fragment.context);
            ToastUtil.showToast(this.fragment.context, String.format(tips, this.item.docname));
        }
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        activity.hideLoading();
        // A null info is reported with error code 1000.
        int errorCode = (info != null) ? info.errorCode : 1000;
        ErrorToast.showError(this.fragment.context, errorCode, this.item.docname);
        if (info != null && info.errorCode != 404006 && info.errorCode == 403002) {
        }
    }
}
