/*
 * Hosts the login flow as a two-page pager that cannot be swiped: page 0 is UserLoginFragment and
 * page 1 is ServerSettingFragment. initViews builds the pages once, opens the server page on the
 * very first launch and the login page otherwise, then clears the first-launch flag. Back on the
 * server page resets its fields instead of leaving. A RESULT_OK activity result carrying
 * "authinfonew" is passed to the login fragment's saveAndLogin.
 */
package com.lanmeto.anyshare.login.ui;

import com.lanmeto.anyshare.main.ui.MainAdapter;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.viewpager.NoScrollViewPager;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity {

	private NoScrollViewPager viewPager;
	private MainAdapter adapter;
	private ArrayList<BaseFragment> fragments;
	private boolean isFirstLogin = true;

	public ViewPager getViewPager() {

		return this.viewPager;
	}

	/**
	 * 登录流程结束（已进入下一界面），关闭登录界面
	 */
	public void finishLogin() {
		finish();
		exitLogin();
	}

	public void exitLogin() {
		slideToNext();
	}

	@Override
	public View createContentView() {
		View view = View.inflate(context, R.layout.activity_login, null);
		viewPager = (NoScrollViewPager) view.findViewById(R.id.vp_login);
		// Paging by swipe is switched off, so pages change only through setCurrentItem calls.
		viewPager.setScrollable(false);
		return view;
	}

	/**
	 * * 初始化界面
	 */
	@SuppressWarnings("static-access")
	@Override
	public void initViews() {
		// The null check keeps the pages and adapter from being rebuilt when initViews runs again.
		if (fragments == null) {
			fragments = new ArrayList<BaseFragment>();
			fragments.add(new UserLoginFragment());
			fragments.add(new ServerSettingFragment());
			adapter = new MainAdapter(getSupportFragmentManager(), fragments);
			viewPager.setAdapter(adapter);
		}
		isFirstLogin = PreferenceHelper.getBoolean2("isFirstLogin", true,
				context);
		if (isFirstLogin) {
			viewPager.setCurrentItem(1, false);
		} else {
			viewPager.setCurrentItem(0, false);
		}
		// The flag is written false right after it is read, so only the first initViews call on a
		// fresh install picks page 1.
		PreferenceHelper.putBoolean2("isFirstLogin", false, context);
	}

	@Override
	protected void onDestroy() {
		if (fragments != null) {
			fragments.clear();
			fragments = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (viewPager != null && viewPager.getCurrentItem() == 1) {
			ServerSettingFragment configFragment = getServerSettingFragment();
			// resetFields also moves the pager back to page 0, so back on the server page returns
			// to login rather than closing the activity.
			configFragment.resetFields();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 获取登录Fragment，FragmentManager中没有时使用列表中的实例
	 */
	public UserLoginFragment getUserLoginFragment() {
		UserLoginFragment loginFragment;
		// After the activity is recreated, the FragmentManager holds the restored live fragments,
		// which can differ from the instances in the list. Those are searched first, and the list
		// entry is only a fallback.
		List<Fragment> allFragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : allFragments) {
			if (fragment instanceof UserLoginFragment) {
				loginFragment = (UserLoginFragment) fragment;
				return loginFragment;
			}
		}
		loginFragment = (UserLoginFragment) fragments.get(0);
		return loginFragment;
	}

	public ServerSettingFragment getServerSettingFragment() {
		ServerSettingFragment configFragment;
		List<Fragment> allFragments = getSupportFragmentManager()
				.getFragments();
		for (Fragment fragment : allFragments) {
			if (fragment instanceof ServerSettingFragment) {
				configFragment = (ServerSettingFragment) fragment;
				return configFragment;
			}
		}
		configFragment = (ServerSettingFragment) fragments.get(1);
		return configFragment;
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UserLoginFragment loginFragment = getUserLoginFragment();
		// Only resultCode is checked and requestCode is ignored, so any child activity that
		// returns RESULT_OK must put an AuthInfoNew under "authinfonew".
		switch (resultCode) {
		case RESULT_OK:
			AuthInfoNew authInfoNew = (AuthInfoNew) data.getSerializableExtra("authinfonew");
			loginFragment.saveAndLogin(authInfoNew);
			break;

		default:
			break;
		}
	}
}
