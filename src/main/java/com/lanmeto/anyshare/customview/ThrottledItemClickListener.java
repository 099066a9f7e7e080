/*
 * Drops any item click that comes within one second of the last accepted click, and passes the
 * remaining clicks to onItemClickThrottled.
 */
package com.lanmeto.anyshare.customview;

import android.view.View;
import android.widget.AdapterView;

public abstract class ThrottledItemClickListener implements AdapterView.OnItemClickListener {
    private static final long INTERVAL = 1000L;
    private long lastClickTime = 0L;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // The test is strictly greater, so a click exactly 1000 ms after the last one is dropped;
        // the first click passes because the last time starts at 0.
        if (currentTime - lastClickTime > INTERVAL) {
            lastClickTime = currentTime;
            this.onItemClickThrottled(parent, view, position, id);
        }
    }

    public abstract void onItemClickThrottled(AdapterView<?> adapterView, View view, int i, long j);
}
