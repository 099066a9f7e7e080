/*
 * Plays a URL through an Android MediaPlayer and shows its state on a PlayerControlView. prepare
 * resets the player, sets the source and prepares it asynchronously, then attaches listener
 * objects that report buffering, completion and errors through controlView and callback. The
 * prepared listener starts playback and the one-second progress timer, whose task samples the
 * position and posts it to progressHandler. After release the player is null, so every other call
 * does nothing.
 */
package com.lanmeto.anyshare.preview.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.lanmeto.anyshare.appwidght.PlayerControlView;

import java.util.Timer;

@SuppressLint("HandlerLeak")
public class AndroidPlayer {
	MediaPlayer mediaPlayer;
	/**
	 * The handler is created during construction, so it binds to the Looper of the constructing
	 * thread, and that thread must have one.
	 */
	Handler progressHandler = new AndroidProgressHandler(this);
	PlayerControlView controlView;
	PlayerCallback callback;
	public void setCallback(PlayerCallback callback){
		this.callback = callback;
	}
	public AndroidPlayer(PlayerControlView controlView,Context context){
		this.controlView = controlView;
		initPlayer(context);
	}
	private void initPlayer(Context context){
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		controlView.setOnSeekBarChangeListener(new AndroidSeekListener(this));
	}
	public void prepare(String url){
		try {
			// A null or empty URL is ignored.
			if (mediaPlayer != null && !TextUtils.isEmpty(url)) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnBufferingUpdateListener(new AndroidBufferingListener(this));
				mediaPlayer.setOnPreparedListener(new AndroidPreparedListener(this));
				mediaPlayer.setOnCompletionListener(new AndroidCompletionListener(this));
				mediaPlayer.setOnErrorListener(new AndroidErrorListener(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void pause() {
		// The callback is notified only when a pause actually took place.
		if (mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			if(callback!=null)
			{
				callback.onPause();
			}
		}
	}
	public void start(){
		if (mediaPlayer != null ){
			mediaPlayer.start();
			if(callback!=null)
			{
				callback.onStart();
			}
		}
	}
	public void release(){
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	private Timer progressTimer;
	/**
	 * The timer is created only once: its first tick comes after 5 ms and then one every 1000 ms,
	 * and later calls do nothing until release clears it.
	 */
	final void startProgressTimer() {
		if (progressTimer == null) {
			progressTimer = new Timer();
			progressTimer.schedule(new AndroidProgressTask(this), 5, 1000);
		}
	}
}
