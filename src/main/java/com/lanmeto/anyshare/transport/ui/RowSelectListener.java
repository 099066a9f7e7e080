/*
 * Toggles a row's item in the adapter's selectedItems on each tap, sets the row's check box to
 * match, then calls notifySelectionChanged.
 */
package com.lanmeto.anyshare.transport.ui;

import android.view.View;
import android.widget.CheckBox;

class RowSelectListener implements View.OnClickListener {
	final MultiSelectAdapter adapter;
	final Object item;
	final CheckBox checkBox;
	
	RowSelectListener(MultiSelectAdapter adapter, Object item, CheckBox checkBox){
		this.adapter = adapter;
		this.item = item;
		this.checkBox = checkBox;
	}
	
	@Override
	public void onClick(View view) {
		// The set, not the box, decides the toggle, so the box always ends up matching the set.
		if (adapter.selectedItems.contains(item)) {
			adapter.selectedItems.remove(item);
			checkBox.setChecked(false);
			adapter.notifySelectionChanged();
		} else {
			adapter.selectedItems.add(item);
			checkBox.setChecked(true);
			adapter.notifySelectionChanged();	
		}
	}
}
