/*
 * Lets the user enter the server address plus the app (eacp) and data (efast) ports, checks them,
 * and tests the server with a POST to /v1/ping. Submitting validates the address as an IPv4
 * address or host name and both ports as numbers from 1 to 65535. It then picks http or https from
 * the port pair and sends the ping with a ServerCheckCallback. pingServerRetry later pings the
 * data port with a ServerSaveCallback. Cancel and the activity's back key both call resetFields,
 * which restores the saved values and returns the pager to the login page.
 */
package com.lanmeto.anyshare.login.ui;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.example.asacpubliclibrary.net.TlsSocketFactory;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 服务器配置Fragment
 */
public class ServerSettingFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Shared static template that pingServer rewrites to http or https before each ping;
	 * pingServerRetry reuses whichever scheme was chosen last.
	 */
	public static String pingUrlTemplate = "http://%s:%s/v1/ping";
	/**
	 * 取消配置，View
	 */
	private Button cancelButton;
	/**
	 * 提交按钮
	 */
	ASTextView submitButton;
	/**
	 * 服务器地址
	 */
	private ClipEditText addressInput;
	/**
	 * 应用服务器端口号
	 */
	private ClipEditText appPortInput;
	/**
	 * 数据服务器端口号
	 */
	private ClipEditText dataPortInput;
	/**
	 * Fragment的父类
	 */
	ViewPager viewPager;
	/**
	 * 判断是否输入
	 */
	boolean addressFilled = false;
	boolean appPortFilled = false;
	boolean dataPortFilled = false;

	private HttpUtils httpUtils;

	/**
	 * 服务器配置界面点击事件
	 * 
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 提交服务器地址配置
		case R.id.tv_configServerAddress:
			String ip = addressInput.getText().toString().trim();
			String appPort = appPortInput.getText().toString().trim();
			String dataPort = dataPortInput.getText().toString().trim();
			pingServer(ip, appPort, dataPort);
			break;
		// 取消配置
		case R.id.btn_cancel:
			resetFields();
			break;
		default:
			break;
		}

	}

	@Override
	protected View createView() {

		View view = View.inflate(context, R.layout.fragment_serversetting, null);
		// The host must be LoginActivity because the pager comes from it; any other host fails
		// this cast.
		viewPager = ((LoginActivity) context).getViewPager();

		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		addressInput = (ClipEditText) view.findViewById(R.id.et_serverAddress);
		appPortInput = (ClipEditText) view.findViewById(R.id.et_appServicePort);
		dataPortInput = (ClipEditText) view
				.findViewById(R.id.et_dataServicePort);
		submitButton = (ASTextView) view
				.findViewById(R.id.tv_configServerAddress);

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		bindTextWatchers();
		return view;
	}

	@Override
	protected void initData() {

		// An empty saved domain falls back to AppConfig.defaultAddress, and missing ports fall
		// back to DEFAULT_EACP and DEFAULT_EFAST.
		String domain = PreferenceHelper.getDomain(context);
		if (TextUtils.isEmpty(domain)) {
			domain = AppConfig.defaultAddress;
		}
		addressInput.setText(domain);
		addressInput.setSelection(addressInput.getText().length());
		appPortInput.setText(PreferenceHelper.getString3("eacp",
				AppConfig.DEFAULT_EACP, context));
		dataPortInput.setText(PreferenceHelper.getString3("efast",
				AppConfig.DEFAULT_EFAST, context));
		if (!TextUtils.isEmpty(addressInput.getText())
				|| !TextUtils.isEmpty(appPortInput.getText())
				|| !TextUtils.isEmpty(dataPortInput.getText())) {
			addressInput.setSelection(addressInput.getText().length());
			appPortInput.setSelection(appPortInput.getText().toString()
					.length());
			dataPortInput.setSelection(dataPortInput.getText().toString()
					.length());
		}
	}

	@Override
	protected void loadData() {
		// Places the caret at the end of each field whenever any field holds text, then lets the
		// base class load.
		if (!TextUtils.isEmpty(addressInput.getText())
				|| !TextUtils.isEmpty(appPortInput.getText())
				|| !TextUtils.isEmpty(dataPortInput.getText())) {
			addressInput.setSelection(addressInput.getText().length());
			appPortInput.setSelection(appPortInput.getText().toString()
					.length());
			dataPortInput.setSelection(dataPortInput.getText().toString()
					.length());
		}
		super.loadData();
	}

	private void bindTextWatchers() {
		addressInput.addTextChangedListener(new ServerAddressWatcher(this));
		appPortInput.addTextChangedListener(new ServerPortWatcher(this));
		dataPortInput.addTextChangedListener(new ServerNameWatcher(this));
	}

	/**
	 * 检验服务器配置地址是否可用，向服务器配置地址发送一个post请求
	 * 
	 * @param host
	 */
	private void pingServer(String host, final String eacp, final String efast) {
		if (!isValidAddress(host) || !isValidPorts(eacp, efast)) {
			return;
		}
		boolean verify;
		// The submit button is disabled before the request and is not enabled again in this class.
		submitButton.setEnabled(false);
		if (httpUtils == null) {
			// Created on first use and reused by later pings, including pingServerRetry.
			httpUtils = new HttpUtils(15000);
		}
		SSLSocketFactory sslf = null;
		try {
			// An empty default-type KeyStore is loaded and given to TlsSocketFactory with the
			// browser-compatible host name verifier. If any step throws, sslf stays null and that
			// null is what gets configured.
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			sslf = new TlsSocketFactory(ks);
			sslf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
		}
		httpUtils.configSSLSocketFactory(sslf);
		if (!eacp.equals("9998")
				|| !efast.equals("9123")) {
			// 端口为9998和9123时使用http，否则使用https
			verify = true;
			PreferenceHelper.putBoolean2("https_support_old_ver", verify,
					context);
		} else {
			verify = false;
			PreferenceHelper.putBoolean2("https_support_old_ver", verify,
					context);
		}

		verify = PreferenceHelper.getBoolean2("https_support_old_ver", true,
				context);
		if (verify) {
			pingUrlTemplate = "https://%s:%s/v1/ping";
		} else {
			pingUrlTemplate = "http://%s:%s/v1/ping";
		}
		String urlPing = String.format(pingUrlTemplate, host, eacp);
		httpUtils.send(HttpRequest.HttpMethod.POST, urlPing,
				new ServerCheckCallback(this, host, eacp, efast));
	}

	/**
	 * pingServer must have run first, because this needs httpUtils and the scheme it chose. This
	 * ping uses the efast port instead of eacp.
	 */
	final void pingServerRetry(final String host, String eacp, final String efast) {
		String urlPing = String.format(pingUrlTemplate, host, efast);
		httpUtils.send(HttpRequest.HttpMethod.POST, urlPing,
				new ServerSaveCallback(this, host, eacp, efast));
	}

	/**
	 * 重置服务器配置界面
	 */
	public void resetFields() {

		String domain = PreferenceHelper.getDomain(context);
		if (TextUtils.isEmpty(domain)) {
			domain = AppConfig.defaultAddress;
		}
		addressInput.setText(domain);
		appPortInput.setText(PreferenceHelper.getString3("eacp",
				AppConfig.DEFAULT_EACP, context));
		dataPortInput.setText(PreferenceHelper.getString3("efast",
				AppConfig.DEFAULT_EFAST, context));
		viewPager.setCurrentItem(0, false);
	}

	private boolean isValidAddress(String address) {
		if (isNumericAddress(address)) {

			// 地址为IP地址
			if (!address
					.matches("^([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})$")) {
				ToastUtil.show(context, R.string.login_ip_notvalid);
				return false;
			}

			String[] ipSplit = address.split("\\.");

			for (int i = 0; i < ipSplit.length; ++i) {
				if (Integer.parseInt(ipSplit[i]) > 255
						|| Integer.parseInt(ipSplit[i]) < 0) {
					ToastUtil.show(context, R.string.login_ip_notvalid);
					return false;
				}
			}
		} else {

			// 地址为主机域名
			if (!address.matches("^[a-zA-Z|\\d|\\.|-]{3,100}$")) {
				ToastUtil.show(context, R.string.login_domain_notvalid);
				return false;
			}
		}

		return true;
	}

	/**
	 * 输入的地址是否是IP地址
	 */
	private boolean isNumericAddress(String address) {
		address = address.replace(".", "");
		boolean isNum = true;

		for (int i = 0; i < address.length(); i++) {
			if (!Character.isDigit(address.charAt(i))) {
				isNum = false;
			}
		}
		return isNum;
	}

	private boolean isValidPorts(String... ports) {
		for (int i = 0; i < ports.length; i++) {
			try {
				// A length over 6 is rejected before parsing. Empty or non-digit text throws
				// NumberFormatException and is rejected too, as are 0 and 65536. The first bad
				// port shows one toast and ends the check.
				if (ports[i].length() > 6 || Integer.parseInt(ports[i]) > 65535
						|| Integer.parseInt(ports[i]) < 1) {
					ToastUtil.show(context, R.string.login_port_notvalid);
					return false;
				}
			} catch (NumberFormatException e) {
				ToastUtil.show(context, R.string.login_port_notvalid);
				return false;
			}
		}
		return true;
	}
}
