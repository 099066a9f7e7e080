/*
 * Reacts to the download of one picture for the preview pager. Both outcomes act only if the item
 * now at the stored position still has the reported docid, so a result for a page whose item has
 * changed is dropped. On success it records the item in the recent-preview history and, if the
 * fragment is still attached, loads the image from the downloaded file. On failure it swaps in an
 * error image and shows an error toast naming the file.
 */
package com.lanmeto.anyshare.preview.ui;

import android.view.View;
import android.widget.ImageView;

import com.lanmeto.anyshare.global.ErrorToast;
import com.lanmeto.anyshare.preview.db.FilePreviewHistoryDBHelper;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.FileClient;

/**
 * 图片加载回调
 */
class PictureLoadCallback implements FileClient.ThumbnailCallback {
    final PicturePreviewFragment fragment;
    final int position;
    final String docId;
    final ImageView imageView;

    PictureLoadCallback(PicturePreviewFragment fragment, int position, String docId, ImageView imageView) {
        this.fragment = fragment;
        this.position = position;
        this.docId = docId;
        this.imageView = imageView;
    }

    @Override
    public void onSuccess(String docid) {
        if (fragment.fileList.get(position) != null && fragment.fileList.get(position).docid.equals(docid)) {
            FilePreviewHistoryDBHelper DBHelper = new FilePreviewHistoryDBHelper(fragment.hostContext);
            DBHelper.saveItem(fragment.fileList.get(position));// 保存到最近使用
            // isAdded keeps the image from being loaded into a fragment that is no longer
            // attached; the history entry above is saved either way.
            if (fragment.isAdded()) {
                fragment.loadImageFromFile(docId, imageView);
            }
        }
    }

    @Override
    public void onError(String docid, Exception e, ConcreteInfo errorInfo) {
        if (fragment.fileList.get(position) != null && fragment.fileList.get(position).docid.equals(docid)) {
            fragment.progressBar.setVisibility(View.INVISIBLE);
            imageView.setImageResource(R.drawable.img_preview_error);
            ErrorToast.showErrorMessage(fragment.hostContext, errorInfo.errorCode, fragment.fileList.get(position).docname, ResourceUtil.getString2(R.string.picture_preview_fail,fragment.hostContext));
        }
    }

}
