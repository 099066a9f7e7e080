/*
 * A video player view that inflates its own layout, creates a VideoPlayerManager bound to the
 * surface and seek bar, and routes clicks, seek-bar drags and player callbacks into one shared
 * PlayInfo. info.playState drives the play button: onClick restarts when the state is 103, the
 * value PlayerStateListener.onError2 stores, and otherwise toggles between pause and play, which
 * store 102 and 101. info.clarity picks the stream, 0 for highQualityUrl and 1 for lowQualityUrl,
 * and switching reopens the new URL at the current position. The title bar and control container
 * animate in and out through toggleControls, and surface gestures are wired only after the player
 * reports it is prepared.
 */
package com.lanmeto.anyshare.appwidght.videoplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.anyshare.appwidght.CustomTextView;
import com.lanmeto.anyshare.preview.model.PlayInfo;
import com.lanmeto.anyshare.preview.player.VideoPlayerManager;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;

public class CustomVideoView extends FrameLayout implements View.OnClickListener {
    private FrameLayout surfaceFrame;
    private ImageView backUpView;
    LinearLayout flingLayout;
    FrameLayout surfaceContainer;
    private LinearLayout backLayout;
    private ImageView fullScreenButton;
    private AudioManager audioManager;
    Context context = null;
    /**
     * Milliseconds before hideControlsTask runs after the controls are shown.
     */
    private int hideDelay = 5000;
    public VideoPlayerManager player;
    PlayInfo info = null;
    /**
     * Set by PlayerStateListener when the surface is destroyed, and cleared again by
     * setupGestures.
     */
    public boolean wasPaused = false;
    String title = null;
    /**
     * The URL last passed to playUrl. It is empty until then and decides whether a missing quality
     * URL triggers a toast.
     */
    private String videoUrl = "";
    String placeholderTime = "00:00";
    String durationText = null;
    GestureDetector gestureDetector;


    @SuppressLint("HandlerLeak")
    Handler handler = new ProgressHandler(this);

    private Runnable hideControlsTask = new PlayerRunnable(this);

    int lastState = -1;

    public CustomVideoView(Context context) {
        super(context);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        initAudioManager();
        info = new PlayInfo();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating with this view as root attaches the layout's children to this FrameLayout and
        // returns this view, so the lookups below search the inflated children.
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.video_custom, this);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        surfaceFrame = (FrameLayout)rootView.findViewById(R.id.surface_wai_frame);
        surfaceView = (VideoSurfaceView)rootView.findViewById(R.id.surfaceView);

        surfaceContainer = (FrameLayout)rootView.findViewById(R.id.surfaceRelLayout);

        titleBar = (RelativeLayout)rootView.findViewById(R.id.rl_title);
        titleText = (TextView)rootView.findViewById(R.id.tv_video_title);
        backLayout = (LinearLayout)rootView.findViewById(R.id.ll_back);

        progressBar = (SeekBar) rootView.findViewById(R.id.video_skb1);
        pauseButton = (ImageView)rootView.findViewById(R.id.puseBtn);
        fullScreenButton = (ImageView)rootView.findViewById(R.id.fullscreen);
        highQualityButton = (Button)rootView.findViewById(R.id.video_high_px);
        lowQualityButton = (Button)rootView.findViewById(R.id.video_low_px);

        backUpView = (ImageView)rootView.findViewById(R.id.video_back_up);
        flingLayout = (LinearLayout)rootView.findViewById(R.id.video_fling_line);
        timeText = (TextView)rootView.findViewById(R.id.video_time3);

        currentTimeText = (CustomTextView)rootView.findViewById(R.id.video_time_current);
        totalTimeText = (CustomTextView)rootView.findViewById(R.id.video_time_totol);

        playIcon = (ImageView)rootView.findViewById(R.id.img_video_play);
        loadingLayout = (LinearLayout)rootView.findViewById(R.id.ll_loading);

        // Loading stays visible until a seek completes or hideLoading is called.
        showLoading();

        // The manager plays into surfaceView and updates progressBar. Its state callbacks go to
        // PlayerStateListener and its ticks go to PlayerEventListener.
        player = new VideoPlayerManager(surfaceView, progressBar, context);
        pauseButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        surfaceContainer.setOnClickListener(this);
        highQualityButton.setOnClickListener(this);
        lowQualityButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(new SeekBarListener());
        player.setPlayerCallback(new PlayerStateListener(this));
        player.setTickListener(new PlayerEventListener(this));

    }

    private void initAudioManager() {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onClick(View v) {
        if (v == pauseButton || v == playIcon) {
            // 103 is the state onError2 stores, so after an error the button reopens the stream
            // instead of resuming.
            if (info.playState == 103) {
                restartPlayback();
            } else {
                togglePlayPause();
            }
        } else if (v == fullScreenButton) {
            if (fullScreenListener != null) fullScreenListener.onFullScreenClick();
        } else if (v == backLayout) {
            if (backPressListener != null) backPressListener.onBackPress();
        } else if (v == highQualityButton) {
            // Switching needs a high-quality URL, a different current clarity and a live player.
            // Clarity 0 is recorded before reopening, so a repeated tap does nothing.
            if (info.highQualityUrl != null && info.clarity != 0 && player != null && player.player != null) {
                showLoading();
                if (playIcon.getVisibility() == View.VISIBLE) {
                    playIcon.setVisibility(View.GONE);
                }
                info.clarity = 0;
                setVideoQingxiduBtnState(true);
                playUrl(info.highQualityUrl, (int)player.player.getCurrentPosition());
            } else if(info.highQualityUrl == null && videoUrl.endsWith(".m3u8")){
                ToastUtil.showToast(getContext(), R.string.video_clarity_not_exist);
            }
        } else if (v == lowQualityButton) {
            if (info.lowQualityUrl != null && info.clarity != 1 && player != null && player.player != null) {
                showLoading();
                if (playIcon.getVisibility() == View.VISIBLE) {
                    playIcon.setVisibility(View.GONE);
                }
                info.clarity = 1;
                setVideoQingxiduBtnState(false);
                playUrl(info.lowQualityUrl, (int)player.player.getCurrentPosition());
            } else if(info.lowQualityUrl == null && videoUrl.endsWith(".m3u8")){
                ToastUtil.showToast(getContext(), R.string.video_clarity_not_exist);
            }
        }
    }

    /**
     * Stores playState 100, then reopens the URL for the current clarity at the player's current
     * position. Nothing is reopened when the player is absent.
     */
    private void restartPlayback() {
        showLoading();
        playIcon.setVisibility(View.GONE);
        info.playState = 100;
        if (player != null && player.player != null) {
            playUrl(info.clarity == 0 ? info.highQualityUrl : info.lowQualityUrl, (int)player.player.getCurrentPosition());
        }
    }

    private void togglePlayPause() {
        // Pausing needs the player to be playing. Resuming needs it to be prepared and not
        // playing, so taps before preparation do nothing.
        if (player != null && player.player != null && player.player.isPlaying()) {
            pausePlayback();
        }
        else if (player != null && player.player != null && player.prepared && !player.player.isPlaying()) {
            resumePlayback();
        }
    }

    /**
     * 播放url
     * @param url
     * @param currentPosition
     */
    public void playUrl(String url, int currentPosition) {
        // videoUrl is updated before open so that the quality buttons check the new URL.
        videoUrl = url;
        player.open(url, currentPosition);
    }

    public void stop() {
        player.release();
    }

    public void pausePlayback() {
        player.pause();
        if (info != null) {
            info.playState = 102;
        }
        pauseButton.setImageResource(R.drawable.study_video_pause);
        playIcon.setVisibility(View.VISIBLE);
    }

    public void resumePlayback() {
        player.play();
        info.playState = 101;
        pauseButton.setImageResource(R.drawable.video_play);
        playIcon.setVisibility(View.GONE);
    }

    public void markFinished() {
        // Only sets the manager's resumePending flag.
        player.resumePending = true;
    }

    public void setFullScreenIcon(boolean isFullscreen) {
        fullScreenButton.setImageResource(isFullscreen ? R.drawable.study_video_no_fullscreen : R.drawable.study_video_fullscreen);
    }

    /**
     * 显示加载
     */
    public void showLoading() {
        this.loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载
     */
    public void hideLoading() {
        this.loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 显示/隐藏控制UI元素
     */
    final void toggleControls() {
        // The title bar's visibility decides the direction for both bars. When hiding, the
        // listeners set GONE only after the leave animations end, so the bars animate out while
        // still visible.
        if (this.titleBar.getVisibility() == View.VISIBLE) {
            this.titleBar.clearAnimation();
            Animation topAnimation = AnimationUtils.loadAnimation(this.context, R.anim.option_leave_from_top);
            topAnimation.setAnimationListener(new HideTopBarAnimationListener(this));
            this.titleBar.startAnimation(topAnimation);

            this.surfaceContainer.clearAnimation();
            Animation bottomAnimation = AnimationUtils.loadAnimation(this.context, R.anim.option_leave_from_bottom);
            bottomAnimation.setAnimationListener(new HideBottomBarAnimationListener(this));
            this.surfaceContainer.startAnimation(bottomAnimation);
        } else {
            this.titleBar.setVisibility(View.VISIBLE);
            this.titleBar.clearAnimation();
            Animation topAnimation = AnimationUtils.loadAnimation(this.context, R.anim.option_entry_from_top);
            this.titleBar.startAnimation(topAnimation);

            this.surfaceContainer.setVisibility(View.VISIBLE);
            this.surfaceContainer.clearAnimation();
            Animation bottomAnimation = AnimationUtils.loadAnimation(this.context, R.anim.option_entry_from_bottom);
            this.surfaceContainer.startAnimation(bottomAnimation);

            // Removing the pending task first keeps a single scheduled hide and restarts the 5000
            // ms delay on each show.
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, hideDelay);
        }
    }

    public void setTitle(String title) {
        // A null title is ignored and leaves the previous title in place.
        if (title != null) {
            titleText.setText(title);
            this.title = title;
        }
    }

    public void setVideoQingxiduBtnState(boolean isHigh) {
        // The two buttons are always selected opposite to each other.
        highQualityButton.setSelected(isHigh);
        lowQualityButton.setSelected(!isHigh);
    }

    /**
     * 设置手势监听器
     */
    final void setupGestures() {
        // Runs from onPrepared2 on each prepare. It resets wasPaused, sets the button to its
        // playing image, and replaces the gesture detector with one bound to the current player
        // and overlay views.
        wasPaused = false;
        pauseButton.setImageResource(R.drawable.video_play);
        playIcon.setVisibility(View.GONE);
        VolumeBrightnessGestureListener gestureListener = new VolumeBrightnessGestureListener(this.context,
                player, audioManager, flingLayout, backUpView, timeText);
        // Seek gestures report back through SeekCallbackAdapter, which holds this view.
        gestureListener.setSeekListener(new SeekCallbackAdapter(this));
        gestureDetector = new GestureDetector(this.context, gestureListener);
        surfaceFrame.setLongClickable(true);
        surfaceFrame.setOnTouchListener(new GestureTouchListener(this, gestureListener));
    }

    private TextView titleText;
    private LinearLayout loadingLayout;
    RelativeLayout titleBar;
    ImageView playIcon;
    CustomTextView currentTimeText;
    CustomTextView totalTimeText;
    private VideoSurfaceView surfaceView;
    SeekBar progressBar;
    ImageView pauseButton;
    private Button highQualityButton;
    private Button lowQualityButton;
    private TextView timeText;
    public PlayInfo getInfo() {
        return this.info;
    }

    /**
     * Replacing info also replaces the state and clarity that onClick and the player callbacks
     * read.
     */
    public void setInfo(PlayInfo info) {
        this.info = info;
    }

    public FullScreenClickListener fullScreenListener;
    public void setFullScreenClickListener(FullScreenClickListener listener) {
        this.fullScreenListener = listener;
    }

    public BackPressListener backPressListener;
    public void setBackPressListner(BackPressListener listner) {this.backPressListener = listner;}

    public VideoPlayerManager getPlayer() {
        return player;
    }

    public void setPlayer(VideoPlayerManager player) {
        this.player = player;
    }

    public SurfaceView getSv_play() {
        return surfaceView;
    }

    public void setSv_play(VideoSurfaceView sv_play) {
        this.surfaceView = sv_play;
    }

    public SeekBar getSkbProgress() {
        return progressBar;
    }

    public void setSkbProgress(SeekBar skbProgress) {
        this.progressBar = skbProgress;
    }

    class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}
    }

    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        int seekPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (player != null && player.player != null) {
                // Converts the bar position to milliseconds: progress 50 of max 100 on a 200000 ms
                // video gives 100000. The value is only stored here, not applied.
                this.seekPosition = (int) (progress * player.player.getDuration() / seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Loading shows for the whole drag, and onSeekComplete2 hides it once the seek lands.
            showLoading();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null && player.player != null) {
                // The seek happens once, on release, using the last position computed while
                // dragging.
                player.player.seekTo(this.seekPosition);
            }
        }
    }



    public interface FullScreenClickListener {
        void onFullScreenClick();
    }

    public interface BackPressListener {
        void onBackPress();
    }
}
