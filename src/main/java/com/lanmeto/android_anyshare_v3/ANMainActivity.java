package com.lanmeto.android_anyshare_v3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.settings.SettingsStore;
import com.lanmeto.eshare.R;

import common.VersionInfo;

import java.io.File;
import java.util.Arrays;

import utils.ErrorHandler;
import utils.StorageException;
import utils.UpdateChecker;

public class ANMainActivity extends Activity {

	Context context;
	boolean downloading = false;
	TextView progressText1;
	TextView progressText2;
	String apkDir;
	int progress;
	ProgressBar progressBar;
	AlertDialog downloadDialog;
	AlertDialog checkDialog;
	VersionInfo versionInfo;
	@SuppressLint("HandlerLeak")
	Handler handler = new MainHandler(this);
	final long splashDelay = 1000;
	private boolean checkOnResume;

	final void checkUpdate() {
		checkOnResume = false;
		if (isUpdateAvailable(getVersionCode())) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	private boolean isUpdateAvailable(int currentCode) {
		boolean isAvailable = false;
		UpdateChecker _checker = new UpdateChecker(this);
		try {
			String strAddress = SettingsStore.getServerAddress(context);
			if (!"".equals(strAddress)) {
				versionInfo = _checker.fetchVersionInfo("http://" + strAddress
						+ "/download/anyshare_android_version.xml");
				if (versionInfo.getVersionCode() > currentCode) {
					isAvailable = true;
				}
			}
		} catch (Exception ex) {
		}
		return isAvailable;
	}

	private int getVersionCode() {
		int code = 0;
		try {
			code = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return code;
	}

	private void checkStorage(){
		try {
			ensureExternalStorage();
		} catch (StorageException e) {
			new ErrorHandler(e, context).handle(context);
		}
	}
	
	private void ensureExternalStorage() throws StorageException {
		try {
		context.getExternalFilesDir(null).getAbsolutePath();
		} catch (Exception ex) {
			throw new StorageException(50000);
		}
	}

	final void openNextScreen() {
		new Handler().postDelayed(new SplashRunnable(this), splashDelay);
	}

	final void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.an_update_download_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setView(view);
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();
		progressBar = (ProgressBar) view
				.findViewById(R.id.update_download_progress);
		progressText1 = (TextView) view
				.findViewById(R.id.update_download_progress_tv1);
		progressText2 = (TextView) view
				.findViewById(R.id.update_download_progress_tv2);
		TextView cancel = ((TextView) view
				.findViewById(R.id.update_download_tv_cancel));
		cancel.setOnClickListener(new CancelDownloadListener(this));
		startDownload();
	}

	private void startDownload() {
		new DownloadThread(this).start();
	}

	final void installApk() {
		File downloadFile = new File(apkDir, getString(R.string.newapk_name));
		if (downloadFile.exists() && hasMatchingSignature(downloadFile)) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(
					Uri.parse("file://" + downloadFile.toString()),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null && archive.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.an_main_activity);
		context = this;
		checkStorage();
		checkOnResume = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		checkOnResume = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkOnResume) {
			new UpdateCheckThread(this).start();
		} else{
			openNextScreen();
		}
	}
}
