/*
 * When the dialog it is attached to appears, puts the cursor in the given text field and asks the
 * input method service to show the soft keyboard for that field.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class InputDialogKeyboardListener implements DialogInterface.OnShowListener {
    final FileOperateDialogManager manager;
    final EditText editText;

    InputDialogKeyboardListener(FileOperateDialogManager manager, EditText editText) {
        this.manager = manager;
        this.editText = editText;
    }

    public void onShow(DialogInterface dialog) {

        // Focus comes first, because the input method shows the keyboard only for the view that
        // currently has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
