/*
 * Negative-button handler for the clear-all dialog: it only dismisses the dialog and leaves the
 * fragment's tasks untouched.
 */
package com.lanmeto.anyshare.transport.ui;

import android.content.DialogInterface;

class ClearAllCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    ClearAllCancelListener(TransportFragment transportfragment)
    {
        fragment = transportfragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.dismiss();
    }

    final TransportFragment fragment;
}
