/*
 * Plays a URL through a Vitamio MediaPlayer and shows its state on a PlayerControlView. play
 * resets the player, sets the source and prepares it asynchronously, then attaches listener
 * objects that report buffering, completion and errors through controlView and callback. The
 * prepared listener starts playback and the one-second progress timer, whose task samples the
 * position and posts it to progressHandler. After release the player is null, so other calls do
 * nothing and isPlaying returns false.
 */
package com.lanmeto.anyshare.preview.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lanmeto.anyshare.appwidght.PlayerControlView;

import io.vov.vitamio.MediaPlayer;

import java.util.Timer;

@SuppressLint("HandlerLeak")
public class VitamioPlayer {
	MediaPlayer mediaPlayer;
	/**
	 * The handler is created during construction, so it binds to the Looper of the constructing
	 * thread, and that thread must have one.
	 */
	Handler progressHandler = new VitamioProgressHandler(this);
	PlayerControlView controlView;
	PlayerCallback callback;
	public void setCallback(PlayerCallback callback){
		this.callback = callback;
	}
	public VitamioPlayer(PlayerControlView controlView,Context context){
		this.controlView = controlView;
		initPlayer(context);
	}
	private void initPlayer(Context context){
		mediaPlayer = new MediaPlayer(context);
		controlView.setOnSeekBarChangeListener(new VitamioSeekListener(this));
	}
	public boolean isPlaying(){
		return mediaPlayer!=null?mediaPlayer.isPlaying():false;
	}
	public void play(String url){
		try {
			// A null or empty URL is ignored.
			if (mediaPlayer != null && !TextUtils.isEmpty(url)) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnBufferingUpdateListener(new VitamioBufferingListener(this));
				mediaPlayer.setOnPreparedListener(new VitamioPreparedListener(this));
				mediaPlayer.setOnCompletionListener(new VitamioCompletionListener(this));
				mediaPlayer.setOnErrorListener(new VitamioErrorListener(this));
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
			progressTimer.schedule(new VitamioProgressTask(this), 5, 1000);
		}
	}
}
