/*
 * Sets a loaded thumbnail on a downloading row only while the row's icon tag still equals the
 * requested path; once the row is recycled for another item the tag changes and the bitmap is
 * dropped.
 */
package com.lanmeto.anyshare.transport.ui;

import android.graphics.Bitmap;

import com.lanmeto.anyshare.util.ImageLoader2;

class DownloadingImageCallback implements ImageLoader2.ImageLoadCallback {
    final DownLoadingAdapter adapter;
    final String path;
    final DownLoadingAdapter.DownloadingViewHolder holder;

    DownloadingImageCallback(DownLoadingAdapter downloadingAdapter, String path, DownLoadingAdapter.DownloadingViewHolder holder) {
        this.adapter = downloadingAdapter;
        this.path = path;
        this.holder = holder;
    }

    public void onBitmapLoaded(Bitmap bitmap) {
        if (path.equals(holder.icon.getTag()))
            holder.icon.setImageBitmap(bitmap);
    }
}
