package com.lanmeto.anyshare.util;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads an image uri (here file:// thumbnails of the upload picker) through the application's
 * image loader, reporting to the given listener on the main thread.
 */
public class ImageLoaderUtil {

    public static void loadImage(String uri, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(uri, listener);
    }
}
