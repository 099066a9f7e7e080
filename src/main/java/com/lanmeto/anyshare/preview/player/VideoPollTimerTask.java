/*
 * Polling task: while the player is playing, it calls tickListener on the Timer thread and, unless
 * the seek bar is pressed, asks the handler for a progress update.
 */
package com.lanmeto.anyshare.preview.player;

import java.util.TimerTask;

class VideoPollTimerTask extends TimerTask{

	VideoPlayerManager owner;
	VideoPollTimerTask(VideoPlayerManager context) {
		owner = context;
	}

	@Override
	public void run() {
		if(owner.player!=null){
			if(owner.player.isPlaying()){
				owner.tickListener.onTick();
			}	
			if (owner.player.isPlaying() && !owner.seekBar.isPressed()) {
				owner.progressHandler.sendEmptyMessage(0);
			}
		}
	}
}
