/*
 * Delivers an asynchronously loaded bitmap to a DownLoadedAdapter row, setting it on the row's
 * icon only while the icon's tag still equals the path this load was started for.
 */
package com.lanmeto.anyshare.transport.ui;

import android.graphics.Bitmap;

import com.lanmeto.anyshare.util.ImageLoader2;

class ImageLoadCallback
    implements ImageLoader2.ImageLoadCallback
{

    ImageLoadCallback(DownLoadedAdapter downloadedadapter, String uri, DownLoadedAdapter.ViewHolder viewholder)
    {
        adapter = downloadedadapter;
        path = uri;
        holder = viewholder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap)
    {
        // skip the result if the view was recycled for another item
        if (path.equals(holder.icon.getTag()))
            holder.icon.setImageBitmap(bitmap);
    }

    final DownLoadedAdapter adapter;
    final String path;
    final DownLoadedAdapter.ViewHolder holder;
}
