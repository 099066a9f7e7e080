/*
 * Handles the outcome of a verify-mode GestureLockView on GestureVerifyActivity. Success
 * optionally switches the lock off and then leaves the screen. Failure shows a shaking error and
 * counts toward a five-strike sign-out.
 */
package com.lanmeto.anyshare.setting.ui.gesturelock;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.gesturelock.GestureDrawView;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

class GestureVerifyListener implements GestureDrawView.Callback {
	final GestureVerifyActivity activity;

	GestureVerifyListener(GestureVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPatternEntered(String pattern) {

	}

	@Override
	public void onVerifySuccess() { // 成功
		activity.gestureView.clearPath(0L);

		// 关闭手势密码，成功后清除手势数据
		if (activity.action == 1030) {
			// Only the close flow removes the lock: the flag is turned off and the account's pin
			// and lock state are blanked before leaving.
			ToastUtil.show(activity.context, R.string.gesture_has_closed);
			PreferenceHelper.setEasyLock(activity.context, false);

			activity.userManager = new UserManager(activity.context);
			activity.userManager.updatePin(PreferenceHelper.getAccount(activity.context), PreferenceHelper.getDomain(activity.context), "");
			activity.userManager.updateLock(PreferenceHelper.getAccount(activity.context), PreferenceHelper.getDomain(activity.context), 0);
			activity.userManager.close();
		}

		activity.leaveAfterVerify();
	}

	@Override
	public void onVerifyFailed() { // 失败
		// The delayed clear leaves the wrong path visible for 1300 ms while the tip shakes.
		activity.gestureView.clearPath(1300L);
		activity.tipText.setVisibility(View.VISIBLE);
		activity.tipText.setText(activity.getString(R.string.password_error));
		Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
		activity.tipText.startAnimation(shakeAnimation);
		// Failures are not counted when closing the lock from settings, so that flow has no
		// attempt limit. Example: the fourth counted failure reports 1 attempt left, and the fifth
		// calls logoutAndReset.
		if (activity.action != 1030) {
			activity.errorCount++;
			if (activity.errorCount == 5) {
				activity.logoutAndReset();
			} else {
				String msg = String.format(activity.getString(R.string.password_error_count_remain), 5 - activity.errorCount);
				ToastUtil.show(activity.context, msg);
			}
		}

	}
}
