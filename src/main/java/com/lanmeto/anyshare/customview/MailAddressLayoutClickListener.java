/*
 * Tapping the mail address area toggles the soft keyboard through the system InputMethodManager,
 * showing it when hidden and hiding it when shown.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示事件
 */
class MailAddressLayoutClickListener implements View.OnClickListener {
    final MailAddressLayout layout;
    final Context context;

    MailAddressLayoutClickListener(MailAddressLayout layout, Context context) {
        this.layout = layout;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Show flags of 0 show the keyboard normally; HIDE_NOT_ALWAYS hides it unless it was shown
        // with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
