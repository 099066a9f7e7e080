package com.lanmeto.anyshare.transport.ui;

import android.view.View;

/**
 * Row click outside multi-select mode, forwarded to the adapter's onClickListener.
 */
class MultiSelectAdapter$4 implements View.OnClickListener {
	final MultiSelectAdapter adapter;
	final Object item;
	
	MultiSelectAdapter$4(MultiSelectAdapter adapter, Object item){
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View view) {
		adapter.onClickListener(item);
	}
}
