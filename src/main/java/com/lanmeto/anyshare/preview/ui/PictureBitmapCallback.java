/*
 * Shows a loaded picture in a preview page. It hides the fragment's spinner, puts the bitmap in
 * the ImageView and wraps the view in a new PhotoViewAttacher, stored on the fragment, for
 * zooming.
 */
package com.lanmeto.anyshare.preview.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lanmeto.anyshare.util.BitmapLoader.BitmapCallback;

// Bitmap回调
class PictureBitmapCallback implements BitmapCallback {
    final PicturePreviewFragment fragment;
    final ImageView imageView;

    PictureBitmapCallback(PicturePreviewFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        fragment.progressBar.setVisibility(View.INVISIBLE);
        imageView.setImageBitmap(bitmap);
        fragment.photoViewAttacher = new uk.co.senab.photoview.PhotoViewAttacher(imageView);
        fragment.photoViewAttacher.update();
    }

}
