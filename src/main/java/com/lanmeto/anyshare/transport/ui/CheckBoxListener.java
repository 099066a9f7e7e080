/*
 * Forwards each checked-state change of one row's CheckBox to the owning MultiSelectAdapter,
 * passing the CheckBox itself rather than the new checked value.
 */
package com.lanmeto.anyshare.transport.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
	final MultiSelectAdapter adapter;
	final CheckBox checkBox;

	CheckBoxListener(MultiSelectAdapter multiSelectAdapter, CheckBox box) {
		this.adapter = multiSelectAdapter;
		this.checkBox = box;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		adapter.onCheckBoxChanged(checkBox);
	}
}
