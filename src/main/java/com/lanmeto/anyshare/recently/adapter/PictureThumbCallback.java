/*
 * Applies a loaded picture thumbnail to a list row only if the row's icon tag still equals the
 * requested URL. If the row has since been bound to another item, the bitmap is dropped.
 */
package com.lanmeto.anyshare.recently.adapter;

import android.graphics.Bitmap;

import com.lanmeto.anyshare.util.ImageLoader2;

class PictureThumbCallback implements ImageLoader2.ImageLoadCallback {
    final FileListAdapter adapter;
    final String url;
    final FileListAdapter.ViewHolder holder;

    PictureThumbCallback(FileListAdapter adapter, String url, FileListAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.url = url;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (url.equals(holder.icon.getTag())) {
            holder.icon.setImageBitmap(bitmap);
        }
    }
}
