/*
 * Handler that, on message code 10000, writes the player's current position and total duration
 * into the video view's time labels. Other codes are ignored, and so is a 10000 message that
 * arrives while no player exists.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.os.Handler;
import android.os.Message;

import com.lanmeto.libcommon.util.DateUtil;

class ProgressHandler extends Handler {

    final CustomVideoView videoView;

    ProgressHandler(CustomVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Refreshes the played time and the total time
            case 10000: {
                if (videoView.player != null && videoView.player.player != null) {
                    videoView.placeholderTime = DateUtil.formatDuration((int) videoView.player.player.getCurrentPosition());

                    // The duration is formatted once and cached on the view, so later messages
                    // reuse it.
                    if (videoView.durationText == null) {
                        videoView.durationText = DateUtil.formatDuration((int) videoView.player.player.getDuration());
                    }
                    videoView.currentTimeText.setText(videoView.placeholderTime);
                    // The first slot gets an empty string, so the label reads " / " followed by
                    // the cached duration.
                    videoView.totalTimeText.setText(String.format("%s / %s", "", videoView.durationText));
                }
            }
            break;
            default:
                break;
        }
    }
}
