/*
 * Passes the row's item, bound when the listener was made, to the adapter's onClickListener on
 * each tap.
 */
package com.lanmeto.anyshare.transport.ui;

import android.view.View;

class RowClickListener implements View.OnClickListener {
	final MultiSelectAdapter adapter;
	final Object item;
	
	RowClickListener(MultiSelectAdapter adapter, Object item){
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View view) {
		adapter.onClickListener(item);
	}
}
