package com.lanmeto.anyshare.appwidght;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes touches on the visible loading page, so the list underneath can't be used while it
 * loads.
 */
class LoadingPageTouchListener implements View.OnTouchListener {
    final LoadingPage page;

    LoadingPageTouchListener(LoadingPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
