/*
 * Full-screen activity that plays a tutorial from the directory given in the videoPath extra: it
 * parses info.json there, hands it to the TutorialPlayer view, and drives an AudioPlayer from that
 * view's callbacks. Each combo start chooses between a whistle, combo audio, and a timed rest
 * shown on the pause overlay, while the motion callbacks play counting sounds. Pause state lives
 * in isPlay and changes through statePlayer, which covers the player and audio, or playerState,
 * which also toggles the overlay and background music. Remote keys, the exit dialog and the
 * lifecycle all go through these two methods, and calories accumulate per finished or skipped
 * combo.
 */
package com.vallaria.tv.ui.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.vallaria.tv.R;
import com.vallaria.tv.log.LogUtil;
import com.vallaria.tv.log.Logger;
import com.vallaria.tv.ui.base.dialog.TVDialogActivity;
import com.vallaria.tv.ui.videoplayer.audioPlayer.AudioPlayer;
import com.vallaria.tv.ui.videoplayer.audioPlayer.ICallBackLister;
import com.vallaria.tv.util.FileUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*
 * ACVideoPlayer is a high-level layer,based on TutorialPlayer.
 * 1. play video & audio,Items in the layout change with the progress of player.
 * 2. PauseUI display while pause.
 * */

public class ACVideoPlayer extends Activity implements MyCountTimerCallBack {
    private static final String TAG = "ACVideoPlayer";
    /**
     * playerState and statePlayer treat any value above zero as play and zero or below as pause.
     */
    public static final int STA_PAUSE = 0;
    public static final int STA_PLAY = 1;
    @Bind(R.id.iv_current_img)
    ImageView ivCurrentImg;//标准动作图片
    @Bind(R.id.tv_current_action)
    TextView tvCurrentAction;//当前动作
    @Bind(R.id.ll_video_action)
    LinearLayout llVideoAction;//个人动作信息
    @Bind(R.id.player)
    TutorialPlayer mTutorialPlayer;//动作视屏
    @Bind(R.id.rl_video_pause)
    RelativeLayout pauseBack;//暂停视图的背景
    @Bind(R.id.tv_rest_content)
    TextView restContent;//提示文本
    @Bind(R.id.tv_rest_time)
    TextView mRestTime;//时间展示
    /**
     * Created in onCreate and set to null in onDestroy.
     */
    private AudioPlayer ap = null;
    private String videoPath = null;
    private Timer timer = null;
    /**
     * Last tick number for which the time-combo sound was played in the current combo; reset to 0
     * on each combo start.
     */
    private int repeat = 0;
    /**
     * Set when the done sequence starts; while it is set, pause and next presses are ignored, and
     * a prev press clears it.
     */
    private boolean allDoneFlag = false;
    TimerTask task = null;
    /**
     * Set by prev and next presses and cleared by the following motion-start or motion-playing
     * callback, so it marks a combo reached by a button rather than by playback.
     */
    private boolean isClickButton = false;//是否点击动作
    private boolean isRest = false;//是否正在休息: False:未休息
    private boolean isPlay = true;//是否正在播放
    JSONObject data = null;

    /**
     * Rest countdown, created in the rest branch of the combo-start callback and cancelled by play
     * or onDestroy.
     */
    MyCountTimer mCountTimer = null;
    /**
     * Running calorie total, increased only by addComboCal.
     */
    int mCal = 0;
    /**
     * Returns the text of info.json inside directory f, or null when fileIsExit reports that file
     * absent.
     */
    private String getVideoInfo(String f) {
        String r = null;
        File infoFile = new File(f + "/info.json");
        if (FileUtil.fileIsExit(infoFile)) {
            r = FileUtil.getFileContent(getApplicationContext(),infoFile,false);
        }
        return r;
    }

    /**
     * Resumes playback but leaves any rest countdown running, unlike play.
     */
    @OnClick(R.id.tv_rest_time)
    public void replay() {
        playerState(STA_PLAY);
    }

    /**
     * Ending a rest early: cancelling the countdown stops its onTick and onFinish, so the label
     * reset that onFinish would do is done here.
     */
    @OnClick(R.id.rl_video_pause)
    public void play() {
        playerState(STA_PLAY);
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        mRestTime.setText("");
        mRestTime.setBackgroundResource(R.mipmap.vp_play_on);
    }

    @OnClick(R.id.ll_video_action)
    public void onVideoTipClick(View view) {
    }

    /**
     * Center and Enter toggle pause by isPlay. Left and right step to the previous or next combo
     * only while playing, with the matching on-screen button visible and the pause overlay hidden;
     * otherwise they fall to the default Activity handling, as Home, Back and all other keys do,
     * and that result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (isPlay) {
                    playerState(STA_PAUSE);
                } else {
                    playerState(STA_PLAY);
                }
                break;
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                ret = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if(isPlay && mTutorialPlayer != null && mTutorialPlayer.getmBtnPrev().getVisibility() == View.VISIBLE && pauseBack.getVisibility() != View.VISIBLE ) {
                    mTutorialPlayer.PrevClick();
                }else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(isPlay && mTutorialPlayer != null && mTutorialPlayer.getmBtnNext().getVisibility() == View.VISIBLE && pauseBack.getVisibility() != View.VISIBLE) {
                    mTutorialPlayer.NextClick();
                }else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before ButterKnife.bind so the bound ids resolve.
        setContentView(R.layout.ac_video_player);

        ButterKnife.bind(this);

        // The audio player is created and loaded before the tutorial data is read. onCompletion
        // dispatches on surplus: 0 schedules beginCountAfter321 after 3000 ms, 2 calls
        // beginChangeText321, 3 resumes through statePlayer, and other values do nothing.
        ap = new AudioPlayer(getApplicationContext(), new ICallBackLister() {
            public void onCompletion(MediaPlayer mp, int surplus) {
                switch (surplus) {
                    case 0:
                        // The timer is kept in a field so cancelTask can cancel it on a prev/next
                        // press, on destroy, or here before a later combo replaces it. run()
                        // executes on the Timer's background thread, not the UI thread.
                        cancelTask();
                        timer = new Timer();
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                LogUtil.e(TAG,"beginCountAfter321ed");
                                mTutorialPlayer.beginCountAfter321();
                            }
                        };
                        timer.schedule(task, 3000);
                        break;
                    case 2:
                        LogUtil.e(TAG,"beginChangeText321");
                        mTutorialPlayer.beginChangeText321();
                        break;

                    case 3:
                        statePlayer(STA_PLAY);
                        break;

                    default://case 1 :
                        break;
                }
            }

            public void doneAllMotions() {
                //playDoneActions 播放完毕之后会调用这个方法
                finish();
            }

            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }


            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }
        });
        ap.loadSource();


        videoPath = getIntent().getStringExtra("videoPath");
        String info = getVideoInfo(videoPath);
        // If info.json is missing, info is null and the constructor throws. The catch leaves data
        // null, so none of the player listeners below are registered.
        try {
            data = new JSONObject(info);
        } catch (Exception e) {
            LogUtil.pst(e);
        }


        if (data != null) {
            mTutorialPlayer.init(data);
            // Three outcomes per combo start. For n = 0, or a combo reached by a button without a
            // rest, neither a whistle nor a rest follows. A playback advance with no rest plays
            // the whistle after the combo audio. A rest pauses, fills the progress to 100, starts
            // a countdown of previous.m_sleep ticking every 1000, and shows the overlay with the
            // rest text.
            mTutorialPlayer.setOnComboStart(new ICallbackCombo() {
                @Override
                public void done(int n) {
                    Combo previous = null;
                    if (n > 0) {
                        previous = mTutorialPlayer.getIndexCombo(n - 1);
                    }
                    // previous is the combo that just ended, at index n - 1. A rest happens only
                    // after the first combo, only when no button was pressed, and only if that
                    // combo's m_sleep is positive. This must be set before playAudioWithIndex,
                    // which reads isRest.
                    isRest = n > 0 && !isClickButton && previous != null && previous.m_sleep > 0;
                    repeat = 0;//重置重复计数
                    playAudioWithIndex(n);
                    if(!isClickButton && !isRest && n > 0) {
                        ap.playWhistle();
                    }else if(isRest && previous != null) {
                        statePlayer(STA_PAUSE);
                        mTutorialPlayer.setProgressing(100);
                        ap.takeAbrake();
                        mCountTimer = new MyCountTimer(previous.m_sleep, 1000, ACVideoPlayer.this);
                        mCountTimer.start();
                        restContent.setText("休息时间");
                        pauseBack.setVisibility(View.VISIBLE);
                        mRestTime.setBackgroundResource(R.mipmap.bg_video_rest);
                    }
                }
            });
            // Finishing a combo recomputes isRest from the current combo and adds its calories; a
            // next press adds calories for the combo it skips, while a prev press adds none.
            mTutorialPlayer.setOnComboFinish(new ICallbackCombo() {
                @Override
                public void done(int n) {
                    isRest = n > 0 && !isClickButton && mTutorialPlayer.getCurrentCombo().m_sleep > 0;
                    addComboCal();
                }
            });
            // Background music starts, looping, when the tutorial starts.
            mTutorialPlayer.setOnStart(new ICallback() {
                @Override
                public void done() {
                    LogUtil.d(TAG,"setOnStart on an action");
                    ap.playBackGroudMusic(R.raw.background_music);
                    ap.setBackGroudLoop(true);
                }
            });
            mTutorialPlayer.setOnClickPrevButton(new ICallback() {
                @Override
                public void done() {
                    LogUtil.d(TAG,"setOnClickPrevButton on an action");
                    isClickButton = true;
                    allDoneFlag = false;
                    cancelTask();
                }
            });
            // Once allDoneFlag is set, next presses neither cancel the delayed task nor add
            // calories.
            mTutorialPlayer.setOnClickNextButton(new ICallback() {
                @Override
                public void done() {
                    if(!allDoneFlag) {
                        LogUtil.d(TAG, "setOnClickPrevButton NEXT action");
                        isClickButton = true;
                        cancelTask();
                        addComboCal();
                    }
                }
            });


            // For motion combos, plays count sound n - 1 while playing and n lies in 1..total; for
            // example n = 3 of 10 plays index 2.
            mTutorialPlayer.setOnMotionStart(new ICallbackWithData() {
                @Override
                public void done(ComboType type, int n, int total) {
                    LogUtil.i(TAG,"setOnMotionStart ComboType is :"+ type+";"+
                            "getCurrMon  " + mTutorialPlayer.getCurrMon()+
                            "   n is : "+ n+";    total is :"+ total);
                    if (isPlay && type == ComboType.motion && n > 0 && n <= total) {
                        ap.playTimes(n - 1);
                    }
                    isClickButton = false;
                }
            });

            // For time combos, plays sound 100 once per new n: with n arriving as 1, 1, 2 it plays
            // on the first 1 and on 2, because repeat keeps the last n played.
            mTutorialPlayer.setOnMotionPlaying(new ICallbackWithData() {
                @Override
                public void done(ComboType type, int n, int total) {
                    LogUtil.i(TAG,"setOnMotionPlaying ComboType is :"+ type+";"+
                            "    n is : "+ n+";    total is :"+ total);
                    if (isPlay && type == ComboType.time && n > 0 && n > repeat) {
                        ap.playTimes(100);
                        repeat = n;
                    }
                    isClickButton = false;
                }
            });
            mTutorialPlayer.setOnClickCloseButton(new ICallback() {
                @Override
                public void done() {
                    showAlert();
                }
            });
            mTutorialPlayer.setOnClickPauseButton(new ICallback() {
                @Override
                public void done() {
                    if (!allDoneFlag) {
                        playerState(STA_PAUSE);
                    }
                }
            });
            // allDoneFlag keeps a repeated all-finished callback from restarting the done audio.
            mTutorialPlayer.setOnAllComboFinish(new ICallback() {
                @Override
                public void done() {
                    if (ap != null && !allDoneFlag) {
                        ap.playDoneActions();
                        allDoneFlag = true;
                    }
                }
            });

        }
    }


    /**
     * Adds the visible side to statePlayer: play hides the overlay and resumes background music;
     * pause shows the overlay with the current combo's title and its image loaded by Glide from
     * getmUrl, then stops background music.
     */
    private void playerState(int t) {
        statePlayer(t);
        if(ap == null) {
            return;
        }
        if (t > 0) {
            pauseBack.setVisibility(View.GONE);
            ap.rePlayBackGroudMusic();
        } else {
            tvCurrentAction.setText("当前动作:\n" + mTutorialPlayer.getCurrentCombo().m_title);
            Glide.with(this).load(mTutorialPlayer.getmUrl()).into(ivCurrentImg);
            pauseBack.setVisibility(View.VISIBLE);
            ap.stopBackGroudMusic();
        }
    }

    /**
     * Core pause and resume: updates isPlay and pauses or resumes both the tutorial view and the
     * audio, leaving the overlay unchanged.
     */
    private void statePlayer(int n) {
        if (n > 0) {//播放
            isPlay = true;
            mTutorialPlayer.resume();
            ap.play();
        } else {
            isPlay = false;
            mTutorialPlayer.pause();
            ap.pause();
        }

    }

    /**
     * Builds the audio path from videoPath plus the current combo's audio_file, and a count mc:
     * m_cnt for motion combos, or t_elapsed in whole seconds for time combos, so 30500 gives 30. A
     * rest, or a playback advance past the first combo, uses actionCombination; the first combo or
     * a button-reached one uses actionCombinationAndPlay. isRest must be set before this is
     * called.
     */
    private void playAudioWithIndex(int i) {
        if (ap == null || mTutorialPlayer == null){
            return;
        }

        int motions = mTutorialPlayer.getMotions().size();
        String audioFilePath = videoPath + File.separator + mTutorialPlayer.getCurrentCombo().audio_file;
        ComboType type = mTutorialPlayer.getCurrentCombo().m_type;
        int mc = 0;
        if (type == ComboType.motion) {
            mc = mTutorialPlayer.getCurrentCombo().m_cnt;
        } else {
            mc = (int) (mTutorialPlayer.getCurrentCombo().t_elapsed / 1000.0f);
        }
        if (isRest || !isClickButton && !isRest && i > 0) {//正在休息或者没有点击按钮 而且不是第一个动作 就播放组合动作
            ap.actionCombination(i, motions, audioFilePath, type, mc);
        } else {
            ap.actionCombinationAndPlay(i, motions, audioFilePath, type, mc);
        }


    }

    /**
     * Cancels and clears the delayed task and its timer; when both are already null it does
     * nothing.
     */
    private void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * After releasing the view and audio, the delayed task and rest countdown are stopped so their
     * callbacks no longer fire.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        //Release
        mTutorialPlayer.release();
        if (ap != null) {
            ap.stopBackGroudMusic();
            ap.onDestroy();
            ap = null;
        }

        cancelTask();
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes here only when isPlay is set.
        if(isPlay) {
            playerState(STA_PLAY);
        }
    }

    @Override
    protected void onPause() {
        // Always pauses playback, shows the overlay and stops background music before the activity
        // leaves the foreground.
        playerState(STA_PAUSE);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the exit dialog started by showAlert: RESULT_OK finishes the
        // activity, and any other result resumes playback.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
                Logger.e("RESULT_OK");
            } else {
                playerState(STA_PLAY);
                mTutorialPlayer.resume();
                Logger.e("RESULT_CANCLE");
            }
        }
    }

    /**
     * 确定退出
     */
    private void showAlert() {
        // Pauses through statePlayer, so the overlay is not shown behind the dialog; the dialog
        // receives string resource ids for its title, buttons and description.
        statePlayer(STA_PAUSE);
        ap.stopBackGroudMusic();
        Intent intent = new Intent(this, TVDialogActivity.class);
        intent.putExtra("arg_title", R.string.d_exit_title);
        intent.putExtra("arg_no", R.string.d_course_no);
        intent.putExtra("arg_yes", R.string.d_course_yes);
        intent.putExtra("arg_desc", R.string.d_course_desc);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows the remaining whole seconds (2999 shows 2), calls takeAbrakEd when that value is
        // 1, and advances the tutorial's count on every tick.
        int i = (int) (millisUntilFinished / 1000);
        if (i == 1 && ap != null) {
            ap.takeAbrakEd();
        }
        if (mRestTime != null) {
            mRestTime.setText("" + i);
        }
        mTutorialPlayer.goOnCountTime();
    }

    @Override
    public void onFinish() {
        // Rest over: hides the overlay and restores the play icon; playback itself is not resumed
        // here.
        pauseBack.setVisibility(View.GONE);
        mRestTime.setText("");
        mRestTime.setBackgroundResource(R.mipmap.vp_play_on);
    }
    /**
     * Adds elapsed whole seconds times m_cal divided by 60 in integer math: 90 s at m_cal 10 adds
     * 15, and 50 s at 10 adds 8, because 500 / 60 truncates.
     */
    public void addComboCal() {
        int e = (int)mTutorialPlayer.getComboElpaseTime() / 1000;
        int cal = mTutorialPlayer.getCurrentCombo().m_cal;
        mCal += e * cal / 60;
    }
}
