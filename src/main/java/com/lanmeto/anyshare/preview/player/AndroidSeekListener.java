/*
 * Seeks the owner's player when the user lets go of the seek bar; the other two events are
 * ignored.
 */
package com.lanmeto.anyshare.preview.player;

import android.widget.SeekBar;

class AndroidSeekListener implements SeekBar.OnSeekBarChangeListener {

	AndroidPlayer owner;
	AndroidSeekListener(AndroidPlayer context) {
		owner = context;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(owner.mediaPlayer!=null){
			int duration = owner.mediaPlayer.getDuration();
			int progress = seekBar.getProgress();
			// Maps bar progress to milliseconds: progress 50 of max 100 on a 200000 ms track gives
			// 50*200000/100 = 100000.
			int position = (int) (progress * duration / seekBar.getMax());
			owner.mediaPlayer.seekTo(position);
			owner.controlView.updateSeekProgress(duration, progress);
		}
	}

}
