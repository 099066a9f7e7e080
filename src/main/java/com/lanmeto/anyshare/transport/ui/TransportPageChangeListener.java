/*
 * Keeps the tab in step with the pager: outside multi-select mode, selecting page 0 or 1 selects
 * the matching tab, while other pages and all scroll callbacks do nothing.
 */
package com.lanmeto.anyshare.transport.ui;

import android.support.v4.view.ViewPager;

class TransportPageChangeListener implements ViewPager.OnPageChangeListener {
	final TransportFragment fragment;

	TransportPageChangeListener(TransportFragment transportFragment) {
		this.fragment = transportFragment;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		if (!fragment.multiSelectMode) {
			switch (position) {
				case 0: {
					fragment.selectTab(0);
					break;
				}
				case 1: {
					fragment.selectTab(1);
					break;
				}
			}
		}
	}
}
