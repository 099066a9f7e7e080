/*
 * Shows the same-name choice menu for a conflicting item and passes the answer to the registered
 * listener. While pending is true, show does not open the menu and instead hands the stored
 * selectedOption straight to the listener; reset clears pending and selectedOption before the next
 * phase.
 */
package com.lanmeto.anyshare.file.logic;

import android.content.Context;

import com.lanmeto.anyshare.file.ui.move.SameNameMenu;

public class SameNameMenuManager {
    FileListView moveView;
    boolean pending;
    private Context context;
    private SameNameMenu sameNameMenu;
    OnClickByRecordOndup listener;
    /**
     * Option replayed while pending; it is 1 after construction and after reset.
     */
    int selectedOption = 1;

    public SameNameMenuManager(Context context, FileListView view) {
        this.context = context;
        moveView = view;
        sameNameMenu = new SameNameMenu(context);
        pending = false;
    }

    public void show(String title1, String title2) {
        if (pending) {
            if (listener != null) {
                listener.onClickByRecordOndup(pending, selectedOption);
                return;
            }
            return;
        }
        // The busy state is hidden while the menu waits for a choice.
        moveView.hideBusy();
        sameNameMenu.setTitle1(title1);
        sameNameMenu.setTitle2(title2);
        sameNameMenu.setCallback(new SameNameMenuCallback(this));
        sameNameMenu.show();
    }

    public void updateMessage(String msg) {
        sameNameMenu.setReplaceText(msg);
    }

    public void setRecordListener(OnClickByRecordOndup listener) {
        this.listener = listener;
    }

    public void reset() {
        pending = false;
        selectedOption = 1;
        sameNameMenu.reset();
    }

    public interface OnClickByRecordOndup {
        void onClickByRecordOndup(boolean record, int index);
    }
}
