/*
 * Runs on the Timer thread once a second, reads duration and position, and hands them in a Bundle
 * to the owner's handler so that the view is only touched on the handler's thread.
 */
package com.lanmeto.anyshare.preview.player;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class VitamioProgressTask extends TimerTask {

	VitamioPlayer owner;
	VitamioProgressTask(VitamioPlayer context) {
		owner = context;
	}

	@Override
	public void run() {
		if(owner.mediaPlayer!=null){
			// Vitamio returns long values, which are narrowed to int for the Bundle.
			int duration = (int) owner.mediaPlayer.getDuration();
			int currentPosition = (int) owner.mediaPlayer.getCurrentPosition();
			// Nothing is posted while paused or while the control view is pressed, so a drag is
			// not overwritten.
			if (owner.mediaPlayer.isPlaying() && !owner.controlView.isPressed()) {
				Message msgg = owner.progressHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("duration", duration);
				b.putInt("currentPosition", currentPosition);
				msgg.setData(b);
				owner.progressHandler.sendMessage(msgg);
			}
		}
	}
}
