/*
 * Passes the user's choice from the same-name menu to the listener held by SameNameMenuManager.
 * Ignore maps to ondup 1, Keep to 2 and Replace to 3. Each handler stores that code in
 * selectedOption, sets the move view busy and calls the listener with the manager's pending flag.
 * pending only turns on here: a ticked remember box sets it, and an unticked one leaves an earlier
 * true in place.
 */
package com.lanmeto.anyshare.file.logic;

import com.lanmeto.anyshare.file.ui.move.SameNameMenu;

class SameNameMenuCallback implements SameNameMenu.Callback {
    final SameNameMenuManager manager;

    SameNameMenuCallback(SameNameMenuManager sameNameMenuManager) {
        this.manager = sameNameMenuManager;
    }

    @Override
    public void onIgnore(boolean remember) {
        if (remember) {
            this.manager.pending = true;
        }
        this.manager.moveView.showBusy();
        this.manager.selectedOption = 1;
        if (this.manager.listener != null) {
            this.manager.listener.onClickByRecordOndup(this.manager.pending, this.manager.selectedOption);
        }
    }

    @Override
    public void onKeep(boolean remember) {
        if (remember) {
            this.manager.pending = true;
        }
        this.manager.moveView.showBusy();
        this.manager.selectedOption = 2;
        if (this.manager.listener != null) {
            this.manager.listener.onClickByRecordOndup(this.manager.pending, this.manager.selectedOption);
        }
    }

    @Override
    public void onReplace(boolean remember) {
        if (remember) {
            this.manager.pending = true;
        }
        this.manager.moveView.showBusy();
        this.manager.selectedOption = 3;
        if (this.manager.listener != null) {
            this.manager.listener.onClickByRecordOndup(this.manager.pending, this.manager.selectedOption);
        }
    }
}
