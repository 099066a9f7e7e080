package com.lanmeto.anyshare.destparent.logic;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Brings up the soft keyboard for the new folder's name once the dialog is on screen.
 */
class FolderNameListener implements DialogInterface.OnShowListener {
    final DestParentFileListPage page;
    final EditText editText;

    FolderNameListener(DestParentFileListPage page, EditText editText) {
        this.page = page;
        this.editText = editText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
