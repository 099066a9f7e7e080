/*
 * Click handler that flips one item's membership in the adapter's selectedItems, sets its check
 * box to match, and calls notifySelectionChanged after either change.
 */
package com.lanmeto.anyshare.transport.ui;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxSelectListener implements View.OnClickListener {
	final MultiSelectAdapter adapter;
	final Object item;
	final CheckBox checkBox;
	
	CheckBoxSelectListener(MultiSelectAdapter adapter, Object item, CheckBox checkBox){
		this.adapter = adapter;
		this.item = item;
		this.checkBox = checkBox;
	}
	
	@Override
	public void onClick(View view) {
		// The collection, not the box's current state, decides the direction.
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
