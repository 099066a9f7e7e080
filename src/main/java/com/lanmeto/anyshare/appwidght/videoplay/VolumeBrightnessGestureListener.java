/*
 * Turns scroll gestures on the video screen into brightness, volume or seek changes. onScroll
 * sorts each event by how vertical it is and by which half of the screen the touch began in: a
 * vertical scroll on the right changes window brightness, a vertical scroll on the left changes
 * the music-stream volume, and anything else moves a seek target. The static currentMode holds a
 * gesture in its first mode until GestureTouchListener resets it on lift. The seek target is
 * passed to the SeekListener on every seek event, but the actual seek is done on lift.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.preview.player.VideoPlayerManager;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.DateUtil;
import com.lanmeto.libcommon.util.ScreenUtil;

/**
 * Handling Touch Events
 */
public class VolumeBrightnessGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * The position the seek gesture aims at. It is snapshotted from the player on the first seek
     * event, moved in steps of 1000, and reset to 0 from outside after the seek is applied.
     */
    private int seekTargetPosition;
    /**
     * Set to 3 while a seek gesture is active, which stops seekByScroll from snapshotting the
     * player position again mid-gesture.
     */
    private int seekState;
    private int seekAccumulator;
    private float pixelsPerSeekStep;
    private WindowManager.LayoutParams windowParams;
    private static int seekStepDivisor = 300;// number of seek steps across the screen width, set from the video duration
    private static int MODE_SEEK = 0, MODE_VOLUME = 1, MODE_BRIGHTNESS = 2;
    /**
     * Static and public so the touch listener can reset it to -1, meaning no mode chosen, when the
     * finger lifts.
     */
    public static int currentMode = -1;
    private int maxVolume;
    private float brightnessSensitivityX = 2, brightnessSensitivityY = 2;
    private float volumeSensitivityX = 2, volumeSensitivityY = 2;
    /**
     * Added to the float currentVolume on each qualifying event; only the integer part is applied,
     * so three or four events move the volume one level.
     */
    private float volumeStep = 0.3f;
    private float brightnessStep = 2;
    private float currentVolume = -1;
    private Context context;
    private AudioManager audioManager;
    private VideoPlayerManager videoHolder;
    private View controlView;
    private ImageView iconView;
    private TextView infoText;
    // 引入震动服务对象
    private Vibrator vibrator;
    String currentTimeText = "00:00";
    String durationText = null;

    public SeekListener seekListener;

    /**
     * context must be an Activity, because its window attributes are read here and rewritten when
     * brightness changes. When the player already reports a positive duration, the static divisor
     * becomes duration/10000, but never less than 1. Otherwise the value left by an earlier
     * instance, or 300, stays.
     */
    public VolumeBrightnessGestureListener(Context context,
                                           VideoPlayerManager videoHolder,
                                           AudioManager audioManager,
                                           View controlView,
                                           ImageView iconView,
                                           TextView infoText) {
        this.context = context;
        this.windowParams = ((Activity) this.context).getWindow().getAttributes();
        this.controlView = controlView;
        this.iconView = iconView;
        this.infoText = infoText;
        this.videoHolder = videoHolder;
        this.audioManager = audioManager;
        if (this.videoHolder.player != null) {
            int duration = (int) this.videoHolder.player.getDuration();
            if (duration > 0) {
                seekStepDivisor = Math.max(1, duration / 10000);
            }
        }
        initSensitivity();
    }

    private void initSensitivity() {
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The screen width is split into seekStepDivisor steps and truncated to whole pixels: a
        // 1080-pixel screen and a duration of 600000 give a divisor of 60 and 18 pixels per step.
        pixelsPerSeekStep = (int) ((float) ScreenUtil.getScreenSize(context)[0] / seekStepDivisor);
        // Brightness thresholds are 60% of the screen width divided by 102, about 6.35 pixels at
        // 1080. Volume thresholds spread the same 648 pixels over the volume levels, 43.2 pixels
        // when the maximum is 15.
        brightnessSensitivityX = (float) ((float) (ScreenUtil.getScreenSize(context)[0] * 0.6) / 102.0);
        brightnessSensitivityY = (float) ((ScreenUtil.getScreenSize(context)[0] * 0.6 / 102));
        volumeSensitivityX = (float) (ScreenUtil.getScreenSize(context)[0] * 0.6) / maxVolume;
        volumeSensitivityY = (float) (ScreenUtil.getScreenSize(context)[0] * 0.6) / maxVolume;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
        float start_x;
        if (e1 != null && e2 != null) {
            start_x = e1.getX();
            double angle = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));//滑动距离
            int screenWidth = ScreenUtil.getScreenSize(context)[0];

            // The ratio is the vertical share of this event's scroll distance. A steep scroll
            // enters the volume/brightness branch unless the gesture is already seeking.
            if (Math.abs(y / angle) > 0.6544984694978736 && currentMode != MODE_SEEK) {//上下滑动调节音量和亮度
                // e1 is the down event, so the chosen half stays fixed for the whole gesture; a
                // start exactly on the midline picks neither side.
                if (start_x > screenWidth / 2 && currentMode != MODE_VOLUME) {//亮度
                    if (controlView.getVisibility() == View.GONE) {
                        controlView.setVisibility(View.VISIBLE);
                    }
                    if (currentMode != MODE_BRIGHTNESS) {
                        iconView.setImageResource(R.drawable.video_light_big);
                    }

                    // A step is taken when the total travel since touch-down exceeds the X
                    // threshold or when this event alone moved more than the Y threshold.
                    if (y > 0 && ((e1.getY() - e2.getY() > brightnessSensitivityX) || (Math.abs(y) > brightnessSensitivityY))) {//往上滑动
                        adjustBrightness(brightnessStep);
                    } else if (y < 0 && ((e2.getY() - e1.getY() > brightnessSensitivityX) || (Math.abs(y) > brightnessSensitivityY))) {//往下滑动
                        adjustBrightness(-brightnessStep);
                    }
                    infoText.setText((int) (windowParams.screenBrightness * 100) + "%");
                    currentMode = MODE_BRIGHTNESS;

                } else if (start_x < screenWidth / 2 && currentMode != MODE_BRIGHTNESS) {//音量
                    if (controlView.getVisibility() == View.GONE) {
                        controlView.setVisibility(View.VISIBLE);
                    }
                    if (currentMode != MODE_VOLUME) {
                        iconView.setImageResource(R.drawable.voice_big);
                    }

                    if (currentVolume == -1 || currentMode != MODE_VOLUME) {
                        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    if (y > 0 && ((e1.getY() - e2.getY() > volumeSensitivityX) || (Math.abs(y) > volumeSensitivityY))) {//往上滑动
                        adjustVolume(volumeStep);
                    } else if (y < 0 && ((e2.getY() - e1.getY() > volumeSensitivityX) || (Math.abs(y) > volumeSensitivityY))) {//往下滑动
                        adjustVolume(-volumeStep);
                    }
                    infoText.setText((int) ((currentVolume * 100) / maxVolume) + " %");
                    currentMode = MODE_VOLUME;
                }
            } else {
                // A gesture already held in brightness or volume mode ignores sideways scrolls
                // rather than switching to seek.
                if (currentMode != MODE_BRIGHTNESS && currentMode != MODE_VOLUME) {
                    if (controlView.getVisibility() == View.GONE) {
                        controlView.setVisibility(View.VISIBLE);
                    }
                    // Scroll distance is the previous x minus the new x, so a positive value means
                    // the finger moved left, which seekByScroll turns into moving backwards.
                    if (x > 0) {
                        iconView.setImageResource(R.drawable.video_left);
                    } else {
                        iconView.setImageResource(R.drawable.video_right);
                    }
                    seekByScroll(x, angle);
                    currentMode = MODE_SEEK;
                }
            }
        }

        return false;
    }

    /**
     * A negative screenBrightness means the window follows the system setting, so that setting
     * (0..255, with 255 assumed when it is unset) is first scaled into 0..1. The result is clamped
     * to 0.2..1. Each event that ends below 0.2 triggers a one-shot vibration, because repeat
     * index -1 means no repeat.
     */
    public void adjustBrightness(float percent) {
        if (windowParams.screenBrightness < 0) {
            windowParams.screenBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        windowParams.screenBrightness += percent / 255;
        if (windowParams.screenBrightness > 1) {
            windowParams.screenBrightness = 1f;
        } else if (windowParams.screenBrightness < 0.2) {
            windowParams.screenBrightness = 0.2f;
            vibrator = (Vibrator) ((Activity) context).getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {
                    10, 200
            }; // OFF/ON/OFF/ON…
            vibrator.vibrate(pattern, -1);
        }
        ((Activity) context).getWindow().setAttributes(windowParams);

    }

    /**
     * Clamped to 0..maxVolume. The stream is set to the integer part with no flags, so no system
     * volume UI is shown.
     */
    public void adjustVolume(float percent) {
        currentVolume += percent;

        if (currentVolume > maxVolume) {
            currentVolume = maxVolume;
        } else if (currentVolume < 0) {
            currentVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolume, 0);
    }

    /**
     * Example with 18 pixels per step: scrolls of 10 and 30 pixels add up to 40, and 40/18
     * truncates to 2, so the target drops by 2000 and the 4 leftover pixels are discarded by the
     * reset. The target is clamped to 0..duration, and the listener is told on every call, so
     * setSeekListener must run before the first horizontal scroll.
     */
    private void seekByScroll(float distance, double angle) {
        if (seekTargetPosition == 0 && seekState != 3) {//seekState==3 表示滚动时的生效状态
            seekTargetPosition = (int) videoHolder.player.getCurrentPosition();
        }

        seekState = 3;
        seekAccumulator = (int) (seekAccumulator + distance);
        if (Math.abs(seekAccumulator) >= pixelsPerSeekStep) {
            int direction = (int) (seekAccumulator / pixelsPerSeekStep);
            seekTargetPosition -= direction * 1000;
            if (seekTargetPosition > videoHolder.player.getDuration()) {
                seekTargetPosition = (int) videoHolder.player.getDuration();
            }
            if (seekTargetPosition < 0) {
                seekTargetPosition = 0;
            }
            seekAccumulator = 0;
        }
        currentTimeText = DateUtil.formatDuration(seekTargetPosition);
        if (durationText == null) {
            durationText = DateUtil.formatDuration((int) videoHolder.player.getDuration());
        }
        infoText.setText(String.format("%s / %s", durationText, currentTimeText));
        seekListener.onSeek(seekTargetPosition);
    }

    public void setSeekTarget(int target) {

        this.seekTargetPosition = target;
    }

    public void setSeekState(int state) {
        this.seekState = state;
    }


    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }


    public interface SeekListener {
        void onSeek(int seekTarget);

    }

}
