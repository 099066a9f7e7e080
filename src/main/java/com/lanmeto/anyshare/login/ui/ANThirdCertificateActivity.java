/*
 * Shows a third-party sign-in page in a WebView and turns the ticket it redirects to into an app
 * login. onCreate reads the OAuth info, domain and eacp from the intent, clears session cookies,
 * cache and history so no earlier session carries over, and loads the OAuth auth URL.
 * CertificateWebViewClient watches each navigation and hands the first URL carrying "ticket=" to
 * authenticate. authenticate asks AuthClient to exchange the ticket and attaches a
 * ThirdCertCallback.
 */
package com.lanmeto.anyshare.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.login.OAuthInfo;
import com.example.asacpubliclibrary.client.AuthClient;

public class ANThirdCertificateActivity extends Activity {

	private String domain;
	private String eacp;
	OAuthInfo oauthInfo;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.an_third_cer_activity);

		Intent intent = getIntent();
		oauthInfo = (OAuthInfo) intent.getSerializableExtra("oauth");
		domain = intent.getStringExtra("domain");
		eacp = intent.getStringExtra("eacp");

		// The WebView is built on the application context and added in code into the
		// third_certificate_webview layout.
		WebView wv = new WebView(this.getApplicationContext());
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		wv.clearCache(true);
		wv.clearHistory();
		wv.loadUrl(oauthInfo.mAuthurl);
		LinearLayout vl = (LinearLayout) this
				.findViewById(R.id.third_certificate_webview);

		wv.setWebViewClient(new CertificateWebViewClient());
		vl.addView(wv);
	}

	class CertificateWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Example: ".../cb?ticket=ab12&state=x" splits on "ticket=" into two parts, and the
			// second part is cut at its first '&', giving "ab12". URLs without a ticket load
			// inside the same view, and returning true keeps the system from handling them
			// elsewhere.
			if (-1 != url.indexOf("ticket=")) {
				String[] result = url.split("ticket=", -1);
				authenticate(result[1].split("&")[0]);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Load failures appear as a dialog that shows the WebView's error description and a
			// plain confirm button.
			Drawable icon = getResources().getDrawable(R.drawable.app_launcher);
			new AlertDialog.Builder(context)
					.setIcon(icon)
					.setTitle(context.getString(R.string.message))
					.setMessage(description)
					.setPositiveButton(context.getString(R.string.login_sure),
							null).show();
		}
	}

	private void authenticate(String ticket) {
		AuthClient client = new AuthClient(ANThirdCertificateActivity.this,
				domain, eacp);
		client.getAuthByTicket(this, ticket, oauthInfo.mRedirectserver,
				"auth1");
		client.setListener(new ThirdCertCallback(this, client, ticket));
	}

	Handler handler = new ThirdCertHandler(this);
}
