package com.lanmeto.anyshare.transport.ui;

import android.content.DialogInterface;

/**
 * Cancel button of the clear-all dialog. It only dismisses, and nothing is deleted.
 */
class TransportFragment$1
    implements android.content.DialogInterface.OnClickListener
{

    TransportFragment$1(TransportFragment transportfragment)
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
