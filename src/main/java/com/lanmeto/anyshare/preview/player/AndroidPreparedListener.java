/*
 * When asynchronous preparation finishes, starts playback, starts the owner's progress timer and
 * then notifies the callback.
 */
package com.lanmeto.anyshare.preview.player;

import android.media.MediaPlayer;

class AndroidPreparedListener implements MediaPlayer.OnPreparedListener {

	AndroidPlayer owner;
	AndroidPreparedListener(AndroidPlayer context) {
		owner = context;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		owner.startProgressTimer();
		if(owner.callback!=null)
		{
			owner.callback.onPrepared();
		}
	}
}
