/*
 * Hides the soft keyboard when the keyboard's search key is pressed. Only that action is reported
 * as consumed, so other actions keep their default handling.
 */
package com.lanmeto.anyshare.search.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchActivity activity;

    SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        // 3 is the value of EditorInfo.IME_ACTION_SEARCH.
        if (actionId == 3) {
            View view = this.activity.getCurrentFocus();
            this.activity.hideSoftInput(view.getWindowToken());
            ret = true;
        }
        return ret;
    }
}
