/*
 * Applies a loaded picture thumbnail to a file row's icon only if the row still wants it. bindItem
 * stores the request URL as the icon's tag and changes or clears it on each rebind, so a recycled
 * row ignores a bitmap that arrives late.
 */
package com.lanmeto.anyshare.file.ui;

import android.graphics.Bitmap;

import com.lanmeto.anyshare.util.ImageLoader2;

class ThumbnailLoadCallback implements ImageLoader2.ImageLoadCallback {

    final FileListAdapter owner;
    final String url;
    final FileListAdapter.ViewHolder holder;

    ThumbnailLoadCallback(FileListAdapter owner, String url, FileListAdapter.ViewHolder holder) {
        this.owner = owner;
        this.url = url;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A mismatch means the holder was rebound to another item after this load started.
        if (url.equals(holder.icon.getTag())) {
            holder.icon.setImageBitmap(bitmap);
        }
    }
}
