/*
 * Passes Android MediaPlayer errors to the owner's callback as the what code.
 */
package com.lanmeto.anyshare.preview.player;

import android.media.MediaPlayer;

class AndroidErrorListener implements MediaPlayer.OnErrorListener {

	AndroidPlayer owner;
	AndroidErrorListener(AndroidPlayer context) {
		owner = context;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(owner.callback!=null)
		{
			owner.callback.onError(what);
			
		}
		// Returning true marks the error as handled, so Android does not also call the completion
		// listener.
		return true;
	}
}
