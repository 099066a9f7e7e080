/*
 * Plays a video full screen. initViews picks the source. An upload with a local originalPath goes
 * through PlayInfoRunnable after one second. An item already downloaded is saved to history and
 * played from its download path via PlayUrlRunnable after one second. Any other item gets a
 * play-info request at sd quality with TranscodeCallback, while startPlay sends play requests
 * answered by ResolutionCallback. startPlayback prefers the high URL over the low one and closes
 * the screen when neither exists; an orientation listener runs from view creation until onDestroy.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;

import com.lanmeto.anyshare.appwidght.videoplay.CustomVideoView;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.preview.model.PlayInfo;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.client.FileClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

public class VideoPlayActivity extends BaseActivity {

    CustomVideoView videoView;

    ANObjectItem currentFile;
    CacheUtil cacheUtil;
    CommonHistoryDBHelper historyDbHelper;
    //视频播放本地原路径
    String originalPath;

    //播放状态
    public boolean isFullScreen = false;//默认非全屏播放
    boolean isPaused = false;

    /**
     * Sent with the play-info request; nothing in this class changes it from sd.
     */
    private String quality = "sd";
    //重播次数
    private int playCount = 0;
    //高低清URL
    String highUrl = null;
    /**
     * lowUrl and highUrl are read by startPlayback; either may be null.
     */
    String lowUrl = null;
    //转码标记
    boolean isPrepared = false;
    //seek标记
    boolean isSeeking = false;
    private OrientationEventListener orientationListener;

    //是否自动播放
    boolean isAutoPlay = true;
    //是否可见
    boolean isVisible = true;

    private String fromSource;
    private FileClient downloader;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_videoplay, null);
        useStatusBarTint = false;
        videoView = (CustomVideoView) view.findViewById(R.id.custom_videoView);
        //设置playerView 为全屏播放
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.
                view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The orientation listener starts as soon as the view exists and is disabled only in
        // onDestroy.
        enableOrientationListener();
        videoView.setFullScreenClickListener(new FullscreenToggleListener(this));
        videoView.setBackPressListner(new VideoBackListener(this));
        return view;
    }

    @Override
    public void initViews() {
        //初始化历史记录DB
        historyDbHelper = new CommonHistoryDBHelper(context);
        cacheUtil = new CacheUtil(context);
        //获取数据
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            currentFile = (ANObjectItem) bundle.getSerializable("file");
            fromSource = bundle.getString("from");
            originalPath = bundle.getString("originalPath");
            videoView.setTitle(currentFile.display);
            // Only this upload case skips creating the FileClient, so downloader stays null here,
            // and downloadVideo and startPlay rely on it.
            if (!TextUtils.isEmpty(fromSource) && "upload".equals(fromSource) && !TextUtils.isEmpty(originalPath)) {
                new Handler().postDelayed(new PlayInfoRunnable(this), 1000);
            } else {
                //初始化播放器
                downloader = new FileClient(
                        context,
                        PreferenceHelper.getUserId(context),
                        PreferenceHelper.getTokenId(context),
                        PreferenceHelper.getDomain(context),
                        PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, context));
                ANObjectItem itemDown = DownloadClient.getInstance().getDownloadedItem(currentFile);
                if (itemDown != null) {
                    if (currentFile != null) {
                        historyDbHelper.saveItem(currentFile);
                    }
                    if (cacheUtil == null) {
                        cacheUtil = new CacheUtil(context);
                    }
                    String path = cacheUtil.getDownloadPath(itemDown);
                    new Handler().postDelayed(new PlayUrlRunnable(this, path), 1000);
                } else {
                    downloadVideo(currentFile.docid);
                }
            }
        }
    }


    private void downloadVideo(String docid) {
        // Offline, nothing is requested and no message is shown, so the screen stays without a
        // video.
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        downloader.requestPlayInfo(docid, null, quality, new TranscodeCallback(this));
    }

    final void startPlay(String docId, String url, String quality, int index) {
        // ResolutionCallback is given the quality and url so it can act on the reply to this play
        // request.
        downloader.requestPlay(docId, url, new ResolutionCallback(this, quality, url));

    }

    final void startPlayback() {
        // The replay counter is reset each time playback starts.
        playCount = 0;
        PlayInfo plf = new PlayInfo();
        plf.highQualityUrl = highUrl;
        plf.lowQualityUrl = lowUrl;
        // Starts at 1 and drops to 0 only when only a low URL exists; the comment in that branch
        // marks 0 as low definition.
        plf.quality = 1;
        videoView.setInfo(plf);//初始化高低清url,无上次播放观看记录

        // Offline, a toast is shown and nothing plays, but the screen stays open, unlike the
        // no-URL case, which finishes.
        if (!SystemUtil.isNetworkAvailable(context)) { //网络异常返回,断开
            ToastUtil.show(context, ResourceUtil.getString(R.string.network_connect_failure,context), 0);
        } else if (highUrl == null && lowUrl == null) {//无url,给出错误提示
            ToastUtil.show(context,R.string.video_play_uri_not_found);
            finish();
        } else if (highUrl == null) {//只有低清
            // The quality switch is disabled because there is only the low URL to play.
            videoView.setVideoQingxiduBtnState(false);
            videoView.playUrl(lowUrl, 0);
            plf.quality = 0;//标示低清
        } else {
            videoView.setVideoQingxiduBtnState(true);
            videoView.playUrl(highUrl, 0);
        }
    }

    private final void enableOrientationListener() {

        orientationListener = new OrientationListener(this, this);
        orientationListener.enable();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (videoView != null) {
            videoView.pausePlayback();
        }
        finish();
        slideToPrevious();
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.pausePlayback();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (videoView.wasPaused) {
            videoView.markFinished();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        currentFile = null;
        cacheUtil = null;
        // Disabled before the video stops so the listener no longer gets orientation events after
        // the screen is gone.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        videoView.stop();
        super.onDestroy();
    }
}
