/*
 * A playback control bar that inflates its layout into itself and shows the current time, a seek
 * bar and the total duration. updateProgress maps a playback position onto the seek bar's scale,
 * and updateSeekProgress does the reverse for a bar position. Both print times through formatTime
 * as mm:ss.
 */
package com.lanmeto.anyshare.appwidght;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.eshare.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PlayerControlView extends LinearLayout {

    private TextView currentPositionText;
    private TextView durationText;
    private SeekBar seekBar;
    private SimpleDateFormat timeFormat;

    public PlayerControlView(Context context) {
        super(context);
        initView();
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.custom_playercontrol_view, this);
        this.currentPositionText = (TextView) view.findViewById(R.id.tv_currentPosition);
        this.seekBar = (SeekBar) view.findViewById(R.id.sb_seekbar);
        this.durationText = (TextView) view.findViewById(R.id.tv_duration);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        if (l != null) {
            this.seekBar.setOnSeekBarChangeListener(l);
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        // Values of zero or less are ignored, so the secondary progress cannot be reset to zero
        // through this method.
        if (secondaryProgress > 0) {
            this.seekBar.setSecondaryProgress(secondaryProgress);
        }
    }

    /**
     * 更新进度条
     */
    public void updateProgress(int progress, int total) {
        if (progress > 0) {
            this.currentPositionText.setText(formatTime(progress));
        } else {
            this.currentPositionText.setText("00:00");
        }

        // Scales milliseconds to the bar's range. For example, progress 30000 of total 120000 with
        // max 100 gives 30000*100/120000 = 25. A total of zero or less sets 0 and avoids dividing
        // by zero.
        int progressBarValue = total > 0 ? (progress * this.seekBar.getMax()) / total : 0;
        this.seekBar.setProgress(progressBarValue);

        if (total > 0) {
            this.durationText.setText(formatTime(total));
        } else {
            this.durationText.setText("00:00");
        }
    }

    /**
     * 按进度条位置更新时间
     */
    public void updateSeekProgress(int total, int seekProgress) {
        if (total > 0) {
            // This is the inverse of the mapping in updateProgress: seekProgress 25 with max 100
            // and total 120000 shows 120000*25/100 = 30000 ms, i.e. 00:30.
            this.currentPositionText.setText(formatTime((total * seekProgress) / this.seekBar.getMax()));
            this.durationText.setText(formatTime(total));
        } else {
            this.currentPositionText.setText("00:00");
            this.durationText.setText("00:00");
        }
    }

    /**
     * 判断 SeekBar 是否被按下
     */
    @Override
    public boolean isPressed() {
        // Reports the seek bar's pressed state instead of this layout's, so callers learn whether
        // the user is touching the bar.
        return this.seekBar.isPressed();
    }

    /**
     * 格式化时间
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(int timeMs) {
        // The formatter is created once, lazily. UTC keeps any zone offset out, so a Date built
        // from a duration prints as that elapsed time; for example, 95000 ms gives 01:35.
        if (this.timeFormat == null) {
            this.timeFormat = new SimpleDateFormat("mm:ss");
            this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return this.timeFormat.format(new Date(timeMs));
    }

}
