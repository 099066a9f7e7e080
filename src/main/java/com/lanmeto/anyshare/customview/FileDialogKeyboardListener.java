/*
 * Opens the soft keyboard for a dialog's text field as soon as the dialog is shown, by giving the
 * field focus and then asking the input method service to show input for it.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class FileDialogKeyboardListener implements DialogInterface.OnShowListener {
    final FileOperateDialogManager manager;
    final EditText editText;

    FileDialogKeyboardListener(FileOperateDialogManager manager, EditText editText) {
        this.manager = manager;
        this.editText = editText;
    }

    public void onShow(DialogInterface dialog) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard with neither the implicit nor the forced option.
        imm.showSoftInput(editText, 0);
    }
}
