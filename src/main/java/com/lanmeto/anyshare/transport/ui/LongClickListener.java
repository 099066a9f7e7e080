package com.lanmeto.anyshare.transport.ui;

import android.view.View;

/**
 * Long press on a row outside multi-select mode: shows the clear pop-up above the row for its item.
 */
class LongClickListener implements View.OnLongClickListener {
	final MultiSelectAdapter adapter;
	final Object item;

	LongClickListener(MultiSelectAdapter adapter, Object item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public boolean onLongClick(View view) {
		adapter.showClearPopup(view, item);
		return true;
	}
}
