package com.lanmeto.anyshare.login.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.lanmeto.anyshare.util.ResultToastUtil;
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

    /**
     * Must be the ViewPager of the hosting LoginActivity. Page 0 is this login page and page 1 is
     * the server settings page.
     */
    private ViewPager viewPager; //登录页面的ViewPager

    ClipEditText accountEdit; 			//用户账号文本编辑框
    ClipEditText passwordEdit; 			//用户密码文本编辑框
    ASTextView loginText; //用户登录按钮
    private ASTextView serverSettingText; //设置服务器按钮
	private RelativeLayout thirdCaLayout;
	private Button thirdLoginButton;
    private AuthClient client;
    private TransportClient transportClient;
    private OAuthInfo oauthInfo;

    boolean accountFilled = false; //是否输入账号
    boolean passwordFilled = false; //是否输入密码

    /**
     * Both fields are trimmed before use, so input made only of spaces counts as empty in
     * hasEmptyField.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login: //用户登录
                attemptLogin(accountEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
                break;
	        case R.id.btn_third_login:
		        startThirdLogin();
		        break;
            case R.id.tv_serverSetting: //进入ServerSettingFragment
                viewPager.setCurrentItem(1, false);
	            break;
            default:
                break;
    }

    }

	/**
	 * Does nothing until a login attempt has reported onThirdCert, because oauthInfo is null
	 * before that. The certificate screen is started with request code 1.
	 */
	private void startThirdLogin() {
		if (oauthInfo != null) {
			Intent intent = new Intent();
			intent.setClass(activity, ANThirdCertificateActivity.class);
			intent.putExtra("oauth", oauthInfo);
			intent.putExtra("domain", PreferenceHelper.getDomain(context));
			// The eacp fallback here is the literal "9998", not AppConfig.eacpPort as used
			// elsewhere in this class.
			intent.putExtra("eacp", PreferenceHelper.getString3("eacp", "9998", context));
			startActivityForResult(intent, 1);
		}
	}

	@Override
    protected View createView() {
        View view = View.inflate(context, R.layout.fragment_userlogin, null);
        // The cast means this fragment can only be hosted by a LoginActivity. Any other host
        // throws ClassCastException.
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

    /**
     * The auth client is built only once. If no domain or eacp port is stored, a hint is shown and
     * the method returns early, so the account is not prefilled and the login button state is not
     * set.
     */
    @Override
    protected void initData() {
        String domain = PreferenceHelper.getDomain(context);
        String eacp = PreferenceHelper.getString3("eacp", AppConfig.eacpPort,context);

        if (null == client) {
            if(TextUtils.isEmpty(domain) || TextUtils.isEmpty(eacp)){
                ToastUtil.showToast(context, R.string.login_set_serverinfo);
                return ;
            }else {
                client = new AuthClient(context, domain, eacp);
				client.fetchConfig(context);
                initTransportClient();
            }
        }

        // setText also fires the account watcher. The login button stays disabled until the
        // password watcher has set passwordFilled.
        String account = PreferenceHelper.getAccount(context);
        if (!TextUtils.isEmpty(account)) {
            accountFilled = true;
            accountEdit.setText(account);
            accountEdit.setSelection(account.length());
        }
        if (accountFilled && passwordFilled) {
            loginText.setEnabled(true);
        }else {
            loginText.setEnabled(false);
        }

        accountEdit.requestFocus();
    }

    /**
     * Reads the user id and token currently stored in preferences, which can be empty before the
     * first successful login. Both callback methods ignore their input.
     */
    private void initTransportClient() {
        transportClient = new TransportClient(context,
                PreferenceHelper.getUserId(context),
                PreferenceHelper.getTokenId(context),
                PreferenceHelper.getDomain(context),
                PreferenceHelper.getString3("eacp", AppConfig.eacpPort,context),
                PreferenceHelper.getString3("efast", AppConfig.efastPort,context)
        );

        transportClient.sendUploadNoticeWithCallback(new TransportClient.TransportCallback() {
            @Override
            public void onMessage(String json) {
            }

            @Override
            public void onStatus(int status) {
            }
        });
    }

    /**
     * Called after the server settings are saved. Unlike initData, this always replaces an
     * existing client, so a new domain or new ports take effect. If either value is empty, the old
     * client is kept.
     */
    public void reinitClientIfConfigured() {
        String domain = PreferenceHelper.getDomain(context);
        String eacp = PreferenceHelper.getString3("eacp", AppConfig.eacpPort,context);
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
     * Returns silently when there is no network. The button is switched to its busy state before
     * the async call, so every failure path must call setLoginButtonState(true).
     */
    private void doLogin(String account, String password) {
        if (hasEmptyField(account, password)) return;
        if (!NetworkUtil.isNetworkConnected(context)) return;
        setLoginButtonState(false);
        // May be null if building the JSON failed.
        JSONObject deviceInfo = buildDeviceInfo();
        client.login(account, password, deviceInfo, context, new AuthClient.LoginResultListener() {
            @Override
            public void onSuccess(AuthInfoNew authInfo) {
                saveAndLogin(authInfo);
            }

            @Override
            public void onError(int errorCode, String json) {
                setLoginButtonState(true);
                // Error 401007 opens a dialog whose yes button leads to UpdatePwdActivity. Every
                // other code is mapped to a toast.
                if (errorCode == 401007) {
                    String title = ResourceUtil.getString2(R.string.dialog_title_loginfail, context);
                    // The title resource is a format template. Its placeholder is filled with the
                    // string resource whose id is AppConfig.PWD_MIN_LENGTH.
                    title = formatString(title, AppConfig.PWD_MIN_LENGTH);
                    showLoginError(title);
                } else {
                    ToastUtil.showToast(context, ResultToastUtil.getServerResultToastId(errorCode));
                }
            }

            @Override
            public void onThirdCert(OAuthInfo oauthInfo) {
                setLoginButtonState(true);
				UserLoginFragment.this.oauthInfo = oauthInfo;
				// Below KitKat, accountLogin is forced to "0", so the third-party area is always
				// shown. The same object is kept in oauthInfo for startThirdLogin.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) oauthInfo.accountLogin = "0";
				thirdCaLayout.setVisibility(oauthInfo.accountLogin.equals("0") ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * numArg is a string resource id, not the number that gets inserted.
     */
    private String formatString(String template, int numArg) {
        return String.format(template, ResourceUtil.getString2(numArg, context));
    }

    /**
     * Stores the profile returned by the server, then either sends the user to verification, opens
     * the main screen, or stays here. A missing JSON key or a non-numeric value falls into the
     * catch block, which only re-enables the button.
     */
    public void loginWithAuth(final AuthInfoNew authInfo) {
        client.getUserInfo(authInfo.mUserid, authInfo.mTokenid, new AuthClient.UserInfoListener() {
            @Override
            public void onComplete(String userinfo1) {
                if (AppConfig.isLoginCrashLog) {
                    LogUtil.d("login_debug", "7 saveAndLogin:userinfo1 = " + userinfo1);
                }
                OSSConfig.setToken(authInfo.mTokenid);
                try {
                    JSONObject myinfo = new JSONObject(userinfo1);
                    PreferenceHelper.setUserDispalyName(context, myinfo.getString("name"));
                    PreferenceHelper.setUserNameDisplay(context, myinfo.getString("account"));
                    PreferenceHelper.setUserRoot(context, myinfo.getString("csflevel"));
                    if (TextUtils.isEmpty(myinfo.getString("email"))) {
                        String email = "";
                        PreferenceHelper.setUserEmail(context, email);
                    } else {
                        String email = myinfo.getString("email");
                        PreferenceHelper.setUserEmail(context, email);
                    }
                    if (TextUtils.isEmpty(myinfo.getString("department"))) {
                        String department = "";
                        PreferenceHelper.setUserDepartment(context, department);
                    } else {
                        String department = myinfo.getString("department");
                        PreferenceHelper.setUserDepartment(context, department);
                    }
                    PreferenceHelper.setServerTimestamp(context, myinfo.getString("servertimestamp"));
                    // saveUser reads account, id, token and domain from preferences, so it must
                    // run after saveAndLogin has stored the id and token.
                    saveUser();
                    TextUtils.isEmpty(myinfo.getString("nsrole"));
                    PreferenceHelper.setNSRole(context, myinfo.getString("nsrole"));
                    PreferenceHelper.setUserPriority(context, myinfo.getString("priority"));
                    // With isMultiAnyShare set, a priority above 1 ends login here; "0" and "1"
                    // pass. A non-numeric priority throws and lands in the catch block.
                    if (AppConfig.isMultiAnyShare && Integer.parseInt(myinfo.getString("priority")) > 1) {
                        ToastUtil.showToast(context,R.string.account_limin_info);
                        UserLoginFragment.this.setLoginButtonState(true);
                        return;
                    }
                    PreferenceHelper.putString2("strongAuth",myinfo.getString("strongauth"),context);
                    // Without hasMag, strongauth "1" always leads to phone verification. With
                    // hasMag, the stored verification time and phone decide instead, and only when
                    // AppConfig.strongAuth is set.
                    if(!AppConfig.hasMag){
                        if ("1".equals(myinfo.getString("strongauth"))){
                            Intent intent = new Intent(context, VerificationCodeActivity.class);
                            intent.putExtra("description", ResourceUtil.getString2(R.string.phone_number_description, context));
                            startActivity(intent);
                            ((LoginActivity)activity).finishLogin();
                            return;
                        }
                    }else{
                        if (AppConfig.strongAuth) {
                            if(!TextUtils.isEmpty(PreferenceHelper.getString3("strongAuthTimestamp", context))) {
                                if (!TextUtils.isEmpty(PreferenceHelper.getPhone(context))) {
                                    String authTime = PreferenceHelper.getString3("strongAuthTimestamp", context);
                                    String nowTime = PreferenceHelper.getString3("nowTimestamp", context);
                                    // The difference is divided by 60 with integer division and
                                    // then compared with AppConfig.time. For example, 10000 - 7000
                                    // = 3000, and 3000 / 60 = 50. An empty or non-numeric
                                    // timestamp throws into the catch block.
                                    if (((Long.parseLong(nowTime) - Long.parseLong(authTime)) / 60) > AppConfig.time) {
                                        Intent intent = new Intent(context, VerificationCodeActivity.class);
                                        intent.putExtra("description", ResourceUtil.getString2(R.string.phone_number_description, context));
                                        startActivity(intent);
                                        ((LoginActivity)activity).finishLogin();
                                        return;
                                    }
                                } else if ("1".equals(myinfo.getString("strongauth"))) {
                                    Intent intent = new Intent(context, VerificationCodeActivity.class);
                                    intent.putExtra("description", ResourceUtil.getString2(R.string.phone_number_description, context));
                                    startActivity(intent);
                                    ((LoginActivity)activity).finishLogin();
                                    return;
                                }
                            }else if ("1".equals(myinfo.getString("strongauth"))) {
                                Intent intent = new Intent(context, VerificationCodeActivity.class);
                                intent.putExtra("description", ResourceUtil.getString2(R.string.phone_number_description, context));
                                startActivity(intent);
                                ((LoginActivity)activity).finishLogin();
                                return;
                            }
                        }else{
                            // Overrides the strongAuth value saved above and resets the stored
                            // timestamp to "0".
                            PreferenceHelper.putString2("strongAuth","0",context);
                            PreferenceHelper.putString2("strongAuthTimestamp","0",context);
                        }
                    }
                    // The main screen is started before the old database is cleared and before the
                    // login activity finishes.
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    clearDatabase(SdcardFileUtil.getInstance(context), PreferenceHelper.getUserId(context));
                    ((LoginActivity) activity).finishLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                    UserLoginFragment.this.setLoginButtonState(true);
                }
            }
            @Override
            public void onError(int error, String json) {
                if (AppConfig.isLoginCrashLog) {
                    LogUtil.d("login_debug", "5 saveAndLogin:userinfo1 = " + error);
                }
                UserLoginFragment.this.setLoginButtonState(true);
                ToastUtil.showToast(context, ResultToastUtil.getServerResultToastId(error));
            }
        });

    }

    /**
     * Acts only when the shared root anyshare.db exists. In that case it clears the cache and
     * deletes that file, its journal, and the per-user copy. If the root file is absent, nothing
     * is touched.
     */
    private void clearDatabase(SdcardFileUtil fu, String userid) {
        File oldDbFile = fu.getFileEnsureDir("anyshare.db");
        File oldDBJournalFile = fu.getFileEnsureDir("anyshare.db-journal");
        // For example, userid "42" gives "db/42/anyshare.db".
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
     * false shows the logging-in text and blocks both login and server settings, so the server
     * cannot be changed during a request.
     */
    private void setLoginButtonState(boolean prepare) {
        loginText.setText(prepare ? ResourceUtil.getString2(R.string.login_login, context) : ResourceUtil.getString2(R.string.login_logining, context));
        // Uses clickable, not enabled, so the enabled state kept by the text watchers is left
        // intact.
        loginText.setClickable(prepare);
        serverSettingText.setClickable(prepare);
    }

    /**
     * Both fields are checked first, so at most one toast is shown.
     */
    private boolean hasEmptyField(String account, String password) {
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
            // ostype is always 2. name holds the manufacturer and devicetype holds the model.
            device.put("ostype", 2);
            device.put("devicetype", model);
            device.put("udid", deviceId);
        } catch (JSONException e) {
            // On failure the caller gets null, not a partial object.
            device = null;
        }
        return device;
    }

    /**
     * The parameter becomes the dialog message; the title is always the login-fail string. The yes
     * button passes the typed account and password to UpdatePwdActivity and ends the login
     * activity.
     */
    private void showLoginError(String title) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context, 0, null);
        builder.setTitle(ResourceUtil.getString2(R.string.dialog_title_loginfail, context))
                .setMessage(title);

        builder.setNegativeButton(ResourceUtil.getString2(R.string.dialog_button_no, context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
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

    /**
     * Each watcher updates only its own flag and then recomputes the button. The button is enabled
     * only when both fields are non-empty.
     */
    private void bindTextWatchers() {
        accountEdit.addTextChangedListener(new TextWatcher() { //实时监听账号，密码
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                accountFilled = !TextUtils.isEmpty(s);
                if (accountFilled && passwordFilled) {
                    loginText.setEnabled(true);
                }else {
                    loginText.setEnabled(false);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                passwordFilled = !TextUtils.isEmpty(s);
                if (accountFilled && passwordFilled) {
                    loginText.setEnabled(true);
                }else {
                    loginText.setEnabled(false);
                }
            }
        });
    }

    /**
     * Saves the current session and copies the account's lock flag into preferences as easyLock.
     * The manager is closed afterwards.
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
     * The id and token must be stored before anything that reads them back from preferences.
     */
    public void saveAndLogin(final AuthInfoNew authInfo) {
        PreferenceHelper.setUserId(context, authInfo.mUserid);
        PreferenceHelper.setTokenId(context, authInfo.mTokenid);
        client.refreshToken(context, authInfo.mUserid, authInfo.mTokenid);
        loginWithAuth(authInfo);
    }
}
