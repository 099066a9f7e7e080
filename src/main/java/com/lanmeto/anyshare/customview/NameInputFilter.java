package com.lanmeto.anyshare.customview;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the characters a document name cannot hold (\ / : * ? " < > |) from typed or pasted text,
 * so the server never answers 400012 (illegal_filename) for them.
 */
class NameInputFilter implements InputFilter {
    static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (ILLEGAL_CHARS.indexOf(c) >= 0) {
                changed = true;
            } else {
                kept.append(c);
            }
        }
        // null keeps the input as typed.
        return changed ? kept : null;
    }
}
