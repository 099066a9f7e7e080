/*
 * When asynchronous preparation finishes, starts playback, starts the owner's progress timer and
 * then notifies the callback.
 */
package com.lanmeto.anyshare.preview.player;

import io.vov.vitamio.MediaPlayer;

class VitamioPreparedListener implements MediaPlayer.OnPreparedListener {

	VitamioPlayer owner;
	VitamioPreparedListener(VitamioPlayer context) {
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
