/*
 * Passes Vitamio player errors to the owner's callback as the what code.
 */
package com.lanmeto.anyshare.preview.player;

import io.vov.vitamio.MediaPlayer;

class VitamioErrorListener implements MediaPlayer.OnErrorListener {

	VitamioPlayer owner;
	VitamioErrorListener(VitamioPlayer context) {
		owner = context;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(owner.callback!=null)
		{
			owner.callback.onError(what);
			
		}
		// Returning true reports the error as handled.
		return true;
	}
}
