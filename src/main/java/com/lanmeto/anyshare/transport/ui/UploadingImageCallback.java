/*
 * Applies a loaded bitmap to an uploading row only while the row's icon tag still equals the
 * requested path; after the row is reused for another task the tag differs and the bitmap is
 * ignored.
 */
package com.lanmeto.anyshare.transport.ui;

import android.graphics.Bitmap;

import com.lanmeto.anyshare.util.ImageLoader2;

class UploadingImageCallback implements ImageLoader2.ImageLoadCallback {
	final UploadingAdapter adapter;
	final String path;
	final UploadingAdapter.UploadingViewHolder holder;

	UploadingImageCallback(UploadingAdapter uploadingAdapter, String path, UploadingAdapter.UploadingViewHolder uploadingViewHolder) {
		this.adapter = uploadingAdapter;
		this.path = path;
		this.holder = uploadingViewHolder;
	}

	public void onBitmapLoaded(Bitmap bitmap) {
		if (path.equals(holder.icon.getTag()))
			holder.icon.setImageBitmap(bitmap);
	}
}
