/*
 * Dialog button listener whose onClick only dismisses the dialog; the UpdatePwdCallback passed to
 * the constructor is stored but not used by onClick.
 */
package com.lanmeto.anyshare.login.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	DismissClickListener(UpdatePwdCallback callback) {
		this.callback = callback;
	}

	final UpdatePwdCallback callback;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
