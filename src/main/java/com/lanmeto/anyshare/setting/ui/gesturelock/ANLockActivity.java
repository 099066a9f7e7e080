/*
 * Settings screen that turns the gesture lock on or off and offers a way to change it, driven by
 * the easy-lock flag in PreferenceHelper. Ticking the box opens GestureEditActivity with action
 * 1028 to record a new pattern. Clearing it opens GestureVerifyActivity with action 1030 to
 * confirm the current one, and the change row opens GestureEditActivity with 1029. Those screens
 * write the flag themselves; this screen only reads it, re-syncing the box and the row's
 * visibility in onResume.
 */
package com.lanmeto.anyshare.setting.ui.gesturelock;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

public class ANLockActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout changeLockLayout;
	private CheckBox gestureSwitch;

	private Resources resources = null;

	private LinearLayout backLayout;
	private ASTextView titleText;

	@Override
	public View createContentView() {
		View view = View.inflate(context, R.layout.activity_lock, null);
		backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
		titleText = (ASTextView) view.findViewById(R.id.tv_title);
		changeLockLayout = (RelativeLayout) view.findViewById(R.id.rl_change_lock);
		gestureSwitch = (CheckBox) view.findViewById(R.id.cb_gestrue_switch);
		// Set before the listener is attached below, so this initial state does not launch any
		// screen.
		gestureSwitch.setChecked(PreferenceHelper.isEasyLock(context));

		backLayout.setOnClickListener(this);
		changeLockLayout.setOnClickListener(this);
		gestureSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this));
		return view;
	}

	@Override
	public void initViews() {
		resources = context.getResources();
		titleText.setText(resources.getString(R.string.setup_gesture_code));
		// The change row is shown only while the lock is on; INVISIBLE keeps its space in the
		// layout.
		changeLockLayout.setVisibility(PreferenceHelper.isEasyLock(context) == false ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		case R.id.rl_change_lock:
			// 修改手势密码
			Intent intent = new Intent(this, GestureEditActivity.class);
			// 1029 makes the edit screen ask for the current pattern before it accepts a new one.
			intent.putExtra("action", 1029);
			startActivity(intent);
			slideToNext();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After returning from the edit or verify screen the stored flag may differ from the box,
		// for example when setup was left unfinished. This setChecked also fires the listener, but
		// onLockSwitchChanged does nothing once box and flag agree.
		gestureSwitch.setChecked(PreferenceHelper.isEasyLock(context));
		changeLockLayout.setVisibility(PreferenceHelper.isEasyLock(context) == false ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		finish();
		slideToPrevious();
		super.onBackPressed();
	}

	/**
	 * Each branch acts only when the box and the stored flag disagree, so setChecked calls that
	 * merely mirror the flag open nothing.
	 */
	void onLockSwitchChanged(boolean on) {
		if (on) {
			// 开启：设置手势密码
			if (!PreferenceHelper.isEasyLock(context)) {
				Intent intent = new Intent(this, GestureEditActivity.class);
				intent.putExtra("action", 1028);
				startActivity(intent);
				slideToNext();
			}
		} else {
			// 关闭：先验证手势密码
			if (PreferenceHelper.isEasyLock(context)) {
				Intent intent = new Intent(this, GestureVerifyActivity.class);
				intent.putExtra("action", 1030);
				startActivity(intent);
				slideToNext();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean isScreenOn2() {
		// Uses the deprecated PowerManager.isScreenOn, hence the suppressed warning.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

}
