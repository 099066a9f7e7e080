/*
 * Settings screen showing the user's name, storage quota, local cache size, wifi-only switch,
 * gesture-lock state and app version, with actions to clear the cache and to log out. createView
 * injects the views and reads the token and user id, initData prepares the wifi switch, and
 * loadData builds the clients and helpers, shows placeholders and starts the quota request and the
 * cache-size thread. Results come back through the helper classes in this package, which write
 * straight into the package-private fields here. SettingMessageHandler answers 1001 by recounting
 * the cache and 1002 by setting the wifi box.
 */
package com.lanmeto.anyshare.setting.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.setting.db.WifiSetupManager;
import com.lanmeto.anyshare.setting.ui.gesturelock.ANLockActivity;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.client.QuotaClient;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends BaseFragment {

	@ViewInject(R.id.tv_personal_name)
	private ASTextView personalNameText;
	@ViewInject(R.id.tv_personal_account)
	private ASTextView accountText;
	@ViewInject(R.id.pb_userquota)
	ProgressBar quotaProgressBar;
	@ViewInject(R.id.tv_userquota)
	ASTextView quotaText;
	@ViewInject(R.id.tv_cache_total)
	ASTextView cacheTotalText;
	@ViewInject(R.id.cb_personal_setting_wifi)
	CheckBox wifiCheckBox;
	@ViewInject(R.id.tv_gesture_state)
	private ASTextView gestureStateText;
	@ViewInject(R.id.tv_version_information)
	private ASTextView versionText;

	AuthClient apiClient;

	WifiSetupManager wifiSetupManager;

	UserManager userManager;

	private QuotaClient fileClient;

	private String clientId;

	/**
	 * Format with two size slots, used then total; loaded once in loadData and read by
	 * QuotaProgressListener.
	 */
	String cacheFormat;
	/**
	 * Last value written to the quota bar, kept so a reloaded view can show it again.
	 */
	int quotaPercent;

	String userKey;

	CacheUtil cacheHelper;
	private SdcardFileUtil sdcardFileUtil;
	/**
	 * True while the clear-cache dialog is open; set in showClearCacheDialog and reset by
	 * ClearCacheDismissListener.
	 */
	boolean clearingCache = false;

	Resources resources;

	/**
	 * Both handlers are built with the fragment, so they bind to the looper of the thread that
	 * constructs it.
	 */
	Handler messageHandler = new SettingMessageHandler(SettingFragment.this);
	public Handler cacheTextHandler = new CacheTextHandler(
			SettingFragment.this);

	@OnClick({ R.id.ll_personal_userinfo, R.id.ll_clear_cache,
			R.id.rl_gesture_password, R.id.tv_outapp })
	public void onClickView(View view) {
		switch (view.getId()) {
		case R.id.ll_personal_userinfo:
			openPersonalInfo();
			break;
		case R.id.ll_clear_cache:
			// A tap while the clear-cache dialog is already up is ignored, so only one dialog
			// opens.
			if (!clearingCache) {
				showClearCacheDialog();
			}
			break;
		case R.id.rl_gesture_password:
			openGestureLock();
			break;
		case R.id.tv_outapp:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 4401 is the request code used by openGestureLock, so the on/off label refreshes after
		// the lock screen returns.
		case 4401:
			gestureStateText.setText(PreferenceHelper
					.isEasyLock(context) ? resources
					.getString(R.string.setting_gesture_on) : resources
					.getString(R.string.setting_gesture_off));
			break;

		default:
			break;
		}
	}

	@Override
	protected View createView() {
		View view = View.inflate(activity, R.layout.fragment_setting, null);
		ViewUtils.inject(SettingFragment.this, view);

		// Read once per view; loadData builds the quota client from these two values.
		clientId = PreferenceHelper.getTokenId(context);
		userKey = PreferenceHelper.getUserId(context);

		return view;
	}

	@Override
	protected void initData() {
		resources = context.getResources();
		
		versionText.setText(SystemUtil.getVersionName(context));
		
		// The manager is reused if present. A user seen for the first time gets a default setup
		// stored, so the later isWifiAllowed lookups find a record.
		wifiSetupManager = wifiSetupManager == null ? new WifiSetupManager(
				context) : wifiSetupManager;
		if (!wifiSetupManager.hasUser(userKey)) {
			wifiSetupManager.saveSetup(userKey, true, true);
		}
		wifiCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored state is read, not the checkbox, because the box has already toggled
				// by the time this listener runs.
				final boolean allow = new WifiSetupManager(context)
						.isWifiAllowed(PreferenceHelper.getUserId(context));

				// Unchecking needs confirmation: OK saves false, cancel puts the box back to
				// checked. Checking applies at once without a dialog.
				if (allow) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							context, -1, -1, -1, -1, null);
					builder.setMessage(resources
							.getString(R.string.dialog_message_wifi));
					builder.setTitle(resources
							.getString(R.string.dialog_title_prompt));

					builder.setPositiveButton(
							resources.getString(R.string.dialog_button_sure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Broadcast first, then save the new value for this user.
									broadcastWifiOnly(!allow);
									wifiSetupManager.updateWifi(userKey, !allow);
								}
							});

					builder.setNegativeButton(resources
							.getString(R.string.dialog_button_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									wifiCheckBox.setChecked(true);
								}
							});

					builder.setCancelable(false);
					builder.setCanceledOnTouchOutside(false);
					CustomDialog dialog = builder.create();
					dialog.show();
				} else {
					broadcastWifiOnly(!allow);
					wifiSetupManager.updateWifi(userKey, !allow);
				}
			}
		});
	}

	/**
	 * The change is broadcast only when a network is available; with no network nothing is sent,
	 * while the callers still save the setting.
	 */
	final void broadcastWifiOnly(boolean wifionly) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			Intent intent = new Intent("com.lanmeto.anyshare.wifi_setting_change_action");
			intent.putExtra("wifi_only", wifionly);
			context.sendBroadcast(intent);
		}
	}

	@Override
	protected void loadData() {
		// Each client and helper is built once and reused on later loadData calls; eacp and efast
		// fall back to AppConfig defaults when not stored.
		fileClient = fileClient == null ? new QuotaClient(context, userKey,
				clientId, PreferenceHelper.getDomain(context),
				PreferenceHelper.getString3("eacp",
						AppConfig.DEFAULT_EACP, context), PreferenceHelper.getString3(
						"efast", AppConfig.DEFAULT_EFAST, context))
				: fileClient;
		apiClient = apiClient == null ? new AuthClient(context,
				PreferenceHelper.getDomain(context),
				PreferenceHelper.getString3("eacp",
						AppConfig.DEFAULT_EACP, context)) : apiClient;
		cacheHelper = cacheHelper == null ? new CacheUtil(context)
				: cacheHelper;
		sdcardFileUtil = sdcardFileUtil == null ? new SdcardFileUtil(context) : sdcardFileUtil;
		
		String account = PreferenceHelper.getString3("account",
				"", context);
		accountText.setText(account);
		
		String username = PreferenceHelper.getString3("username","",context);
		personalNameText.setText(username);

		// wifiSetupManager comes from initData, which has to run before this.
		boolean allow = wifiSetupManager.isWifiAllowed(userKey);
		wifiCheckBox.setChecked(allow);
		gestureStateText.setText(PreferenceHelper
				.isEasyLock(context) ? resources
				.getString(R.string.setting_gesture_on) : resources
				.getString(R.string.setting_gesture_off));
		// The format string loads only once, and quotaPercent is reset only on that first load.
		if (TextUtils.isEmpty(cacheFormat)) {
			cacheFormat = getResources().getString(
					R.string.fragment_personal_seting);
			quotaPercent = 0;
		}
		// A "0KB of 0KB" placeholder with the saved percent appears only while the text is empty,
		// so text from an earlier reply is not overwritten.
		if (TextUtils.isEmpty(quotaText.getText())) {
			String text = String.format(cacheFormat, "0KB", "0KB");
			quotaProgressBar.setProgress(quotaPercent);
			quotaText.setText(text);
		}

		// The quota result arrives through QuotaProgressListener and the cache size through
		// CacheSizeThread and cacheTextHandler.
		startQuotaUpdate();
		// 定义线程
		new CacheSizeThread(SettingFragment.this).start();
	}

	/**
	 * Saves the setting, then posts 1002 so the checkbox changes on the handler's thread. Pending
	 * 1002 messages are removed first, so after quick calls with true then false only false is
	 * applied.
	 */
	public void setWifiSetting(boolean setting) {
		wifiSetupManager = wifiSetupManager == null ? new WifiSetupManager(
				context) : wifiSetupManager;
		wifiSetupManager.updateWifi(userKey, setting);

		messageHandler.removeMessages(1002);
		Message msg = messageHandler.obtainMessage(1002);
		msg.obj = setting;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		// These three are rebuilt on demand by loadData, initData or setWifiSetting if the
		// fragment is used again.
		fileClient = null;
		sdcardFileUtil = null;
		wifiSetupManager = null;
		super.onDestroy();
	}

	private void startQuotaUpdate() {
		fileClient.requestQuota(new QuotaProgressListener(
				SettingFragment.this));
	}

	/**
	 * Measures the folder for the stored account name, using "defualt" when none is stored, and
	 * formats it. sdcardFileUtil must already exist, which loadData ensures. Called from
	 * CacheSizeThread and from the 1001 handler.
	 */
	final String getCacheSize() {
		String account = PreferenceHelper.getString3("account",
				"defualt", context);
		return SdcardFileUtil.formatSize(sdcardFileUtil.getFolderSize(account));
	}

	/**
	 * 实现点击主页个人信息内容
	 */
	private void openPersonalInfo() {
		Intent intent = new Intent(context, PersonalActivity.class);
		startActivity(intent);

		// The side menu is collapsed only when the host is MainActivity.
		if (activity instanceof MainActivity)
			((MainActivity) activity).collapseMenu();
	}

	// 设置手势密码
	private void openGestureLock() {
		Intent intent = new Intent(context, ANLockActivity.class);
		// Starts the lock screen for a result, so onActivityResult can refresh the gesture label.
		startActivityForResult(intent, 4401);

		if (activity instanceof MainActivity)
			((MainActivity) activity).collapseMenu();
	}

	/**
	 * 点击➕个人清除缓存➕按钮弹框提示
	 */
	private void showClearCacheDialog() {
		// Set before showing, so a second tap finds it true and opens nothing.
		clearingCache = true;
		CustomDialog.Builder builder = new CustomDialog.Builder(context,
				-1, -1, -1,
				-1, null);
		builder.setMessage(resources
				.getString(R.string.dialog_message_clear_cache));
		builder.setTitle(resources.getString(R.string.dialog_title_prompt));
		builder.setPositiveButton(
				resources.getString(R.string.dialog_button_sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stops transfer tasks and wipes history, image caches and the app cache.
						// Then 1001 makes the handler recount and show the new size, and
						// ResultEvent 6 tells subscribers.
						dialog.dismiss();
						clearUserSession();
						clearHistory();
						imageLoader.clearDiskCache();
						imageLoader.clearMemoryCache();

						cacheHelper.clearCache();
						messageHandler.sendEmptyMessage(1001);

						EventBus.getDefault().post(
								new TaskEvents.ResultEvent(6));
					}
				});

		builder.setNegativeButton(
				resources.getString(R.string.dialog_button_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setCanceledOnTouchOutside(false);
		// Both buttons dismiss the dialog, so this listener resets clearingCache whichever is
		// chosen.
		builder.setOnDismissListener(new ClearCacheDismissListener(
				SettingFragment.this));

		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Calls clearTasks on the download and upload singletons, then posts ErrorEvent 7 for
	 * subscribers.
	 */
	public void clearUserSession() {
		DownloadClient.getInstance().clearTasks();
		UploadAPI.getInstance().clearTasks();
		EventBus.getDefault().post(new TaskEvents.ErrorEvent(7));
	}

	/**
	 * A fresh helper is made on each call and clearAll empties the history it holds.
	 */
	public void clearHistory() {
		CommonHistoryDBHelper historyHelper = new CommonHistoryDBHelper(context);
		historyHelper.clearAll();
	}

	/**
	 * 点击➕个人信息内的移除应用button 的弹出框
	 */
	private void showLogoutDialog() {
		// Logout dialog: cancel only closes it, while OK signs out, wipes local user data and
		// restarts at the start screen.
		CustomDialog.Builder builder = new CustomDialog.Builder(context,
				-1, -1, -1,
				-1, null);
		builder.setMessage(resources.getString(R.string.dialog_message_outlogin));
		builder.setTitle(resources.getString(R.string.dialog_title_out));
		builder.setNegativeButton(
				resources.getString(R.string.dialog_button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(
				resources.getString(R.string.dialog_button_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						PreferenceHelper.getInt2(
								"token_expires", -1, context);
						// Signs out through apiClient, turns off gesture lock, and clears the
						// stored PIN and lock flag for this account and domain.
						apiClient.logout(context);
						PreferenceHelper.setEasyLock(context, false);
						// 加载手势密码的数据库
						userManager = new UserManager(
								context);
						userManager.updatePin(
								PreferenceHelper.getAccount(context),
								PreferenceHelper.getDomain(context), "");
						userManager
								.updateLock(
										PreferenceHelper
												.getAccount(context),
										PreferenceHelper
												.getDomain(context), 0);
						userManager.close();

						// Clears the stored token, user id and profile fields; usertype returns to
						// 1, the value PersonalActivity shows as local.
						PreferenceHelper
								.setTokenId(context, "");
						PreferenceHelper.setUserId(context,
								"");
						PreferenceHelper
								.putString2(
										"useremail", "",
										context);
						PreferenceHelper
								.putString2(
										"username", "",
										context);

						PreferenceHelper.putInt2(
								"usertype", 1,
								context);
						PreferenceHelper
								.putString2(
										"depid", "",
										context);
						PreferenceHelper.putString2(
								"departmentName", "",
								context);
						// 退出登录成功以后关闭所有操作
						clearUserSession();

						EventBus.getDefault().post(
								new TaskEvents.ResultEvent(6));
						clearHistory();

						imageLoader.clearDiskCache();
						imageLoader.clearMemoryCache();
						cacheHelper.clearCache();
						messageHandler
								.sendEmptyMessage(1001);

						// Both transfer clients are unbound in either branch; only their order
						// depends on TransportClient.isDebug.
						if (TransportClient.isDebug) {
							UploadAPI.getInstance().unbind();
							DownloadClient.getInstance().unbind();
						} else {
							DownloadClient.getInstance().unbind();
							UploadAPI.getInstance().unbind();
						}

						Intent intent = new Intent(context,
								AppStartActivity.class);
						// CLEAR_TASK together with NEW_TASK drops every activity in the task, so
						// back cannot return to this signed-out screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});

		CustomDialog dialog = builder.create();
		dialog.show();

	}

}
