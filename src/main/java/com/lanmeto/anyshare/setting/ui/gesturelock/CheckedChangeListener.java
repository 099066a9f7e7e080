/*
 * Forwards every checked-state change of the lock switch to ANLockActivity.onLockSwitchChanged,
 * which decides whether to open the edit or the verify screen.
 */
package com.lanmeto.anyshare.setting.ui.gesturelock;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ANLockActivity activity;

	CheckedChangeListener(ANLockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.onLockSwitchChanged(isChecked);
	}
}
