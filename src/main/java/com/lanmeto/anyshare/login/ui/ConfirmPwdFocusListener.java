/*
 * Forwards focus changes on the confirm-password field to UpdatePwdActivity.highlightField: 3 on
 * gaining focus, 5 on losing it, the same 5 the other two password listeners pass.
 */
package com.lanmeto.anyshare.login.ui;

import android.view.View;

import com.lanmeto.anyshare.customview.ClipEditText;

class ConfirmPwdFocusListener implements ClipEditText.FocusListener {
    final UpdatePwdActivity activity;

    ConfirmPwdFocusListener(UpdatePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
        this.activity.highlightField(hasFocus ? 3 : 5);
    }
}
