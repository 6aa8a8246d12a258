/*
 * Receives MyCountTimer's ticks with remaining milliseconds, and its finish.
 */
package com.vallaria.tv.ui.videoplayer;

public interface MyCountTimerCallBack {

	void onFinish();
	
	void onTick(long millisUntilFinished);
}
