/*
 * Runs the phone check that follows a login. The user first asks the server for a code by phone
 * number, then submits that code; both requests go through post with the stored session. Only a
 * successful check opens MainActivity. Leaving by back or the back button wipes the stored user id
 * and token, so the unfinished login is not kept.
 */
package com.lanmeto.anyshare.login.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 强认证：验证手机号码。登录已保存会话后由 UserInfoLoginCallback 打开（extra "description"），
 * 向服务器（eacp 的 auth1）申请验证码并校验，通过后进入主界面；返回则放弃本次登录。
 */
public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener {

	private ClipEditText phoneInput;
	private ClipEditText codeInput;
	private final AsyncHttpClient httpClient = new AsyncHttpClient();

	@Override
	public View createContentView() {
		View view = View.inflate(context, R.layout.activity_verificationcode, null);
		phoneInput = (ClipEditText) view.findViewById(R.id.et_phone);
		codeInput = (ClipEditText) view.findViewById(R.id.et_code);
		((ASTextView) view.findViewById(R.id.tv_description)).setText(getIntent().getStringExtra("description"));
		view.findViewById(R.id.tv_get_code).setOnClickListener(this);
		view.findViewById(R.id.tv_submit).setOnClickListener(this);
		view.findViewById(R.id.ll_back).setOnClickListener(this);
		return view;
	}

	@Override
	public void initViews() {
		// Pre-fills the number stored under "phone"; the field stays empty when none is stored.
		phoneInput.setText(PreferenceHelper.getString3("phone", "", context));
	}

	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed on every click, so a field holding only spaces counts
		// as empty.
		String phone = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();
		switch (v.getId()) {
		case R.id.tv_get_code:
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showToast(context, R.string.verify_code_empty);
			} else {
				// sendvcode posts {account, telnumber}; check is false, so success only shows a
				// toast.
				post("sendvcode", "telnumber", phone, false);
			}
			break;
		case R.id.tv_submit:
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
				ToastUtil.showToast(context, R.string.verify_code_empty);
			} else {
				// The number is stored before the check runs, whatever the check's result.
				PreferenceHelper.putString2("phone", phone, context);
				post("checkvcode", "vcode", code, true);
			}
			break;
		case R.id.ll_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * POST auth1?method=&lt;method&gt;&amp;userid&amp;tokenid with {"account", key: value}; check=true opens the
	 * main screen on success.
	 */
	private void post(String method, String key, String value, final boolean check) {
		boolean https = PreferenceHelper.getBoolean2("https_support_old_ver", true, context);
		String url = String.format("%s://%s:%s/v1/auth1?method=%s&userid=%s&tokenid=%s", https ? "https" : "http",
				PreferenceHelper.getDomain(context), PreferenceHelper.getString3("eacp", "9998", context), method,
				PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context));
		StringEntity body;
		try {
			JSONObject json = new JSONObject();
			json.put("account", PreferenceHelper.getAccount(context));
			json.put(key, value);
			body = new StringEntity(json.toString(), "utf-8");
		} catch (Exception e) {
			return;
		}
		httpClient.post(context, url, body, "application/json", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				if (!check) {
					ToastUtil.showToast(context, R.string.verify_code_sent);
					return;
				}
				// Only a successful checkvcode gets here: the main screen opens and this one
				// closes, so back does not return to it.
				startActivity(new Intent(context, MainActivity.class));
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				String msg = getString(R.string.verify_code_fail);
				// The server's errmsg replaces the default text when the body is JSON with that
				// key; a null body or any other body keeps verify_code_fail.
				try {
					msg = new JSONObject(response).getString("errmsg");
				} catch (Exception e) {
				}
				ToastUtil.showToast(context, msg);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 未通过验证：清除已保存的会话，下次启动重新登录
		PreferenceHelper.setUserId(context, "");
		PreferenceHelper.setTokenId(context, "");
		finish();
		slideToPrevious();
	}
}
