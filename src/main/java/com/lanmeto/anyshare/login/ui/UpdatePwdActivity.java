/*
 * Password-change screen. The user enters account, old password, new password and confirmation;
 * these are checked locally and then sent through an AuthClient built from the saved domain and
 * eacp port. initViews prefills account and old password from the launching intent's "account" and
 * "password" extras and moves focus to the new password. submitUpdate checks, in order, that all
 * fields are filled, that the new password equals the confirmation, that it differs from the old
 * one, and that a network is available. It then locks the submit button and calls changePassword
 * with an UpdatePwdCallback holding this activity.
 */
package com.lanmeto.anyshare.login.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

/**
 * 修改密码界面
 * 
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 提交按钮
	 */
	ASTextView submitButton;
	/*
	 * 返回按钮
	 */
	private ImageView backButton;
	/**
	 * 用户名
	 */
	private ClipEditText accountInput;
	/**
	 * 旧密码
	 */
	private ClipEditText oldPwdInput;
	/**
	 * 新密码
	 */
	private ClipEditText newPwdInput;
	/**
	 * 确认密码
	 */
	private ClipEditText confirmPwdInput;

	private LinearLayout accountLayout;

	private LinearLayout oldPwdLayout;

	private LinearLayout newPwdLayout;

	private LinearLayout confirmPwdLayout;
	/**
	 * 标记填写状态 true：正在输入，false：没有输入
	 */
	boolean accountFilled;
	boolean oldPwdFilled = false;
	boolean newPwdFilled = false;
	boolean confirmPwdFilled = false;
	/**
	 * 服务器端
	 */
	private AuthClient apiClient;

	private Resources resources;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_submit:
			String userName = accountInput.getText().toString().trim();

			String oldPwd = oldPwdInput.getText().toString().trim();

			String newPwd = newPwdInput.getText().toString().trim();

			String confirmPwd = confirmPwdInput.getText().toString().trim();

			submitUpdate(userName, oldPwd, newPwd, confirmPwd);

			break;

		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public View createContentView() {

		View view = View.inflate(context, R.layout.activity_updatepwd, null);

		accountInput = (ClipEditText) view.findViewById(R.id.et_account);
		oldPwdInput = (ClipEditText) view.findViewById(R.id.et_oldPwd);
		newPwdInput = (ClipEditText) view.findViewById(R.id.et_newPwd);
		confirmPwdInput = (ClipEditText) view
				.findViewById(R.id.et_confirmNewPwd);

		accountLayout = (LinearLayout) view.findViewById(R.id.ll_account);
		oldPwdLayout = (LinearLayout) view.findViewById(R.id.ll_oldpwd);
		newPwdLayout = (LinearLayout) view.findViewById(R.id.ll_newpwd);
		confirmPwdLayout = (LinearLayout) view
				.findViewById(R.id.ll_confirmnewpwd);

		submitButton = (ASTextView) view.findViewById(R.id.tv_submit);
		backButton = (ImageView) view.findViewById(R.id.iv_back);

		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		bindInputListeners();
		return view;
	}

	@Override
	public void initViews() {

		resources = context.getResources();

		String domain = PreferenceHelper.getDomain(context);

		String eacp = PreferenceHelper.getString3("eacp",
				AppConfig.DEFAULT_EACP, context);
		// The client is built once per activity from the stored server settings, so a server
		// changed elsewhere applies the next time this screen is created.
		apiClient = new AuthClient(context, domain, eacp);
		Intent i = getIntent();
		if (i != null) {
			String userName = i.getStringExtra("account");
			String oldPwd = i.getStringExtra("password");
			// Missing extras become empty text, which the empty-field check at submit then
			// rejects.
			accountInput.setText(userName == null ? "" : userName);
			oldPwdInput.setText(oldPwd == null ? "" : oldPwd);

			newPwdInput.setFocusable(true);
			newPwdInput.requestFocus();
		}
	}

	// Return the previous interface
	@Override
	public void onBackPressed() {

		// Finishes and calls slideToPrevious before handing off to the base back handling.
		finish();
		slideToPrevious();

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {

		apiClient = null;

		super.onDestroy();
	}

	/**
	 * 检查信息的完整性
	 * 
	 * @param infos
	 *            待检查的信息
	 * @return 有信息为空时返回true
	 */
	private boolean checkNotEmpty(String... infos) {
		// The result is the reverse of what the name suggests: true means some value is empty. The
		// loop stops at the first empty value, so only one toast shows.
		boolean result = false;

		// 检查信息是否完整
		for (int i = 0; i < infos.length; i++) {
			if (TextUtils.isEmpty(infos[i])) {
				ToastUtil.show(context, R.string.update_incomplete_information);
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 新密码和确认密码是否一致
	 * 
	 * @param newPwd
	 *            新密码
	 * @param confirmPwd
	 *            确认密码
	 * @return 两者非空且一致时返回true
	 */
	private boolean checkPasswordsMatch(String newPwd, String confirmPwd) {
		// Returns false without a toast when either value is empty; submitUpdate has already ruled
		// that out. Example: "abc1" against "abc2" shows the mismatch toast and returns false.
		boolean result = false;

		// 检查密码是否匹配
		if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirmPwd)) {
			if (!confirmPwd.equals(newPwd)) {
				ToastUtil.show(context, R.string.update_password_not_match);
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 新旧密码是否相同
	 * 
	 * @param oldPwd
	 *            原来的密码
	 * @param newPwd
	 *            新密码
	 * @return 两者非空且不同时返回true
	 */
	private boolean checkPasswordsDiffer(String oldPwd, String newPwd) {
		// Returns true only for two non-empty, different values; equal ones such as "pass1" and
		// "pass1" show a toast and return false.
		boolean result = false;

		// 检查旧密码和新密码是否相同
		if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd)) {
			if (oldPwd.equals(newPwd)) {
				ToastUtil.show(context, R.string.update_password_not_same);
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 更新密码
	 * 
	 * @param userName
	 *            用户名
	 * @param oldPwd
	 *            旧密码
	 * @param newPwd
	 *            新密码
	 * @param confirmPwd
	 *            确认密码
	 */
	private void submitUpdate(String userName, String oldPwd, String newPwd,
			String confirmPwd) {
		boolean ok = false;

		if (checkNotEmpty(userName, oldPwd, newPwd, confirmPwd)) {
			return;
		}

		if (!checkPasswordsMatch(newPwd, confirmPwd)) {
			return;
		}

		if (!checkPasswordsDiffer(oldPwd, newPwd)) {
			return;
		}

		// Without a network the method simply returns, with no toast, and the button stays
		// enabled.
		ok = NetworkUtil.isNetworkAvailable(context);
		if (ok) {
			setSubmitEnabled(false);
			// The submit button is made unclickable and relabelled before the request, so it
			// cannot be sent twice while the request is pending.
			apiClient.changePassword(userName, oldPwd, newPwd, context,
					new UpdatePwdCallback(this));
		}
	}

	/**
	 * 提示修改进度
	 * 
	 * @param ok
	 */
	void setSubmitEnabled(boolean ok) {
		// true restores the normal label and clickability; false shows the in-progress label and
		// blocks clicks.
		if (ok) {
			submitButton.setText(resources
					.getString(R.string.update_password_submit));
		} else {
			submitButton.setText(resources
					.getString(R.string.update_password_submiting));
		}

		submitButton.setClickable(ok);
	}

	/**
	 * 为输入框绑定文本监听和焦点监听
	 */
	private void bindInputListeners() {
		accountInput.addTextChangedListener(new NewPwdWatcher(this));
		oldPwdInput.addTextChangedListener(new ConfirmPwdWatcher(this));
		newPwdInput.addTextChangedListener(new OldPwdWatcher(this));
		confirmPwdInput.addTextChangedListener(new PwdLengthWatcher(this));

		accountInput.setOnHasFocusListener(new PwdFocusListener(this));
		oldPwdInput.setOnHasFocusListener(new OldPwdFocusListener(this));
		newPwdInput.setOnHasFocusListener(new NewPwdFocusListener(this));
		confirmPwdInput
				.setOnHasFocusListener(new ConfirmPwdFocusListener(this));
	}

	/**
	 * Indexes 0 to 3 select the account, old, new and confirm rows in that order; any other value,
	 * such as -1, draws all four rows as normal.
	 */
	final void highlightField(int focusIndex) {
		accountLayout
				.setBackgroundResource(focusIndex == 0 ? R.drawable.shape_loginedittext_focus
						: R.drawable.shape_loginedittext_normall);
		oldPwdLayout
				.setBackgroundResource(focusIndex == 1 ? R.drawable.shape_loginedittext_focus
						: R.drawable.shape_loginedittext_normall);
		newPwdLayout
				.setBackgroundResource(focusIndex == 2 ? R.drawable.shape_loginedittext_focus
						: R.drawable.shape_loginedittext_normall);
		confirmPwdLayout
				.setBackgroundResource(focusIndex != 3 ? R.drawable.shape_loginedittext_normall
						: R.drawable.shape_loginedittext_focus);

	}

}
