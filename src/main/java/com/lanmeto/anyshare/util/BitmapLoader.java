package com.lanmeto.anyshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * Decodes a picture file off the main thread, scaled down by powers of two while it stays at least
 * width x height, and hands the bitmap (null when it cannot be read) to the callback on the main
 * thread.
 */
public class BitmapLoader {
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public static void load(final String path, final int width, final int height, final BitmapCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Bitmap bitmap = decode(path, width, height);
            handler.post(() -> callback.onBitmapLoaded(bitmap));
        }).start();
    }

    static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
