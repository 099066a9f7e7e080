/*
 * Forwards the player's buffering percentage, unscaled, to the owning AndroidPlayer's control view
 * as its secondary progress.
 */
package com.lanmeto.anyshare.preview.player;

import android.media.MediaPlayer;

class AndroidBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	AndroidPlayer owner;
	AndroidBufferingListener(AndroidPlayer context) {
		owner = context;

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		owner.controlView.setSecondaryProgress(percent);
	}
}
