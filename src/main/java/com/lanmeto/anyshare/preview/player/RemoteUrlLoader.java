/*
 * Turns a source into a playable preview URL through FileClient. The client is built once from the
 * stored user id, token id and domain, plus a setting read by PreferenceHelper.getString3.
 */
package com.lanmeto.anyshare.preview.player;

import android.content.Context;

import com.lanmeto.anyshare.global.Constants;
import com.lanmeto.anyshare.preview.callback.ResultCallback;
import com.example.asacpubliclibrary.client.FileClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

public class RemoteUrlLoader {
	private Context context;
	FileClient client;
	ResultCallback view;
	public RemoteUrlLoader(Context context,ResultCallback view){
		this.context = context;
		this.view = view;
		client = new FileClient(this.context, PreferenceHelper.getUserId(this.context), PreferenceHelper.getTokenId(this.context),
				PreferenceHelper.getDomain(this.context), PreferenceHelper.getString3("efast", Constants.EFAST_SETTING, this.context));
	}
	public void loadUrl(String urlFrom){
		// Each call sends a new request with the stored domain, and the answer arrives later
		// through RemoteUrlCallback.
		client.requestPreview(urlFrom, PreferenceHelper.getDomain(context), true, new RemoteUrlCallback(this));
	}
}
