/*
 * Asks for the saved gesture pattern, either to unlock the app or to switch the lock off.
 * initViews loads the pin from UserManager for the current account and domain and hands it to a
 * GestureLockView in verify mode. Outcomes arrive in GestureVerifyListener, which reads action,
 * errorCount and userManager here and calls leaveAfterVerify or logoutAndReset. The action extra
 * (1030 close, 1031 default, 1032) decides the titles, the back-key handling and where a success
 * leads.
 */
package com.lanmeto.anyshare.setting.ui.gesturelock;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.base.AnyShareApplication;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.gesturelock.GestureLockView;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 手势密码验证Activity
 */
public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout titleLayout;
	private LinearLayout backLayout;
	private ASTextView titleText;

	ASTextView tipText;
	private FrameLayout gestureContainer;
	// 手势
	GestureLockView gestureView;

	private ASTextView forgetText;

	private String savedPattern;
	/**
	 * 1030 comes from the settings switch; a missing extra is treated as 1031.
	 */
	int action; // 解锁 or 关闭
	UserManager userManager;
	/**
	 * Counts failed draws toward sign-out; it is reset to zero each time initViews runs.
	 */
	int errorCount;

	private String accountKey;

	private AuthClient apiClient;

	@Override
	public View createContentView() {
		View view = View.inflate(context, R.layout.activity_gesture_verify, null);
		titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
		backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
		titleText = (ASTextView) view.findViewById(R.id.tv_title);
		tipText = (ASTextView) view.findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) view.findViewById(R.id.gesture_container);
		forgetText = (ASTextView) view.findViewById(R.id.text_forget_gesture);
		forgetText.setOnClickListener(this);
		backLayout.setOnClickListener(this);

		return view;
	}

	@Override
	public void initViews() {
		apiClient = (apiClient == null) ? (new AuthClient(context, PreferenceHelper.getDomain(context),
				PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP, context))) : apiClient;
		accountKey = PreferenceHelper.getTokenId(context);
		action = getIntent().getIntExtra("action", 1031);

		if (action == 1030) {
			gestureUnlockFallback = true;
		} else {
			gestureUnlockFallback = false;
		}
		userManager = new UserManager(context);
		// The pin read here is what the gesture view receives; it is not reloaded later.
		savedPattern = userManager.getPin(PreferenceHelper.getAccount(context), PreferenceHelper.getDomain(context));
		errorCount = 0;
		initViewsForAction();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Only the close flow returns to the previous screen. 1031 and 1032 exit the app through
		// app.exit, and any other action opens MainActivity.
		if (action == 1030) {
			// 关闭
			finish();
			slideToPrevious();
		} else if (action == 1031 || action == 1032) {
			// 退出
			MobclickAgent.onKillProcess(this);
			app.exit();

		} else {
			returnToMain();
		}
	}

	/**
	 * 验证成功后返回上一界面或跳转主界面
	 */
	public void leaveAfterVerify() {
		// 1032 continues to MainActivity; every other action, including 1030 and 1031, just
		// finishes and slides back.
		if (action == 1032) {
			returnToMain();
		} else {
			finish();
			slideToPrevious();
		}
	}

	/**
	 * 按动作初始化界面和手势控件
	 */
	private void initViewsForAction() {
		if (action == 1030) {
			titleText.setText(getString(R.string.close_gesture_code));
		} else {
			if (action == 1031) {
				tipText.setText(getString(R.string.primary_gesture_commit));
			} else {
				tipText.setText(getString(R.string.primary_gesture_commit));
			}
			titleText.setText(getString(R.string.verify_gesture_code));
			// The title bar, and with it the back button, is hidden for every action except 1030.
			titleLayout.setVisibility(View.GONE);
		}

		// true and savedPattern put the view in verify mode, unlike the edit screen's false and
		// empty string.
		gestureView = new GestureLockView(GestureVerifyActivity.this, true, savedPattern, new GestureVerifyListener(this));
		gestureView.setParentView(gestureContainer);
	}

	/**
	 * 处理按钮点击事件
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.ll_back:
			onBackPressed();
			break;
		// Forgetting the pattern costs the session: the user is signed out and must log in again.
		case R.id.text_forget_gesture:
			// 忘记手势
			logoutAndReset();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除本地用户数据，并重新启动
	 */
	final void logoutAndReset() {
		// The same clearing sequence as the edit screen's sign-out: lock flag off, pin and lock
		// state blanked, token, user id and profile keys emptied, usertype set to 1, activities
		// finished and the start screen launched.
		ToastUtil.show(context, getString(R.string.forget_gesture_remind));
		PreferenceHelper.getInt2("token_expires", -1, context);
		apiClient.logout(context);
		PreferenceHelper.setEasyLock(context, false);
		userManager = new UserManager(context);
		userManager.updatePin(PreferenceHelper.getAccount(context), PreferenceHelper.getDomain(context), "");
		userManager.updateLock(PreferenceHelper.getAccount(context), PreferenceHelper.getDomain(context), 0);
		userManager.close();
		PreferenceHelper.setTokenId(context, "");
		PreferenceHelper.setUserId(context, "");
		PreferenceHelper.putString2("useremail", "", context);
		PreferenceHelper.putString2("username", "", context);
		PreferenceHelper.putInt2("usertype", 1, context);
		PreferenceHelper.putString2("depid", "", context);
		PreferenceHelper.putString2("departmentName", "", context);
		AnyShareApplication.getInstance().finishActivtys();
		// Both branches unbind the same two services; TransportClient.isDebug only changes which
		// one goes first.
		if (TransportClient.isDebug) {
			UploadAPI.getInstance().unbind();
			DownloadClient.getInstance().unbind();
		} else {
			DownloadClient.getInstance().unbind();
			UploadAPI.getInstance().unbind();
		}
		startActivity(new Intent(context, AppStartActivity.class));
	}

	/**
	 * 跳转主界面
	 */
	private void returnToMain() {
		startActivity(new Intent(context, MainActivity.class));
		finish();
		slideToNext();
	}
}
