package com.lanmeto.anyshare;

import android.content.Context;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;

/**
 * Tells the user that the start screen found external storage unusable (StorageException).
 */
class ErrorHandler {
    ErrorHandler(Exception error, Context context) {
    }

    void handle(Context context) {
        ToastUtil.show(context, R.string.storage_unusable);
    }
}
