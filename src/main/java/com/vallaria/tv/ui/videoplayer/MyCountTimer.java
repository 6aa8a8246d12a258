/*
 * Forwards each tick and the finish of an Android CountDownTimer to a MyCountTimerCallBack given
 * at construction, so callers supply the behaviour without subclassing.
 */
package com.vallaria.tv.ui.videoplayer;

import android.os.CountDownTimer;

public class MyCountTimer extends CountDownTimer {
	MyCountTimerCallBack mCountTimerCallBack;
	public MyCountTimer(long millisInFuture, long countDownInterval,MyCountTimerCallBack callBack) {
		super(millisInFuture, countDownInterval);
		mCountTimerCallBack=callBack;
	}

	@Override
	public void onFinish() {
		mCountTimerCallBack.onFinish();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mCountTimerCallBack.onTick(millisUntilFinished);
	}
	
	
}
