/*
 * Scales the player's position onto the seek bar's range on the handler's thread.
 */
package com.lanmeto.anyshare.preview.player;

import android.os.Handler;
import android.os.Message;

class VideoProgressHandler extends Handler {

	VideoPlayerManager owner;
	VideoProgressHandler(VideoPlayerManager context) {
		owner = context;
	}

	@Override
	public void handleMessage(Message msgg) {
		switch (msgg.what) {
		case 0:
			if(owner.player!=null){
				int currentPosition = (int) owner.player.getCurrentPosition();
				int duration = (int) owner.player.getDuration();
				// A zero or unknown duration leaves the bar unchanged and avoids dividing by zero.
				if (duration > 0) {
					// 数字类型强制转换时候，一定要注意将其他操作数转为同一类型之后乘除，不然可能会丢失数据精度
					long pos = (long) owner.seekBar.getMax() * currentPosition / duration;
					owner.seekBar.setProgress((int) pos);
				}
			}
			break;
		}
	}
}
