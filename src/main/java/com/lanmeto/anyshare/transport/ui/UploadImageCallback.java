/*
 * Sets a loaded bitmap on an uploaded-list row only if the row's icon tag still equals the
 * requested path, so a late load cannot overwrite a recycled row.
 */
package com.lanmeto.anyshare.transport.ui;

import android.graphics.Bitmap;

import com.lanmeto.anyshare.util.ImageLoader2;

class UploadImageCallback implements ImageLoader2.ImageLoadCallback {
	final UpLoadedAdapter adapter;
	final String path;
	final UpLoadedAdapter.ViewHolder holder;

	UploadImageCallback(UpLoadedAdapter upLoadedAdapter, String path, UpLoadedAdapter.ViewHolder viewHolder) {
		this.adapter = upLoadedAdapter;
		this.path = path;
		this.holder = viewHolder;
	}

	public void onBitmapLoaded(Bitmap bitmap) {
		if (path.equals(holder.icon.getTag()))
			holder.icon.setImageBitmap(bitmap);
	}
}
