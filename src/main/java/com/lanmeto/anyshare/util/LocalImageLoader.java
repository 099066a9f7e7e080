package com.lanmeto.anyshare.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes local image files into bitmaps scaled down to about the asked size, on two background
 * threads, with a memory cache; listeners are called on the main thread (with null when the file
 * can't be decoded). release drops pending work and the cache.
 */
public class LocalImageLoader {

    public interface LoadBitmapListener {
        void loadBitmap(Bitmap bitmap);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static ExecutorService executor;

    public static synchronized void load(final String path, final int width, final int height,
                                         final LoadBitmapListener listener) {
        Bitmap cached = cache.get(path);
        if (cached != null) {
            listener.loadBitmap(cached);
            return;
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        executor.execute(() -> {
            final Bitmap bitmap = BitmapLoader.decode(path, width, height);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
            mainHandler.post(() -> listener.loadBitmap(bitmap));
        });
    }

    public static synchronized void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        cache.evictAll();
    }
}
