/*
 * Records a new gesture pattern from two matching draws, optionally after first checking the
 * current one. initViews reads the action extra (1028 to set, 1029 to change, defaulting to 1028),
 * and initViewsForAction builds a GestureLockView wired to GestureEditListener. That listener
 * mutates this activity's package-visible fields firstInput, firstPattern, verifyingOld and
 * errorCount, and it calls back into showPath, isValidPattern and clearSessionAndRestart. The
 * reset link restarts the two-draw sequence.
 */
package com.lanmeto.anyshare.setting.ui.gesturelock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.base.AnyShareApplication;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.gesturelock.GestureLockView;
import com.example.asacpubliclibrary.gesturelock.LockIndicator;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

/**
 * 设置手势密码Activity
 */
public class GestureEditActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backLayout;
	private ASTextView titleText;

	private ASTextView resetText;
	LinearLayout indicatorBg;
	LockIndicator lockIndicator;
	ASTextView tipText;
	private FrameLayout gestureContainer;
	// 手势
	GestureLockView gestureView;
	/**
	 * True until a valid first draw has been stored in firstPattern; the next valid draw is
	 * compared against it.
	 */
	boolean firstInput = true;
	String firstPattern = null;

	private int action; // 设置 or 修改
	/**
	 * While true, draws are checked against the stored pin instead of being recorded; only action
	 * 1029 starts with it set.
	 */
	boolean verifyingOld;
	/**
	 * Counts wrong attempts at the current pattern; the fifth one signs the user out through
	 * clearSessionAndRestart.
	 */
	int errorCount;

	private String accountKey;
	private UserManager userManager;

	private AuthClient apiClient;

	@Override
	public View createContentView() {
		View view = View.inflate(context, R.layout.activity_geature_lock_edit, null);
		backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
		titleText = (ASTextView) view.findViewById(R.id.tv_title);
		resetText = (ASTextView) view.findViewById(R.id.text_reset);
		lockIndicator = (LockIndicator) view.findViewById(R.id.lock_indicator);
		indicatorBg = (LinearLayout) view.findViewById(R.id.lock_indicator_bg);
		tipText = (ASTextView) view.findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) view.findViewById(R.id.gesture_container);
		backLayout.setOnClickListener(this);
		resetText.setOnClickListener(this);
		return view;
	}

	@Override
	public void initViews() {
		// Keeps an existing client if initViews runs again, otherwise builds one from the saved
		// domain and the eacp address.
		apiClient = (apiClient == null) ? (new AuthClient(context, PreferenceHelper.getDomain(context),
				PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP, context))) : apiClient;
		accountKey = PreferenceHelper.getTokenId(context);
		userManager = new UserManager(context);
		action = getIntent().getIntExtra("action", 1028);
		initViewsForAction();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ToastUtil.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
	}

	@Override
	public void onBackPressed() {
		finish();
		slideToPrevious();
		super.onBackPressed();
	}

	/**
	 * 按动作初始化界面和手势控件
	 */
	private void initViewsForAction() {
		if (action == 1028) {
			verifyingOld = false;
			titleText.setText(getString(R.string.gesture_edit_setlock));
		} else if (action == 1029) {
			verifyingOld = true;
			titleText.setText(getString(R.string.gesture_edit_changelock));
			// The indicator and reset link stay hidden until the old pattern is confirmed;
			// GestureEditListener shows the indicator again at that point.
			indicatorBg.setVisibility(View.INVISIBLE);
			lockIndicator.setVisibility(View.INVISIBLE);
			tipText.setText(getString(R.string.primary_gesture_pattern));
			resetText.setVisibility(View.INVISIBLE);
		}

		// Built with false and an empty pattern, whereas GestureVerifyActivity passes true and the
		// saved pin; here each drawn pattern is judged in GestureEditListener.onPatternEntered.
		gestureView = new GestureLockView(GestureEditActivity.this, false, "", new GestureEditListener(this));
		gestureView.setParentView(gestureContainer);

		showPath("");
	}

	/**
	 * 展示指示器状态
	 * 
	 * @param path
	 *            要展示的手势
	 */
	final void showPath(String path) {
		lockIndicator.setPath(path);
	}

	/**
	 * 处理按钮点击时间
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		// Reset clears only the first-draw flag and the indicator; firstPattern is overwritten by
		// the next valid draw.
		case R.id.text_reset:
			// 重置
			firstInput = true;
			showPath("");

			// 提示文字样式回归常规
			tipText.setText(getString(R.string.set_gesture_pattern));
			break;

		default:
			break;
		}
	}

	final boolean isValidPattern(String pattern) {
		// A pattern needs at least four characters, so a three-character string is rejected and
		// "1234" is accepted; null and empty fail the TextUtils check first.
		return !TextUtils.isEmpty(pattern) && pattern.length() >= 4;
	}

	/**
	 * 清除本地用户数据，并重新启动
	 */
	final void clearSessionAndRestart() {
		// Reached after five wrong attempts at the current pattern. It signs out through apiClient
		// and turns the lock off. It blanks the pin and lock state stored for the account and
		// domain, then empties the token, user id and profile keys and sets usertype back to 1.
		ToastUtil.show(context, getString(R.string.forget_gesture_remind));
		PreferenceHelper.getInt2("token_expires", -1, context);
		apiClient.logout(context);
		PreferenceHelper.setEasyLock(context, false);
		userManager = new UserManager(context);
		userManager.updatePin(PreferenceHelper.getAccount(context), PreferenceHelper.getDomain(context), "");
		// Account and domain can still be read here because only the token, user id and profile
		// keys are cleared afterwards.
		userManager.updateLock(PreferenceHelper.getAccount(context), PreferenceHelper.getDomain(context), 0);
		userManager.close();
		PreferenceHelper.setTokenId(context, "");
		PreferenceHelper.setUserId(context, "");
		PreferenceHelper.putString2("useremail", "", context);
		PreferenceHelper.putString2("username", "", context);
		PreferenceHelper.putInt2("usertype", 1, context);
		PreferenceHelper.putString2("depid", "", context);
		PreferenceHelper.putString2("departmentName", "", context);
		// All open activities are closed and the transfer services unbound before the start screen
		// is launched fresh.
		AnyShareApplication.getInstance().finishActivtys();
		DownloadClient.getInstance().unbind();
		UploadAPI.getInstance().unbind();
		startActivity(new Intent(context, AppStartActivity.class));
	}
}
