package com.lanmeto.anyshare.transport.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.libcommon.base.BaseFragment;

import java.util.ArrayList;

/**
 * Pager adapter of the transfer tab: page 0 downloads, page 1 uploads.
 */
public class TransportAdapter extends FragmentPagerAdapter {
	private ArrayList<BaseFragment> pages;

	public TransportAdapter(FragmentManager fm, ArrayList<BaseFragment> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
