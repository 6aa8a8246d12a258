/*
 * Plays one video clip on a SurfaceView a set number of times and reports playback events to a
 * PlayerListener. The MediaPlayer is built only in surfaceCreated, so the playback methods do
 * nothing until the surface exists. When the surface is recreated, the stored URL is prepared
 * again. playLoop sets the source, onPrepared starts it, and onCompletion counts the finished pass
 * and calls playLoop again until the count is reached. A Timer thread polls every 330 ms while the
 * clip plays and hands off to a Handler, which reports progress on the thread that constructed
 * this object.
 */
package com.vallaria.tv.ui.videoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vallaria.tv.log.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MKMediaplayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
	SurfaceHolder.Callback {

	private static final String TAG = "MKMediaplayer";
	/**
	 * Null until surfaceCreated and again after close().
	 */
	public MediaPlayer mMediaPlayer;

	/**
	 * When false, onCompletion does not count passes and the progress handler reports position 0.
	 */
	private boolean mFlagCount = false;
	private int mLoopTimes = 1;
	private int mLoopedTimes = 0;

	private Timer mTimer = new Timer();

	public long mPos = 0;
	/**
	 * Start offset in milliseconds, applied in onPrepared only when positive; seek() takes seconds
	 * instead.
	 */
	public int mSeek = 0;

	/**
	 * Last source given to playLoop; it is prepared again when the surface is recreated.
	 */
	private String mVideoUrl = "";

	private Handler mHandleProgress = new MyHandler(this);

	/**
	 * Runs on the Timer's own thread, so it only posts a message and the listener is called from
	 * the Handler.
	 */
	TimerTask mTimerTask = new TimerTask() {
		public void run() {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mHandleProgress.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Set by pause() and cleared by play, resume and seek; onPrepared reads it to pause again a
	 * clip prepared while paused.
	 */
	protected boolean mIsPaused = false;

	private PlayerListener mListener;
	private SurfaceView mSurfaceView;

	private SurfaceHolder mSurfaceHolder;
	private int mVideoWidth;

	private int mVideoHeight;

	private boolean mIsSurfaceViewCreated = false;

	/**
	 * True between a surface recreation and the next onPrepared, which then reports
	 * onMotionStart(false).
	 */
	private boolean mIsFromBackground = false;


	public MKMediaplayer(SurfaceView surfaceView, PlayerListener listener) {
		mListener = listener;
		mSurfaceView = surfaceView;
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Ticks start at once and repeat every 330 ms until close() cancels the timer.
		mTimer.schedule(mTimerTask, 0, 330);
	}

	/**
	 * onPrepared always starts the clip, so this pauses it again when pause() was called before
	 * preparing finished.
	 */
	private void beSurePause() {
		if (mIsPaused && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion next, so a failed pass is counted and
	 * replayed like a finished one.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Restarts the current source from 0, not from the paused position; resume() continues
	 * instead.
	 */
	public void play() {
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mIsPaused = false;
			mMediaPlayer.seekTo(0);
			mMediaPlayer.start();

			if (mListener != null)
				mListener.onMotionStart(true);
		}
	}

	/**
	 * 恢复播放
	 */
	public void resume() {
		// With the surface destroyed there is no display, so resume waits until surfaceCreated
		// sets the flag again.
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()
				&& mIsSurfaceViewCreated) {
			mIsPaused = false;
			mMediaPlayer.start();

			if (mListener != null)
				mListener.onResume(mMediaPlayer.getCurrentPosition());
		}
	}

	public int getLoopTimes() {
		return mLoopTimes;
	}

	public int getLoopedTimes() {
		return mLoopedTimes;
	}

	/**
	 * times is the total number of plays. Once mLoopedTimes reaches mLoopTimes, the counters go
	 * back to 1 and 0 and nothing plays. Otherwise the player is reset and records the url.
	 */
	public void playLoop(String url, int times) {

		// Example with counting on and times 3: the first call sees 0 >= 1 as false and stores 3.
		// Completions raise the looped count to 1 and 2 and replay; at 3 the counters go back to 1
		// and 0 and nothing is prepared.
		if (mLoopedTimes >= mLoopTimes) {
			mLoopTimes = 1;
			mLoopedTimes = 0;

			Logger.i(TAG, "loop is end");
			return;
		}

		mLoopTimes = times;
		if (mMediaPlayer != null) {
			try {
				// The same clip again is reset too: a player that has played takes a source only
				// after reset.
				mMediaPlayer.reset();
				Log.e("media", "使用reset了");
				mVideoUrl = url;
				mMediaPlayer.setDataSource(url);
				// No native looping: each play must end in onCompletion, which counts it and plays
				// the clip again.
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepareAsync(); // prepare之后自动播放

			} catch (IllegalArgumentException e) {
				Logger.pst(e);
			} catch (IllegalStateException e) {
				Logger.pst(e);
			} catch (IOException e) {
				Logger.pst(e);
			} catch (SecurityException e) {
				Logger.pst(e);
			}

		}
	}

	/**
	 * onPause gets whole seconds, e.g. 12345 ms gives 12, while onResume and onSeek get
	 * milliseconds.
	 */
	public void pause() {
		if (mMediaPlayer != null) {
			mIsPaused = true;
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.pause();

			if (mListener != null)
				mListener.onPause(mMediaPlayer.getCurrentPosition() / 1000);
		}
	}

	/**
	 * 资源的释放，需要重新加载资源
	 */
	public void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();

			if (mListener != null)
				mListener.onStop();
		}
	}

	/**
	 * Clears the loop counters and offsets without touching the MediaPlayer.
	 */
	protected void reset() {
		mLoopTimes = 1;
		mLoopedTimes = 0;
		mPos = 0;
		mSeek = 0;
	}

	/**
	 * The timer is cancelled first so no progress message reaches a released player. stop() runs
	 * before release so the listener still gets onStop before it is dropped. Every step checks for
	 * null, so a second call only clears the view.
	 */
	public void close() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mMediaPlayer != null) {
			stop();
			mMediaPlayer.release();

			mMediaPlayer = null;
			mListener = null;
		}
		mSurfaceView = null;
	}

	/**
	 * Takes seconds and seeks to sec * 1000 ms, e.g. 5 gives 5000; a clip that is not playing is
	 * started first and no longer counts as paused.
	 */
	public void seek(int sec) {
		if (mMediaPlayer != null) {
			if (!mMediaPlayer.isPlaying()) {
				mIsPaused = false;
				mMediaPlayer.start();
			}
			mMediaPlayer.seekTo(sec * 1000);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set first so resume() works from here on.
		mIsSurfaceViewCreated = true;
		// The first call builds and configures the player; any later call means the surface was
		// recreated while the player stayed alive.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();

			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// playLoop turns looping off again for each source it sets.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setWakeMode(mSurfaceView.getContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnPreparedListener(this);// 准备好资源后调用start方法
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);

			if (mListener != null)
				mListener.onInited();
		} else {
			mIsFromBackground = true;
			mSurfaceHolder = mSurfaceView.getHolder();

			mMediaPlayer.setDisplay(mSurfaceHolder);
			// Reset and prepared again from mVideoUrl, so playback restarts at the clip's start,
			// apart from any mSeek offset.
			mMediaPlayer.reset();

			try {
				mMediaPlayer.setDataSource(mVideoUrl);
				mMediaPlayer.prepareAsync();
			} catch (IOException e) {
				Logger.pst(e);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so resume() does nothing while no surface exists.
		mIsSurfaceViewCreated = false;
		if (mListener != null)
			mListener.onSurfaceDestroyed();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mVideoWidth = mMediaPlayer.getVideoWidth();
		mVideoHeight = mMediaPlayer.getVideoHeight();

		// A source reporting zero width or height is left prepared and is not started.
		if (mVideoHeight != 0 && mVideoWidth != 0) {
			mediaPlayer.start();

			if (mSeek > 0)
				mediaPlayer.seekTo(mSeek);

			beSurePause();

			if (mListener != null) {
				mListener.onMotionStart(!mIsFromBackground);
				if (mIsFromBackground)
					mIsFromBackground = false;
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// onMotionComplete gets the counters as playLoop left them, so the last pass of a 3-times
		// combo reports (0, 1) and then onComboComplete, since the reset made mLoopTimes 1. With
		// counting off, the count never advances and the clip restarts after every completion.
		if (mFlagCount) {
			mLoopedTimes += 1;
		}

		Logger.i(TAG, "mLoopedTimes:" + mLoopedTimes);
		
		playLoop(mVideoUrl, mLoopTimes);

		if (mListener != null) {
			mListener.onMotionComplete(mLoopedTimes, mLoopTimes);
			// 最后一个动作
			if (1 == mLoopTimes
					|| (mLoopTimes > 1 && mLoopedTimes >= mLoopTimes))
				mListener.onComboComplete();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mListener != null) {
			mListener.onLoadProgressChange(percent);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {
		if (mediaPlayer == null)
			return;

		if (mListener != null)
			mListener.onSeek(mediaPlayer.getCurrentPosition());
	}

	/**
	 * No listener call is made after close(), which drops the listener.
	 */
	public interface PlayerListener {
		/**
		 * MediaPlayer 创建完成，可以开始初始化资源
		 */
		void onInited();

		/**
		 * 动作开始播放
		 */
		void onMotionStart(boolean showPreview);

		/**
		 * 当播放组里面的一个动作完成时回调此方法
		 */
		void onMotionComplete(int loopedTimes, int loopTimes);

		/**
		 * 播放进度改变
		 */
		void onPlayProgressChange(int msec, int duration);

		/**
		 * 缓冲进度改变
		 */
		void onLoadProgressChange(int duration);

		/**
		 * 暂停返回秒数
		 */
		void onPause(int sec);

		/**
		 * 继续播放
		 */
		void onResume(int msec);

		/**
		 * 播放停止
		 */
		void onStop();

		/**
		 * 播放拖动
		 */
		void onSeek(int msec);

		/**
		 * 整个动作循环完毕
		 */
		void onComboComplete();

		/**
		 * 当surfaceDestoryed时回调，这时要释放资源
		 */
		void onSurfaceDestroyed();

	}

	public void setFlagCount(boolean is) {
		mFlagCount = is;
	}

	/**
	 * Holds the player weakly so queued progress messages do not keep it alive; a cleared
	 * reference, missing listener or released player drops the message.
	 */
	static class MyHandler extends Handler {
		WeakReference<MKMediaplayer> mMKMediaplayer;

		public MyHandler(MKMediaplayer mediaplayer) {
			mMKMediaplayer = new WeakReference<MKMediaplayer>(mediaplayer);
		}

		@Override
		public void handleMessage(Message msg) {
			MKMediaplayer player = mMKMediaplayer.get();
			if (player == null) {
				return;
			}

			if (player.mListener == null
					|| player.mMediaPlayer == null)
				return;

			if (!player.mFlagCount) {
				player.mListener.onPlayProgressChange(0, player.mMediaPlayer
						.getDuration());

			} else {
				player.mListener.onPlayProgressChange(player.mMediaPlayer
						.getCurrentPosition(), player.mMediaPlayer
						.getDuration());

			}
		}
	}


}
