/*
 * Plays spoken workout prompts, a quiet background track and short counted sounds from app assets.
 * Prompt names wait in two queues: broadList holds the announcement built by actionCombination,
 * and aBreak holds whistle and rest cues. When the broadcast player finishes a clip, its
 * completion listener calls actionPlayerCallBack and pubCallBack to play the next entry. playFlag
 * false lets broadList advance and true lets aBreak advance. The surplus counter decides when the
 * ICallBackLister hears how many prompts remain or that all motions are done.
 */
package com.vallaria.tv.ui.videoplayer.audioPlayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.vallaria.tv.log.LogUtil;
import com.vallaria.tv.ui.videoplayer.ComboType;
import com.vallaria.tv.ui.videoplayer.audioPlayer.playSoundPool.KeepMediaPlay;
import com.vallaria.tv.ui.videoplayer.audioPlayer.playSoundPool.SoundPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPlayer {

	/**
	 * Background track at 5% volume; broadcast plays prompts at full volume.
	 */
	private KeepMediaPlay kmp = null;
	private KeepMediaPlay broadcast = null;

	private SoundPoolUtils simpleAudio = null;

	private Context mAppContext = null;

	private ICallBackLister mCallBacker = null;

	private AssetManager am = null;

	/**
	 * False lets broadList play; true holds broadList and lets aBreak play.
	 */
	private boolean playFlag = false;

	private LinkedList<String> broadList = null;

	private LinkedList<String> aBreak = null;

	private ExecutorService es = Executors.newFixedThreadPool(1);

	/**
	 * Index of the previously announced action, compared to choose between next_action and
	 * on_an_action.
	 */
	private int currActions = 0;
	private int callSur = 3;
	/**
	 * While positive, the count of remaining-prompt notifications still to send; a negative value
	 * counts down the clips of a final sequence before doneAllMotions.
	 */
	private int surplus = callSur;
	/**
	 * Asset names under videoSource/actions, chosen by index below.
	 */
	private String[] actionAudio = new String[] { "countdown_start",
			"first_action", "on_an_action", "next_action", "last_action",
			"a_set_of", "second", "time_second", "times_ci", "rest",
			"end_of_rest", "complete_training", "whistle" };

	@SuppressWarnings("unused")
	private int digitalBoundary = 0;

	public AudioPlayer(Context appContext) {
		this(appContext, null);
	}

	public AudioPlayer(Context appContext, ICallBackLister icb) {
		this.mAppContext = appContext;
		this.mCallBacker = icb;
		init();
	}

	/**
	 * Replaces broadList with six entries: an ordinal prompt, the action's own clip, a_set_of, the
	 * number clip, the unit (times_ci for motion, else second) and countdown_start. Example with
	 * total 5: index 0 gives first_action, index 4 gives last_action, index 2 after index 1 gives
	 * next_action, and index 2 again gives on_an_action.
	 */
	public void actionCombination(int index, int total, String path,
			ComboType type, int motionTotal) {
		clearPlayList();
		String actionPath = "actions" + File.separator;
		// Index 0 is tested first, so a one-action workout announces first_action, not
		// last_action.
		if (index < 1)
			broadList.add(actionPath + actionAudio[1]);
		else if (index + 1 == total)
			broadList.add(actionPath + actionAudio[4]);
		else if ((index - currActions) > 0)
			broadList.add(actionPath + actionAudio[3]);
		else
			broadList.add(actionPath + actionAudio[2]);

		broadList.add(path);
		broadList.add(actionPath + actionAudio[5]);
		// The number is used as a file name, e.g. motionTotal 12 resolves to
		// videoSource/digital/12.mp3.
		broadList.add("digital" + File.separator + motionTotal);

		if (ComboType.motion == type) {
			broadList.add(actionPath + actionAudio[8]);
		} else {
			broadList.add(actionPath + actionAudio[6]);
		}
		broadList.add(actionPath + actionAudio[0]);

		LogUtil.d("actionCombination", "==================" + broadList.toString());
		currActions = index;
	}

	public void actionCombinationAndPlay(int index, int total, String path,
			ComboType type, int motionTotal) {
		actionCombination(index, total, path, type, motionTotal);
		LogUtil.d("actionCombinationAndPlay", "==================" + broadList.toString());
		actionPlayerCallBack();
	}

	/**
	 * Plays only the head entry; the rest follow one by one from the broadcast completion
	 * listener. An entry containing .mp3 is passed on as a full path. Any other name is opened as
	 * asset videoSource/<name>.mp3, and if that fails the entry is dropped unplayed.
	 */
	public void actionsPlayer() {

		if (null != broadcast && false == playFlag && broadList.size() > 0) {
			String audioPath = broadList.poll();
			if (audioPath.indexOf(".mp3") > -1) {
				broadcast.playAsync(audioPath);
			} else {

				AssetFileDescriptor fd = getAssetFd("videoSource" + File.separator
						+ audioPath + ".mp3");
				if (null != fd) {
					broadcast.playAsync(fd.getFileDescriptor(),
							fd.getStartOffset(), fd.getLength());
					closeFd(fd);
				}
			}
		}

	}

	/**
	 * 播放哨声和休息提示
	 */
	public void takeAbrake() {

		// Works only while playFlag is true, after pause() or playWhistle, so the action queue
		// waits while these cues play.
		if (null != aBreak && playFlag) {

			aBreak.add("actions" + File.separator + actionAudio[12]);

			aBreak.add("actions" + File.separator + actionAudio[9]);

			pubCallBack();
		}
	}

	public void takeAbrakEd() {

		if (null != aBreak && playFlag) {

			aBreak.add("actions" + File.separator + actionAudio[10]);
			// A marker, not a clip: pubCallBack notifies the listener instead of playing it.
			aBreak.add("callback");

			pubCallBack();
		}
	}

	/**
	 * Entries longer than 8 characters are asset names, e.g. actions/rest has 12. The 8-character
	 * marker calls onCompletion(null, 3) and plays nothing, so no further completion follows from
	 * it. With aBreak empty and surplus below -1, as after playWhistle, control returns to
	 * broadList by clearing playFlag and playing its next entry.
	 */
	private void pubCallBack() {
		if (null != broadcast && playFlag && aBreak.size() > 0) {
			String audioPath = aBreak.poll();
			if (audioPath.length() > 8) {
				AssetFileDescriptor fd = getAssetFd("videoSource" + File.separator
						+ audioPath + ".mp3");
				broadcast.playAsync(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getLength());
				closeFd(fd);
			} else {
				if (null != mCallBacker) {
					mCallBacker.onCompletion(null, 3);
				}
			}
		} else {

			if (null != broadcast && playFlag && surplus < -1) {
				playFlag = false;
				actionsPlayer();
				surplus = 0;
			}
		}

	}

	/**
	 * Example after actionCombinationAndPlay: the first three plays leave 5, 4 and 3 entries, and
	 * each sets surplus to 3. The next three leave 2, 1 and 0 and send onCompletion with those
	 * counts, bringing surplus to 0. After playDoneActions sets -2, two completions step it to -1
	 * and then 0, and only the second calls doneAllMotions.
	 */
	public void actionPlayerCallBack() {
		if (null != broadcast && false == playFlag) {
			actionsPlayer();

			if (null != mCallBacker && broadList.size() < callSur && surplus > 0) {
				LogUtil.d("mCallBacker", "mCallBacker    "+ broadList.size());
				mCallBacker.onCompletion(null, broadList.size());
				surplus--;

			} else {

				if (surplus < 0) {
					surplus++;

					if (surplus > -1 && null != mCallBacker) {
						mCallBacker.doneAllMotions();
					}

				} else {
					surplus = callSur;
				}

			}
		}
	}

	public void setICallBackLister(ICallBackLister icb) {
		mCallBacker = icb;
	}

	private void init() {

		am = mAppContext.getAssets();

		kmp = new KeepMediaPlay();

		broadcast = new KeepMediaPlay();

		simpleAudio = new SoundPoolUtils(this.mAppContext);

		broadList = new LinkedList<String>();

		aBreak = new LinkedList<String>();

		kmp.setVolume(0.05f);

		broadcast.setVolume(1f);

		// Each finished prompt drives both queues, but both check playFlag, so at most one of them
		// plays the next clip.
		broadcast.setICallBackLister(new ICallBackLister() {

			@Override
			public void onCompletion(MediaPlayer mp, int surplus) {
				actionPlayerCallBack();

				pubCallBack();
			}

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

			}

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}

			@Override
			public void doneAllMotions() {

			}
		});
	}

	/**
	 * Only holds the queue: the clip already playing runs to its end, and the next entry waits for
	 * play().
	 */
	public void pause() {
		playFlag = true;

	}

	public void play() {
		playFlag = false;
		actionsPlayer();
	}

	/**
	 * Leaves playFlag false and surplus 0, so the next actionsPlayer call plays and the first
	 * completion check resets surplus to callSur.
	 */
	private void clearPlayList() {
		if (null != broadList) {
			pause();
			playFlag = false;
			broadList.clear();
			surplus = 0;
		}

	}

	public void setBackGroudLoop(boolean b) {
		kmp.setLoop(b);
	}

	private AssetFileDescriptor getAssetFd(int raw) {
		return mAppContext.getResources().openRawResourceFd(raw);
	}

	/**
	 * Returns null when the asset cannot be opened or after onDestroy has cleared am.
	 */
	private AssetFileDescriptor getAssetFd(String path) {
		AssetFileDescriptor fd = null;
		if (null != am) {
			try {
				fd = am.openFd(path);

			} catch (IOException e) {
				LogUtil.pst(e);
			}
		}
		return fd;
	}

	public void playBackGroudMusic(int resRaw) {

		AssetFileDescriptor afd = getAssetFd(resRaw);
		kmp.playAsync(afd.getFileDescriptor(), afd.getStartOffset(),
				afd.getLength());
		closeFd(afd);
	}

	/**
	 * The player keeps its own copy of the descriptor, so the caller's is closed once it is set.
	 */
	private void closeFd(AssetFileDescriptor fd) {
		try {
			fd.close();
		} catch (IOException e) {
			LogUtil.pst(e);
		}
	}

	public void stopBackGroudMusic() {
		kmp.pause();
	}

	/**
	 * This load and the two below go to the single-thread executor, so they run one at a time in
	 * call order, off the caller's thread.
	 */
	public void loadSource() {
		es.submit(new Runnable() {
			@Override
			public void run() {
				try {
					simpleAudio.loadSource();
				} catch (IOException e) {
					LogUtil.pst(e);
				}
			}
		});
	}

	public void loadMotions(final int total) {
		es.submit(new Runnable() {
			@Override
			public void run() {
				try {
					simpleAudio.loadAudioMotions(total);
				} catch (IOException e) {
					LogUtil.pst(e);
				}
			}
		});
	}

	public void loadTimes() {
		es.submit(new Runnable() {
			@Override
			public void run() {
				try {
					simpleAudio.loadAudioTime();
				} catch (IOException e) {
					LogUtil.pst(e);
				}
			}
		});
	}

	public void rePlayBackGroudMusic() {
		kmp.play();
	}

	public void playTimes(int n) {
		if (null != simpleAudio) {
			simpleAudio.play(n);
		}

	}

	/**
	 * Forces playFlag true so the whistle plays from aBreak while broadList waits; once aBreak is
	 * empty, pubCallBack resumes broadList.
	 */
	public void playWhistle() {
		if (null != aBreak) {
			playFlag = true;

			aBreak.add("actions" + File.separator + actionAudio[12]);

			pubCallBack();
			// Set after the whistle starts, so the hand-back in pubCallBack waits for this
			// sequence.
			surplus = -2;
		}
	}

	/**
	 * Appends the whistle and complete_training to broadList; they play only if playFlag is false,
	 * and surplus -2 leads to doneAllMotions after the second clip.
	 */
	public void playDoneActions() {
		if (null != broadcast) {

			broadList.add("actions" + File.separator + actionAudio[12]);

			broadList.add("actions" + File.separator + actionAudio[11]);

			actionsPlayer();
			surplus = -2;
		}
	}

	/**
	 * Releases the sound pool and both players and drops the queues, asset manager and executor;
	 * shutdown still lets loads already submitted finish.
	 */
	public void onDestroy() {
		if (null != simpleAudio) {
			simpleAudio.onDestroy();
			simpleAudio = null;
		}

		mAppContext = null;

		if (null != am) {

			am = null;
		}

		if (null != broadList) {
			broadList.clear();
			broadList = null;
		}

		if (null != aBreak) {
			aBreak.clear();
			aBreak = null;
		}

		if (null != kmp) {
			kmp.onDestroy();
		}

		if (null != broadcast) {
			broadcast.onDestroy();
		}

		if (null != es) {
			es.shutdown();
			es = null;
		}
	}
}
