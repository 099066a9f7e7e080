package com.lanmeto.anyshare;

import android.content.Context;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;

/**
 * Tells the user of an error met by the start screen.
 */
class ErrorHandler {
    final Exception error;

    ErrorHandler(Exception error, Context context) {
        this.error = error;
    }

    void handle(Context context) {
        if (error instanceof StorageException) {
            ToastUtil.show(context, R.string.storage_unusable);
        } else {
            ToastUtil.show(context, error.getMessage());
        }
    }
}
