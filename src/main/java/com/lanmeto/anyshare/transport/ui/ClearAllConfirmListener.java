/*
 * Confirm-button handler for the clear-all dialog: it dismisses the dialog first, then has the
 * transport fragment delete all its tasks through deleteAllTasks.
 */
package com.lanmeto.anyshare.transport.ui;

import android.content.DialogInterface;

class ClearAllConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    ClearAllConfirmListener(TransportFragment transportfragment)
    {
        fragment = transportfragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.dismiss();
        fragment.deleteAllTasks();
    }

    final TransportFragment fragment;
}
