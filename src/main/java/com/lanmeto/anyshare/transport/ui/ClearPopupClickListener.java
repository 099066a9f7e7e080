/*
 * Click handler inside a popup window: it asks the adapter to remove the single item it was built
 * for, then dismisses the popup.
 */
package com.lanmeto.anyshare.transport.ui;

import android.view.View;
import android.widget.PopupWindow;

class ClearPopupClickListener implements View.OnClickListener {
	final MultiSelectAdapter adapter;
	final Object item;
	final PopupWindow popupWindow;
	
	ClearPopupClickListener(MultiSelectAdapter adapter, Object item, PopupWindow popupWindow){
		this.adapter = adapter;
		this.item = item;
		this.popupWindow = popupWindow;
	}
	
	@Override
	public void onClick(View view) {
		adapter.removeItem(item);
		popupWindow.dismiss();
	}
}
