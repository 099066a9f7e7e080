/*
 * Forwards Vitamio's buffering percentage, unscaled, to the owning VitamioPlayer's control view as
 * its secondary progress.
 */
package com.lanmeto.anyshare.preview.player;

import io.vov.vitamio.MediaPlayer;

class VitamioBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	VitamioPlayer owner;
	VitamioBufferingListener(VitamioPlayer context) {
		owner = context;

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		owner.controlView.setSecondaryProgress(percent);
	}
}
