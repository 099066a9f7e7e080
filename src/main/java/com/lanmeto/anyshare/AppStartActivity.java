/*
 * Runs the start-up sequence: initViews checks external storage and sets checkOnResume, then
 * onResume either starts an UpdateCheckThread or schedules the next screen. checkUpdate clears
 * that flag and posts message 1 or 2 to handler, depending on whether the server's version code is
 * higher than the installed one. showDownloadDialog starts a DownloadThread, which fills apkDir
 * and reports through handler. installApk opens the system installer only when the downloaded
 * file's package name and signatures match this app.
 */
package com.lanmeto.anyshare;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.eshare.R;

import java.io.File;
import java.util.Arrays;

/**
 * Start screen: storage check, update check against the server set on the server-settings page,
 * then, after a short splash, the next screen (SplashRunnable).
 */
public class AppStartActivity extends BaseActivity {

	/**
	 * True while a DownloadThread may keep reading; setting it false makes the thread stop and
	 * delete the partial file.
	 */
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
	/**
	 * Milliseconds the start screen stays up before SplashRunnable runs.
	 */
	final long splashDelay = 1000;
	/**
	 * True means the next onResume checks for updates. checkUpdate clears it, so a later resume,
	 * such as a return from the installer, goes straight on to the next screen.
	 */
	private boolean checkOnResume;

	final void checkUpdate() {
		checkOnResume = false;
		if (isUpdateAvailable(getVersionCode())) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * An empty server address, and any failure while fetching or parsing, count as no update.
	 */
	private boolean isUpdateAvailable(int currentCode) {
		boolean isAvailable = false;
		UpdateChecker _checker = new UpdateChecker(this);
		try {
			String strAddress = PreferenceHelper.getDomain(context);
			if (!"".equals(strAddress)) {
				String scheme = PreferenceHelper.getBoolean2("https_support_old_ver", true, context) ? "https://" : "http://";
				// The version file is fetched from the server's eacp port, under /download; the
				// scheme follows the same preference as ApiService and defaults to https.
				versionInfo = _checker.fetchVersionInfo(scheme + strAddress + ":"
						+ PreferenceHelper.getString("eacp", AppConfig.DEFAULT_EACP, context)
						+ "/download/anyshare_android_version.xml");
				// Only a strictly higher code counts: server 12 against installed 11 is an update,
				// while equal codes are not.
				if (versionInfo.getVersionCode() > currentCode) {
					isAvailable = true;
				}
			}
		} catch (Exception ex) {
		}
		return isAvailable;
	}

	private int getVersionCode() {
		// Stays 0 if the package lookup fails, so any positive server code then counts as newer.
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
		// getExternalFilesDir returns null when shared storage is unavailable, and the resulting
		// NullPointerException becomes StorageException 50000.
		context.getExternalFilesDir(null).getAbsolutePath();
		} catch (Exception ex) {
			throw new StorageException(50000);
		}
	}

	final void openNextScreen() {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread.
		new Handler().postDelayed(new SplashRunnable(this), splashDelay);
	}

	final void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.an_update_download_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setView(view);
		// Back presses and outside taps cannot dismiss the dialog; only the cancel text stops the
		// download.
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
		// The download starts as soon as the dialog is shown and its progress views have been
		// found.
		startDownload();
	}

	private void startDownload() {
		new DownloadThread(this).start();
	}

	/**
	 * False when the file is missing or not signed like this app: nothing is installed then.
	 */
	final boolean installApk() {
		// apkDir is set by DownloadThread, so the file can only be found after a download has run.
		File downloadFile = new File(apkDir, getString(R.string.newapk_name));
		if (downloadFile.exists() && hasMatchingSignature(downloadFile)) {
			Intent intent = new Intent("android.intent.action.VIEW");
			// The authority must match the FileProvider declared for the app; the content URI plus
			// FLAG_GRANT_READ_URI_PERMISSION let the installer read a file in app storage.
			Uri uri = FileProvider.getUriForFile(this, "com.lanmeto.anyshare.fileprovider", downloadFile);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
			return true;
		}
		return false;
	}

	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = getPackageManager();
		// null when the file cannot be parsed as a package.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order, and an archive with no
			// signatures is rejected.
			return installed.signatures != null && archive.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on this screen.
		return;
	}

	@Override
	public View createContentView() {
		return View.inflate(this, R.layout.an_main_activity, null);
	}

	@Override
	public void initViews() {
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
