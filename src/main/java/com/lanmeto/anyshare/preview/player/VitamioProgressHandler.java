/*
 * Takes position messages from VitamioProgressTask and passes them to the control view on the
 * handler's thread.
 */
package com.lanmeto.anyshare.preview.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class VitamioProgressHandler extends Handler {

	VitamioPlayer owner;
	VitamioProgressHandler(VitamioPlayer context) {
		owner = context;
	}

	@Override
	public void handleMessage(Message msgg) {
		Bundle b = msgg.getData();
		int duration = b.getInt("duration");
		int currentPosition = b.getInt("currentPosition");
		// Ticks without a positive duration are dropped.
		if (duration > 0) {
			owner.controlView.updateProgress(currentPosition, duration);
		}
	}
}
