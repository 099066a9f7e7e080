/*
 * Drives a Vitamio player that renders video onto a VideoSurfaceView and shows progress on a
 * SeekBar. open creates or resets the player and prepares it asynchronously, and bindDisplay
 * attaches the surface and this object as every listener. onPrepared starts playback, seeks to the
 * saved position, notifies VideoPlayerCallback and starts a 100 ms polling task. Each poll fires
 * tickListener and posts to VideoProgressHandler, which moves the seek bar. Surface events are
 * forwarded to the owner, and release stops both the task and the Timer thread.
 */
package com.lanmeto.anyshare.preview.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.lanmeto.anyshare.appwidght.videoplay.VideoSurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerManager implements SurfaceHolder.Callback,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

	private Context context;
	public MediaPlayer player;
	private SurfaceHolder surfaceHolder;
	private VideoSurfaceView surfaceView;
	SeekBar seekBar;
	public VideoPlayerCallback callback;
	public void setPlayerCallback(VideoPlayerCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Static, so a single flag is shared by every manager; surfaceCreated consumes and clears it
	 * only when a player exists.
	 */
	public static boolean resumePending = false;
	
	private int videoWidth;
	private int videoHeight;
	
	String tag = "VieoPlayManager";

	/**
	 * Position passed to seekTo after preparation, set by each call to open.
	 */
	public int seekPosition = 0;
	/**
	 * Set in onPrepared even when the video has no size; onCompletion reports only once this is
	 * true.
	 */
	public boolean prepared = false;
	
	public VideoPlayerManager(VideoSurfaceView surfaceView,SeekBar seekBar, Context context) {
		this.context = context;
		this.seekBar = seekBar;
		
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.surfaceView = surfaceView;
		surfaceView.setKeepScreenOn(true);
		surfaceView.requestFocus();
	}

	/**
	 * The player is created on first use and reused afterwards; reset lets it take a new data
	 * source.
	 */
	public void open(String path,int position) {
		try {
			if (player == null) {
				player = new MediaPlayer(this.context);
			}
			// Stored before preparing so that onPrepared, which runs later, can seek there. A
			// value of 0 still seeks, and a negative value skips the seek.
			this.seekPosition = position;
			if (player != null) {
				player.reset();
				player.setDataSource(path);
				player.prepareAsync();
			}
			// If reset, setDataSource or prepareAsync throws, this step is skipped and the
			// callback gets onError2(-1).
			bindDisplay();
		} catch (IllegalArgumentException e) {
			if (callback != null) {
				callback.onError2(-1);
			}
		} catch (IllegalStateException e) {
			if (callback != null) {
				callback.onError2(-1);
			}
		} catch (IOException e) {
			if (callback != null) {
				callback.onError2(-1);
			}
		}
	}
	/**
	 * 绑定监听器
	 */
	public void bindDisplay() {
		if (player != null) {
			player.setDisplay(surfaceHolder);
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.setOnErrorListener(this);
			player.setOnSeekCompleteListener(this);
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * 播放
	 */
	public void play() {
		if (player != null) {
			player.start();
		}
	}

	/**
	 * 回收
	 */
	public void release() {
		if (player != null) {
			// The polling task is cancelled before the player is stopped, so no later tick is
			// scheduled against it.
			cancelProgressTimer();
			player.stop();
			player.release();
			player = null;
		}
		// This sits outside the null check, so the Timer thread is stopped even if the player was
		// already released; startProgressTimer then creates a new one.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// After a pending resume, the existing player is only rebound to the new surface.
			// Otherwise the owner is told that a fresh surface exists.
			if (resumePending && player != null) {
				player.setDisplay(surfaceHolder);
				if(callback!=null)
				{
					callback.onResume();
				}
				resumePending = false;
			} else {
				if (callback != null) {
					callback.onSurfaceCreated();
				}
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onError2(-1);
			}
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			if (callback != null) {
				callback.onSurfaceDestroyed();
			}
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (player != null) {
			videoWidth = player.getVideoWidth();
			videoHeight = player.getVideoHeight();
			surfaceView.setVideoWidth(videoWidth);
			surfaceView.setVideoHeight(videoHeight);
			// A zero width or height, as with a stream without video, skips start, seek,
			// onPrepared2 and the timer, yet prepared still becomes true below.
			if (videoHeight != 0 && videoWidth != 0) {
				mp.start();
				if (seekPosition >= 0) {
					player.seekTo(seekPosition);
					/**
					 * TODO:该方法重新布置当前窗口的内容。发生在当正在播放的视频大小改变或者其他事情，
					 * 如屏幕方向变化，或者水平滑动滑动条，需要重新布置当前窗口的内容时被该函数调用。
					 * 开发者不应该重载该方法。
					 */
					surfaceView.requestLayout();
					/**
					 * 该方法只有在主线程中运用才有效。除非有特殊需要来做自定义的控件使用，否则不用调用该方法。
					 * 改变了view在窗口中的含义。调用该方法将会添加一个请求使这个view层次中含有这个view在下次
					 * 事件中被处理。例如调用下面方法，强制调用 {@link #onDraw} 。
					 */
					surfaceView.invalidate();
				}
				if (callback != null) {
					callback.onPrepared2();
				}
				startProgressTimer();
			}
			this.prepared = true;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (player != null) {
			videoWidth = player.getVideoWidth();
			videoHeight = player.getVideoHeight();
			// Completion is reported only for a prepared player with a nonzero video size.
			if (videoWidth > 0 && videoHeight > 0) {
				if (prepared) {
					if (callback != null) {
						callback.onCompletion2();
					}
				}
			}
		}

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if(callback!=null)
		{
			callback.onSeekComplete2();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (callback != null) {
			callback.onError2(what);
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		seekBar.setSecondaryProgress(percent);

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (player != null) {
			// The sizes passed to this callback are ignored and reread from the player; a zero
			// size leaves the surface untouched.
			videoWidth = player.getVideoWidth();
			videoHeight = player.getVideoHeight();
			if (videoWidth == 0 || videoHeight == 0) {
				return;
			}
			surfaceHolder.setFixedSize(videoWidth, videoHeight);
			surfaceView.requestLayout();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler progressHandler = new VideoProgressHandler(this);
	public void setTickListener(VideoTickListener tickListener)
	{
		this.tickListener = tickListener;
	}
	public VideoTickListener tickListener;
	/**
	 * One Timer thread serves the manager until release, which stops it; a later start creates a
	 * new one. Otherwise only its tasks are replaced.
	 */
	private Timer progressTimer = new Timer();
	TimerTask progressTask = new VideoPollTask(this);
	public void startProgressTimer() {
        // A TimerTask cannot be scheduled again once it has been cancelled or run, so the old task
        // is cancelled and a new one is created each time.
        cancelProgressTimer();
        progressTask = new VideoPollTimerTask(this);
        if (progressTimer == null) {
        	progressTimer = new Timer();
        }
        progressTimer.schedule(progressTask,0,100);
    }
	public void cancelProgressTimer() {
        // Cancels only the task; the Timer thread stays until release.
        if (progressTask != null) {
        	progressTask.cancel();
        }
    }
	/**
	 * Events sent to the screen that owns this manager; onError2 gets -1 for exceptions raised
	 * here and the player's what code otherwise.
	 */
	public interface VideoPlayerCallback {
		void onSurfaceDestroyed();
		void onSurfaceCreated();
		void onPrepared2();
		void onCompletion2();
		void onResume();
		void onError2(int what);
		void onSeekComplete2();
	}
	/**
	 * Called on the Timer thread at each poll while the player is playing.
	 */
	public interface VideoTickListener
	{
		void onTick();
	}
}
