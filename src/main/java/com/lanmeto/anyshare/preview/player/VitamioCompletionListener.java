/*
 * At the end of playback, pushes the final duration to the control view and then tells the owner's
 * callback, if one is set.
 */
package com.lanmeto.anyshare.preview.player;

import io.vov.vitamio.MediaPlayer;

class VitamioCompletionListener implements MediaPlayer.OnCompletionListener {

	VitamioPlayer owner;
	VitamioCompletionListener(VitamioPlayer context) {
		owner = context;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mp!=null){
			int duration = (int) mp.getDuration();
			// 100 goes into the same slot that the seek listener fills with the bar's progress.
			owner.controlView.updateSeekProgress(duration, 100);
		}
		if(owner.callback!=null)
		{
			owner.callback.onCompletion();
		}
	}
}
