/*
 * Shows a pattern-check screen whose mode comes from the "action" extra, 1030 or 1031 (the
 * default). onCreate decrypts the stored password, using the stored server address as the second
 * argument, before initViews runs. The order matters because initViews passes that password to a
 * GesturePanel built with true and a VerifyPatternListener. The "forget" link clears the stored
 * account settings, disables the gesture lock and switches to the login screen.
 */
package activity.gesturelock;

import activity.ANLoginActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.crypto.PasswordCipher;
import com.app.settings.SettingsStore;
import com.lanmeto.eshare.R;

public class GestureVerifyActivity extends Activity implements View.OnClickListener {

	private ImageButton backButton;
	private RelativeLayout resetAndLogin;
	private TextView titleView;
	TextView tipView;
	private FrameLayout gestureContainer;
	Context context;
	GesturePanel gesturePanel;
	private TextView forgetView;
	private String password;

	// 1030 closes the gesture lock, 1031 (default) verifies it
	int action;
	/**
	 * Set to zero in onCreate; it is not changed anywhere else in this class.
	 */
	int failCount;

	private void initViews() {
		resetAndLogin = (RelativeLayout) findViewById(R.id.top_layout);
		backButton = (ImageButton) findViewById(R.id.lock_ib_back_title);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.text_title);
		if (action == 1030) {
			titleView.setText(getString(R.string.close_gesture_code));
		} else {
			titleView.setText(getString(R.string.set_gesture_pattern));
			resetAndLogin.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		}
		tipView = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		forgetView = (TextView) findViewById(R.id.text_forget_gesture);
		forgetView.setOnClickListener(this);
		gesturePanel = new GesturePanel(this, true, password,
				new VerifyPatternListener(this));
		gesturePanel.setParentView(gestureContainer);
	}

	/**
	 * Blanks the account, password, server address, port and token, and marks login as required.
	 * It then starts ANLoginActivity and finishes this activity so it is not left on the back
	 * stack.
	 */
	final void forgetGesture() {
		Toast.makeText(context,getString(R.string.forget_gesture_remind), Toast.LENGTH_SHORT).show();
		SettingsStore.setGestureEnabled(context, false);
		SettingsStore.setUserAccount(context, "");
		SettingsStore.setStoredPassword(context, "");
		SettingsStore.setServerAddress(context, "");
		SettingsStore.setServerPort(context, "");
		SettingsStore.setAccessToken(context, "");
		SettingsStore.setLoginRequired(context, true);
		startActivity(new Intent(this,ANLoginActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// super is never called, so in every mode except 1030 the back key does nothing and the
		// user cannot skip verification.
		if (action == 1030) {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_forget_gesture:
			forgetGesture();
			break;
		case R.id.lock_ib_back_title:
			this.finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.an_lock_activity_gesture_verify);
		context = this;
		Intent intent = getIntent();
		action = intent.getIntExtra("action", 1031);
		password = new PasswordCipher(context).decrypt(
				SettingsStore.getStoredPassword(context), SettingsStore.getServerAddress(context));
		failCount = 0;
		initViews();
	}
}
