/*
 * Forwards focus changes on the new-password field to UpdatePwdActivity.highlightField: 2 on
 * gaining focus, 5 on losing it, as the other password listeners do.
 */
package com.lanmeto.anyshare.login.ui;

import android.view.View;

import com.lanmeto.anyshare.customview.ClipEditText;

class NewPwdFocusListener implements ClipEditText.FocusListener {
    final UpdatePwdActivity activity;

    NewPwdFocusListener(UpdatePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
        this.activity.highlightField(hasFocus ? 2 : 5);
    }
}
