/*
 * Receives clip events from a KeepMediaPlay, plus remaining-prompt counts and the end of all
 * motions from AudioPlayer.
 */
package com.vallaria.tv.ui.videoplayer.audioPlayer;

import android.media.MediaPlayer;

public interface ICallBackLister {

	void onCompletion(MediaPlayer mp, int surplus);
	
	void onBufferingUpdate(MediaPlayer mp, int percent);
	
	boolean onError(final MediaPlayer mp, final int what, final int extra);
	
	void doneAllMotions();
	
}
