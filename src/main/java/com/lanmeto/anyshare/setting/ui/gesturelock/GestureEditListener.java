/*
 * Receives each drawn pattern on the edit screen and advances that screen's state. With
 * verifyingOld set, a non-empty draw is compared with the pin in UserManager: a match unlocks the
 * recording steps, and a miss counts toward a five-strike sign-out. Otherwise a valid draw is
 * either stored as the first entry or compared with it. A match saves the pin, turns the lock on
 * and finishes the activity.
 */
package com.lanmeto.anyshare.setting.ui.gesturelock;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.gesturelock.GestureDrawView;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

class GestureEditListener implements GestureDrawView.Callback {
	final GestureEditActivity activity;

	GestureEditListener(GestureEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPatternEntered(String pattern) {
		if (activity.verifyingOld) { // 验证旧密码
			activity.gestureView.clearPath(0L);
			UserManager userManager = new UserManager(activity.context);
			String oldpin = userManager.getPin(PreferenceHelper.getAccount(activity.context), PreferenceHelper.getDomain(activity.context));
			// An empty draw while checking the old pattern falls through and fails isValidPattern
			// below, showing the point-count message without using up an attempt.
			if(pattern==null||pattern.equals("")){
				// 空手势交由下面的长度校验处理
			}else{
				if (pattern.equals(oldpin)) {
					activity.verifyingOld = false;
					activity.indicatorBg.setVisibility(View.VISIBLE);
					activity.lockIndicator.setVisibility(View.VISIBLE);
					activity.tipText.setText(activity.getString(R.string.set_gesture_pattern));
				} else {
					activity.verifyingOld = true;
					activity.errorCount++;
					// Example: the third miss shows 5 - 3 = 2 attempts left, and the fifth ends
					// the session.
					if (activity.errorCount == 5) {
						MobclickAgent.onKillProcess(activity);
						activity.app.exit();
						activity.clearSessionAndRestart();
					} else {
						String msg = String.format(activity.getString(R.string.password_error_count_remain), 5 - activity.errorCount);
						ToastUtil.show(activity.context, msg);
					}
				}
				// A non-empty draw in verify mode is never also treated as the first new pattern.
				return;
			}
		}

		// 密码合法
		if (activity.isValidPattern(pattern)) {
			if (activity.firstInput) {
				activity.firstPattern = pattern;
				activity.showPath(pattern);
				activity.gestureView.clearPath(0L);
				activity.tipText.setText(activity.getString(R.string.set_gesture_pattern_again));
			} else {
				if (pattern.equals(activity.firstPattern)) {
					activity.errorCount = 0;
					Toast.makeText(activity, activity.getString(R.string.gesture_set_success), Toast.LENGTH_SHORT).show();

					PreferenceHelper.setEasyLock(activity.context, true);

					UserManager userManager = new UserManager(activity.context);
					// The user row is saved before the pin is written to it for the same account
					// and domain.
					userManager.saveUser(PreferenceHelper.getAccount(activity.context), PreferenceHelper.getUserId(activity.context),
							PreferenceHelper.getTokenId(activity.context), PreferenceHelper.getDomain(activity.context));
					userManager.updatePin(PreferenceHelper.getAccount(activity.context), PreferenceHelper.getDomain(activity.context), pattern);
					userManager.close();
					activity.gestureView.clearPath(0L);
					activity.finish();
				} else {
					activity.tipText.setText(activity.getString(R.string.set_gesture_not_same));
					Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
					activity.tipText.startAnimation(shakeAnimation);
					// The delayed clear keeps the mismatched path visible while the tip shakes;
					// firstPattern is kept, so the next valid draw is compared with it again.
					activity.gestureView.clearPath(1300L);
				}
			}
			// Set after any valid draw, including a mismatch, so only the reset link returns to
			// first-entry mode.
			activity.firstInput = false;
		}
		// 长度不对.
		else {
			activity.tipText.setText(activity.getString(R.string.gesture_point_num_error));
			activity.gestureView.clearPath(0L);
		}
	}

	@Override
	public void onVerifySuccess() {
	}

	@Override
	public void onVerifyFailed() {
	}
}
