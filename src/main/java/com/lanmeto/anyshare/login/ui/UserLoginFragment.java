/*
 * Drives the account/password login page of LoginActivity's ViewPager. createView binds the
 * widgets and watchers, initData builds the AuthClient and TransportClient from the saved domain
 * and ports and prefills the saved account, and a tap on the login button validates input and
 * passes the credentials plus a device description to client.login with a LoginResultCallback. The
 * accountFilled and passwordFilled flags decide whether the login button is enabled, and client
 * stays null until a domain and eacp are available, which doLogin checks before logging in. After
 * authentication, saveAndLogin stores the ids, refreshes the token and fetches the user profile.
 */
package com.lanmeto.anyshare.login.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.DeviceUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.bean.login.OAuthInfo;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类描述: 用户登录fragment
 */

public class UserLoginFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager; //登录页面的ViewPager

    ClipEditText accountEdit; 			//用户账号文本编辑框
    ClipEditText passwordEdit; 			//用户密码文本编辑框
    ASTextView loginText; //用户登录按钮
    private ASTextView serverSettingText; //设置服务器按钮
	private RelativeLayout thirdCaLayout;
	private Button thirdLoginButton;
    /**
     * Null until initData or reinitClientIfConfigured finds a non-empty domain and eacp;
     * loginWithAuth and saveAndLogin dereference it directly, so they must only run after it is
     * set.
     */
    private AuthClient client;
    private TransportClient transportClient;
    /**
     * Passed to ANThirdCertificateActivity by startThirdLogin; while it is null the third-party
     * login button does nothing.
     */
    private OAuthInfo oauthInfo;

    /**
     * Set by initData when a saved account exists; together with passwordFilled it decides whether
     * the login button is enabled.
     */
    boolean accountFilled = false; //是否输入账号
    boolean passwordFilled = false; //是否输入密码

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login: //用户登录
                // Both fields are trimmed, so an account or password made only of spaces reaches
                // hasEmptyField as empty and is rejected.
                attemptLogin(accountEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
                break;
	        case R.id.btn_third_login:
		        startThirdLogin();
		        break;
            case R.id.tv_serverSetting: //进入ServerSettingFragment
                // false switches the page without the scroll animation.
                viewPager.setCurrentItem(1, false);
	            break;
            default:
                break;
    }

    }

	private void startThirdLogin() {
		if (oauthInfo != null) {
			Intent intent = new Intent();
			intent.setClass(activity, ANThirdCertificateActivity.class);
			intent.putExtra("oauth", oauthInfo);
			intent.putExtra("domain", PreferenceHelper.getDomain(context));
			// The eacp fallback here is the literal "9998", not AppConfig.DEFAULT_EACP as used
			// elsewhere in this class.
			intent.putExtra("eacp", PreferenceHelper.getString3("eacp", "9998", context));
			// Request code 1 identifies this launch when its result comes back to the fragment.
			startActivityForResult(intent, 1);
		}
	}

	@Override
    protected View createView() {
        View view = View.inflate(context, R.layout.fragment_userlogin, null);
        // context is cast to LoginActivity, so this fragment can only be hosted there.
        viewPager = ((LoginActivity) context).getViewPager();
        accountEdit = (ClipEditText) view.findViewById(R.id.et_account);
        passwordEdit = (ClipEditText) view.findViewById(R.id.et_password);
        loginText = (ASTextView) view.findViewById(R.id.tv_login);
        serverSettingText = (ASTextView) view.findViewById(R.id.tv_serverSetting);
	    thirdCaLayout = (RelativeLayout) view.findViewById(R.id.login_thirdca_rl);
	    thirdLoginButton = (Button) view.findViewById(R.id.btn_third_login);
        loginText.setOnClickListener(this);
        serverSettingText.setOnClickListener(this);
	    thirdLoginButton.setOnClickListener(this);

        bindTextWatchers();

        return view;
    }

    @Override
    protected void initData() {
        String domain = PreferenceHelper.getDomain(context);
        String eacp = PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP,context);

        // An existing client is kept; only the first run with a configured server creates one,
        // fetches its config and starts the transport client.
        if (null == client) {
            // Without a domain or eacp the method returns early, so the saved account is not
            // prefilled and the login button's enabled state is left unchanged.
            if(TextUtils.isEmpty(domain) || TextUtils.isEmpty(eacp)){
                ToastUtil.showToast(context, R.string.login_set_serverinfo);
                return ;
            }else {
                client = new AuthClient(context, domain, eacp);
				client.fetchConfig(context);
                initTransportClient();
            }
        }

        String account = PreferenceHelper.getAccount(context);
        if (!TextUtils.isEmpty(account)) {
            accountFilled = true;
            // accountFilled is set before setText, and setSelection puts the cursor after the last
            // character, for example at 5 for a five-letter account.
            accountEdit.setText(account);
            accountEdit.setSelection(account.length());
        }
        // passwordFilled is not set in this method, so the button is enabled here only if it was
        // already true.
        if (accountFilled && passwordFilled) {
            loginText.setEnabled(true);
        }else {
            loginText.setEnabled(false);
        }

        accountEdit.requestFocus();
    }

    private void initTransportClient() {
        // Built from the stored user id, token and domain plus the eacp and efast ports, which
        // fall back to the AppConfig defaults.
        transportClient = new TransportClient(context,
                PreferenceHelper.getUserId(context),
                PreferenceHelper.getTokenId(context),
                PreferenceHelper.getDomain(context),
                PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP,context),
                PreferenceHelper.getString3("efast", AppConfig.DEFAULT_EFAST,context)
        );

        transportClient.sendUploadNoticeWithCallback(new PartMinSizeCallback(this));
    }

    /**
     * Called after new server settings are saved; unlike initData it replaces any existing client,
     * and it does nothing when domain or eacp is empty.
     */
    public void reinitClientIfConfigured() {
        String domain = PreferenceHelper.getDomain(context);
        String eacp = PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP,context);
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(eacp)) {
            client = new AuthClient(context, domain, eacp);
            client.fetchConfig(context);
            initTransportClient();
        }
    }

    private void attemptLogin(String account, String password) {
        doLogin(account, password);
    }

    /**
     * Checks run in order: empty fields toast and stop, a disconnected network stops without a
     * toast from this method, and a missing client asks for server settings; only after all three
     * pass is the button switched to its logging-in state.
     */
    private void doLogin(String account, String password) {
        if (hasEmptyField(account, password)) return;
        if (!NetworkUtil.isNetworkConnected(context)) return;
        if (client == null) {
            ToastUtil.showToast(context, R.string.login_set_serverinfo);
            return;
        }
        setLoginButtonState(false);
        // buildDeviceInfo returns null if a put fails, and that null is passed on to client.login.
        JSONObject deviceInfo = buildDeviceInfo();
        client.login(account, password, deviceInfo, context, new LoginResultCallback(this));
    }

    /**
     * Fills the template's first placeholder with the text of string resource numArg, read through
     * ResourceUtil.
     */
    String formatString(String template, int numArg) {
        return String.format(template, ResourceUtil.getString2(numArg, context));
    }

    /**
     * Fetches the profile; UserInfoLoginCallback stores it and then opens the verification screen
     * (strong authentication) or the main screen.
     */
    public void loginWithAuth(final AuthInfoNew authInfo) {
        client.getUserInfo(authInfo.mUserid, authInfo.mTokenid, new UserInfoLoginCallback(this));

    }

    /**
     * Acts only when the old anyshare.db exists at the root: it then clears the cache and deletes
     * that file, its journal and the per-user copy, for example db/42/anyshare.db for userid "42".
     * If the root file is absent nothing is touched, even when the per-user file exists.
     */
    void clearDatabase(SdcardFileUtil fu, String userid) {
        File oldDbFile = fu.getFileEnsureDir("anyshare.db");
        File oldDBJournalFile = fu.getFileEnsureDir("anyshare.db-journal");
        File newDbFile = fu.getFileEnsureDir("db/" + userid + "/anyshare.db");
        if (oldDbFile != null && oldDbFile.exists()) {
            new CacheUtil(context).clear();
            oldDbFile.delete();
            if (oldDBJournalFile != null && oldDBJournalFile.exists()) {
                oldDBJournalFile.delete();
			}
			if (newDbFile != null && newDbFile.exists()) {
                newDbFile.delete();
            }
        }
    }

    /**
     * true restores the normal label and makes the login and server-setting buttons clickable;
     * false shows the logging-in label and blocks both, so neither a second tap nor a page switch
     * can start during a request.
     */
    void setLoginButtonState(boolean prepare) {
        loginText.setText(prepare ? ResourceUtil.getString2(R.string.login_login, context) : ResourceUtil.getString2(R.string.login_logining, context));
        loginText.setClickable(prepare);
        serverSettingText.setClickable(prepare);
    }

    private boolean hasEmptyField(String account, String password) {
        // Both fields are checked before the toast, so a single message is shown even when both
        // are empty.
        boolean missingInfo = false;
        if (TextUtils.isEmpty(account)) missingInfo = true;
        if (TextUtils.isEmpty(password)) missingInfo = true;
        if (missingInfo) {
            ToastUtil.showToast(context, R.string.login_incomplete_information);
        }
        return missingInfo;
    }

    private JSONObject buildDeviceInfo() {
        String deviceId = DeviceUtil.getDeviceId(context);
        String vendor = Build.MANUFACTURER;
        String model = Build.MODEL;
        JSONObject device = new JSONObject();
        try {
            device.put("name", vendor);
            device.put("ostype", 2);
            device.put("devicetype", model);
            device.put("udid", deviceId);
        } catch (JSONException e) {
            device = null;
        }
        return device;
    }

    /**
     * title becomes the dialog's message body; the dialog title is always the login-failed text.
     */
    void showLoginError(String title) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context, 0, null);
        builder.setTitle(ResourceUtil.getString2(R.string.dialog_title_loginfail, context))
                .setMessage(title);

        builder.setNegativeButton(ResourceUtil.getString2(R.string.dialog_button_no, context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Yes opens UpdatePwdActivity with the trimmed account and password as extras, then calls
        // finishLogin on the host LoginActivity; No only dismisses the dialog.
        builder.setPositiveButton(ResourceUtil.getString2(R.string.dialog_button_yes, context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(context, UpdatePwdActivity.class);
                intent.putExtra("account", accountEdit.getText().toString().trim());
                intent.putExtra("password", passwordEdit.getText().toString().trim());
                ((LoginActivity) activity).startActivity(intent);
                ((LoginActivity) activity).finishLogin();
            }
        });

        builder.setCanceledOnTouchOutside(true);
        builder.create().show();

    }

    private void bindTextWatchers() {
        accountEdit.addTextChangedListener(new UserNameInputWatcher(this)); //实时监听账号，密码
        passwordEdit.addTextChangedListener(new PasswordInputWatcher(this));
    }

    /**
     * Reads every value back from preferences, so the account, user id, token and domain must
     * already be stored; the lock state for the same account and domain is copied into preferences
     * before the manager is closed.
     */
    public void saveUser() {
        UserManager userManager = new UserManager(context);
        userManager.saveUser(PreferenceHelper.getAccount(context),
                PreferenceHelper.getUserId(context),
                PreferenceHelper.getTokenId(context),
                PreferenceHelper.getDomain(context));
        boolean easyLock = userManager.isLocked(PreferenceHelper.getAccount(context), PreferenceHelper.getDomain(context));
        PreferenceHelper.setEasyLock(context, easyLock);
        userManager.close();
    }

    /**
     * The ids are written to preferences before refreshToken and loginWithAuth run, so later
     * preference reads see this login's values.
     */
    public void saveAndLogin(final AuthInfoNew authInfo) {
        PreferenceHelper.setUserId(context, authInfo.mUserid);
        PreferenceHelper.setTokenId(context, authInfo.mTokenid);
        client.refreshToken(context, authInfo.mUserid, authInfo.mTokenid);
        loginWithAuth(authInfo);
    }
}
