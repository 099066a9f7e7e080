/*
 * Plays one audio file passed in the intent extras and animates a record image, a pointer and the
 * play button. initViews chooses the source: the local original path when the screen was opened
 * from an upload, the cached copy when DownloadClient reports the file as downloaded, and
 * otherwise a VitamioPlayer whose source comes from a FileClient.requestPlayInfo call. Player
 * events go to an AudioPlayListener and connectivity broadcasts go to a NetworkChangeReceiver,
 * both built with this activity. The play button keeps its on/off state as a Boolean view tag.
 * updateAnimation and pulseControl drive the record spin, the pointer swing and the button pulse,
 * and onDestroy releases the players and cancels all four animations.
 */
package com.lanmeto.anyshare.preview.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.appwidght.PlayerControlView;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.preview.player.AndroidPlayer;
import com.lanmeto.anyshare.preview.player.PlayerCallback;
import com.lanmeto.anyshare.preview.player.VitamioPlayer;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.client.FileClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AudioPlayActivity extends BaseActivity {
    @ViewInject(value = R.id.iv_backgrounp)
    private ImageView backgroundView;
    @ViewInject(value = R.id.tv_title)
    private TextView titleView;
    @ViewInject(value = R.id.iv_record)
    private ImageView recordView;
    @ViewInject(value = R.id.iv_pointer)
    private ImageView pointerView;
    @ViewInject(value = R.id.iv_play_control)
    private ImageView playControlView;
    @ViewInject(value = R.id.pcl_progressbar)
    private PlayerControlView progressBar;

    /**
     * rotateForwardAnim swings the pointer out and rotateBackAnim returns it; recordRotator spins
     * the record and scaleAnimator pulses the play button.
     */
    private RotateAnimation rotateForwardAnim, rotateBackAnim;
    private ObjectAnimator recordRotator;
    private AnimatorSet scaleAnimator;

    /**
     * True while the pointer rests at its forward angle; updateAnimation reads it so that each
     * swing runs only when the pointer is on the other side.
     */
    private Boolean isRotating = false;

    CacheUtil cacheUtil;
    FileClient client;
    AndroidPlayer audioPlayer;
    VitamioPlayer onlinePlayer;
    CommonHistoryDBHelper historyDBHelper;

    /**
     * True only when the file is played online through onlinePlayer; the downloaded-copy branch
     * sets it to false.
     */
    Boolean isRemote = false;

    ANObjectItem item;
    private String from;
    private String originalPath;
    String filePath;
    private PlayerCallback playerListener = new AudioPlayListener(this);
    private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

    @OnClick({R.id.ll_back, R.id.iv_play_control})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_back: //返回键
                onBackPressed();
                break;
            case R.id.iv_play_control: //播放控制键
                // The tag is the Boolean written by setPlayState, which initViews calls before any
                // click can happen. The state is inverted and passed on for the pulse animation's
                // listener to apply.
                boolean isPlaying = (Boolean) v.getTag();
                pulseControl(!isPlaying);
                break;
        }
    }

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_audioplay, null);

        return view;
    }

    @Override
    public void initViews() {
        // Injection must come first, because initAnimations and setPlayState below use the
        // injected views.
        ViewUtils.inject(this);

        historyDBHelper = new CommonHistoryDBHelper(context);
        cacheUtil = new CacheUtil(context);

        initAnimations();
        registerNetworkReceiver();
        setPlayState(false);

        Glide.with(this).load(Integer.valueOf(R.drawable.music_bg_colour)).into(backgroundView);

        //获取需要查看的文件
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Expects the extras "file" (an ANObjectItem), "from" and "originalPath"; the title
            // shows the item's display name.
            item = (ANObjectItem) bundle.getSerializable("file");
            from = bundle.getString("from");
            originalPath = bundle.getString("originalPath");
            titleView.setText(item.display);

            client = new FileClient(context, PreferenceHelper.getUserId(context),
                    PreferenceHelper.getTokenId(context),
                    PreferenceHelper.getDomain(context),
                    PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, context));


            // 判断是否是上传文件过来的
            if (!TextUtils.isEmpty(from) && "upload".equals(from)
                    && !TextUtils.isEmpty(originalPath)) {

                // Opened from an upload with an original path: that path is played directly and no
                // history is written.
                audioPlayer = new AndroidPlayer(progressBar, context);
                audioPlayer.prepare(originalPath);
                audioPlayer.setCallback(playerListener);
            } else {
                // A downloaded copy is played from its cache path, and the item is saved to the
                // common history; only this branch writes history.
                ANObjectItem doenloadedItem = DownloadClient.getInstance().getDownloadedItem(item);
                if (doenloadedItem != null) {
                    audioPlayer = new AndroidPlayer(progressBar, context);
                    if (item != null)
                        historyDBHelper.saveItem(item);

                    isRemote = false;
                    if (cacheUtil == null)
                        cacheUtil = new CacheUtil(context);
                    String localPath = cacheUtil.getLocalPath(doenloadedItem);
                    audioPlayer.prepare(localPath);
                    audioPlayer.setCallback(playerListener);
                } else {
                    // No local copy: the source comes from a requestPlayInfo call, which
                    // downloadFile makes only when the device is connected.
                    onlinePlayer = new VitamioPlayer(progressBar, context);
                    isRemote = true;
                    downloadFile(item.docid);
                    onlinePlayer.setCallback(playerListener);
                }
            }


        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Either player may be null, depending on the branch initViews took, so each one is
        // checked before it is paused.
        if(onlinePlayer!=null){
            onlinePlayer.pause();
        }
        if(audioPlayer!=null){
            audioPlayer.pause();
        }

        this.finish();
        slideToPrevious();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call made in initViews.
        unregisterNetworkReceiver();
        item = null;
        cacheUtil = null;
        // Each player is paused before release, and every animator is cancelled and dropped so
        // none keeps running on this activity's views.
        if(onlinePlayer!=null){
            onlinePlayer.pause();
            onlinePlayer.release();
        }
        if(audioPlayer!=null){
            audioPlayer.pause();
            audioPlayer.release();
        }
        if (rotateBackAnim != null) {
            rotateBackAnim.cancel();
            rotateBackAnim = null;
        }
        if (rotateForwardAnim != null) {
            rotateForwardAnim.cancel();
            rotateForwardAnim = null;
        }

        if (recordRotator != null) {
            recordRotator.cancel();
            recordRotator = null;
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        super.onDestroy();
    }

    private void downloadFile(String docid) {
        // Without a connection nothing is requested.
        if (NetworkUtil.isConnected(context)) {
            client.requestPlayInfo(docid, null, null,
                    new AudioTranscodeCallback(this));
        }
    }

    private void initAnimations() {

        // The pivot is the pointer's horizontal centre and top edge, so it swings 30 degrees about
        // its top; fillAfter keeps the end angle after the 500 ms run.
        rotateForwardAnim = new RotateAnimation(0, 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
        rotateForwardAnim.setDuration(500);
        rotateForwardAnim.setInterpolator(new LinearInterpolator());
        rotateForwardAnim.setFillAfter(true);

        rotateBackAnim = new RotateAnimation(30, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
        rotateBackAnim.setDuration(500);
        rotateBackAnim.setInterpolator(new LinearInterpolator());
        rotateBackAnim.setFillAfter(true);

        // One full turn every 9 seconds; a repeat count of -1 is ValueAnimator.INFINITE, and
        // RESTART begins each turn again from 0.
        recordRotator = ObjectAnimator.ofFloat(recordView, "rotation", new float[]{0f, 360f});
        recordRotator.setDuration(9000);
        recordRotator.setRepeatCount(-1);
        recordRotator.setInterpolator(new LinearInterpolator());
        recordRotator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * 设置播放控制键的状态和图标
     */
    public void setPlayState(boolean on) {
        // onClickView reads this tag back; true shows the stop icon, false the start icon.
        playControlView.setTag(on);
        if (on)
            playControlView.setImageResource(R.drawable.music_stop);
        else
            playControlView.setImageResource(R.drawable.music_start);

    }

    @SuppressLint("NewApi")
    final void updateAnimation(boolean animDone, boolean isPause) {
        if (isPause) {
            if (recordRotator != null) {
                // Animator.pause and resume exist only from API 19, which the NewApi suppression
                // covers. Older versions cancel instead, so the spin starts again from 0 when
                // playback resumes.
                if (Build.VERSION.SDK_INT >= 19) {
                    recordRotator.pause();
                } else {
                    recordRotator.cancel();
                }
            }

            if (isRotating) {
                pointerView.clearAnimation();
                pointerView.startAnimation(rotateBackAnim);
            }
        } else {
            if (animDone) {
                recordRotator.start();
            } else {
                if (Build.VERSION.SDK_INT >= 19) {
                    recordRotator.resume();
                } else {
                    recordRotator.start();
                }
            }

            if (!isRotating) {
                pointerView.clearAnimation();
                pointerView.startAnimation(rotateForwardAnim);
            }
        }

        // Updated last, after both pointer checks above have read the old value.
        isRotating = !isPause;
    }

    /**
     * @Description: 控制播放动画
     */
    public void pulseControl(boolean isPlaying) {
        // The keyframes dip to 90 percent and swell to 110 percent before returning to full size,
        // over 500 ms on both axes.
        float[] scales = new float[]{1.0f, 0.9f, 1f, 1.1f, 1f};
        // Built once and reused on later clicks.
        if (scaleAnimator == null) {
            scaleAnimator = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(playControlView,
                    "scaleX", scales);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(playControlView,
                    "scaleY", scales);


            scaleAnimator.playTogether(scaleX, scaleY);
            scaleAnimator.setDuration(500);
        }

        scaleAnimator.start();
        // Old listeners are dropped so that only the listener carrying this click's isPlaying
        // value stays attached.
        scaleAnimator.removeAllListeners();
        scaleAnimator.addListener(new AudioAnimationListener(this, isPlaying));
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        AudioPlayActivity.this.registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            AudioPlayActivity.this.unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
