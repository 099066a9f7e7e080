package com.lanmeto.anyshare.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads thumbnails and icons (http(s), file:// and drawable:// uris) through the image loader
 * set up by the application, with its memory and disk caches.
 */
public class ImageLoader2 {

    public interface ImageLoadCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * The callback runs on the main thread, and only when a bitmap was loaded.
     */
    public static void loadImage(String uri, final ImageLoadCallback callback) {
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap != null && callback != null) {
                    callback.onBitmapLoaded(bitmap);
                }
            }
        });
    }
}
