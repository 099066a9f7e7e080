package com.lanmeto.anyshare.login.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.libcommon.base.BaseFragment;

import java.util.ArrayList;

/**
 * 登录界面的页面适配器：0 登录，1 服务器设置
 */
class LoginAdapter extends FragmentPagerAdapter {
	private final ArrayList<BaseFragment> fragments;

	LoginAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
