/*
 * Declares a one-method callback that hands back a raw result string.
 */
package com.lanmeto.anyshare.preview.callback;

public interface ResultCallback {

    void onResult(String rawResult);
}
