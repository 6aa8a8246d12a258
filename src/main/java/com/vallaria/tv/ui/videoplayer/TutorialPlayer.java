/*
 * A RelativeLayout that plays a tutorial as a sequence of combos, each either a counted-motion
 * segment that loops its video m_cnt times or a timed segment that runs for t_elapsed
 * milliseconds. init parses the JSON, draws the ruler ticks and creates an MKMediaplayer whose
 * listener callbacks drive the flow: a 3-2-1 countdown, per-combo and whole-tutorial second
 * counters, the progress displays and the host's callbacks. Two single-thread scheduled executors
 * tick once a second, one for the countdown and one for elapsed time, and update views only by
 * posting messages to MyHandler. init must run before play or navigation, and release shuts both
 * executors down and drops every callback.
 */
package com.vallaria.tv.ui.videoplayer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallaria.tv.R;
import com.vallaria.tv.TvApp;
import com.vallaria.tv.Utils;
import com.vallaria.tv.log.LogUtil;
import com.vallaria.tv.ui.videoplayer.view.RoundProgressBar;
import com.vallaria.tv.util.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorialPlayer extends RelativeLayout implements ITutorialPlayer{
    private static final String TAG = "TutorialPlayer";
    /**
     * Message codes for MyHandler: one drives the countdown text, the other refreshes combo
     * progress and the total-time label.
     */
    private static final int MSG_PREPARE321 = 1;
    private static final int MSG_COMBOTIME = 2;
    private LayoutInflater mInflater;
    private Context context;

    private ImageView mBtnClose;
    private ImageView mBtnPrev;
    private ImageView mBtnNext;
    private ImageView mBtnPause;
    private RoundProgressBar mCircularProgress;
    private LinearLayout mOverlay;
    private TextView mTextTime;
    private ScheduledExecutorService mScheduledExecutorService;
    private MKMediaplayer mPlayer;
    private String mUrl = "";
    /**
     * Whole-tutorial duration from "motions_elapsed", defaulting to 1; it is the denominator when
     * the horizontal bar and its ruler are scaled to screen width.
     */
    private volatile int mTutorialDuration;
    /**
     * Seconds counted inside the current combo, advanced only after the countdown and while
     * mFlageComboElapseTime is set; every combo change resets it to 0.
     */
    private volatile int mComboEleapseTime = 0;
    /**
     * Seconds counted over the whole tutorial while mFlageCountTime is set; shown in mTextTime on
     * each MSG_COMBOTIME.
     */
    private volatile int mEleapseTime = 0;
    private ICallback mOnStart;
    private ICallback mOnClose;
    private ICallback mOnPause;
    private ICallback mOnPrev;
    private ICallback mOnNext;
    private ICallback mAllComboFinish;
    private LinearLayout mHProgress;
    private ICallbackWithData mOnMotionStart;
    private RelativeLayout mControlParent;
    private ICallbackWithData mOnMotionFinish;
    private ICallbackWithData mOnMotionPlaying;
    private ICallbackCombo mComboStart;
    private ICallbackCombo mComboFinish;
    /**
     * Countdown value: prepare321 sets it to 3 and each MSG_PREPARE321 lowers it by one.
     */
    private volatile int m321EleapseTime;
    private ScheduledExecutorService m321ScheduledExecutorService;
    private volatile boolean mStarted = false;
    private volatile boolean mFlageCountTime = false;
    /**
     * False while the 3-2-1 countdown runs; beginCountAfter321 sets it, and only then do combo
     * seconds and motion indices advance.
     */
    private volatile boolean mAfter321 = false;
    private volatile boolean mFlageComboElapseTime = false;
    /**
     * Index into mComboList of the combo being played; navigation and completion clamp it to the
     * range 0 to size-1.
     */
    private volatile int mCurComboIndex = 0;
    private volatile int mCurrMotionIndex = 0;
    private int SCW = TvApp.getInstance().SC_W;
    private LinearLayout mCircularProgressParent;
    private TextView mMotionTitle;
    private volatile int mTutorialID;
    private String mTitle;
    private SurfaceView mSurfaceView;
    /**
     * Combos in play order, filled by setParams or replaced by setMotions.
     */
    private ArrayList<Combo> mComboList = new ArrayList<Combo>();//事项
    /**
     * Keys are indices of combos that completed, so replaying the same combo is counted once by
     * getComboFinishedCnt.
     */
    private HashMap<String, String> mComboCntHash = new HashMap<String, String>();
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Static handler holding only a weak reference, so queued messages do not keep the view
     * strongly reachable; messages for a collected view are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<TutorialPlayer> mRef;

        public MyHandler(TutorialPlayer tp) {
            mRef = new WeakReference<TutorialPlayer>(tp);
        }

        @Override
        public void handleMessage(Message msg) {
            TutorialPlayer tutorial = mRef.get();
            if (tutorial != null) {
                switch (msg.what) {
                    // Example: prepare321 shows a gray "3" and sets the value to 3, then ticks
                    // show white "3", "2" and "1", and the fourth tick, at 0, shuts the countdown
                    // executor down; the decrement runs every time, leaving -1.
                    case MSG_PREPARE321:
                        if (tutorial.m321EleapseTime <= 0) {
                            if (tutorial.m321ScheduledExecutorService != null) {
                                tutorial.m321ScheduledExecutorService.shutdownNow();
                                tutorial.m321ScheduledExecutorService = null;
                            }
                        } else {
                            tutorial.setMotionProgressText("" + tutorial.m321EleapseTime);
                            tutorial.mCircularProgress.setTextColor(tutorial.getResources().getColor(R.color.text_color_white));
                        }
                        tutorial.m321EleapseTime--;
                        break;
                    // For a timed combo of t_elapsed 30000, the 30th counted second gives 30000 >=
                    // 30000, so counting stops before the combo completes and no extra second
                    // lands on the finished combo.
                    case MSG_COMBOTIME:
                        Combo combo = tutorial.getCurrentCombo();
                        if (combo != null) {
                            if (combo.m_type == ComboType.time) {
                                if (tutorial.getComboElpaseTime() >= combo.t_elapsed) {
                                    tutorial.stop();
                                    tutorial._onComboComplete();
                                } else if (tutorial.mOnMotionPlaying != null) {
                                    tutorial.mOnMotionPlaying.done(ComboType.time, (int)tutorial.getComboElpaseTime(), combo.t_elapsed);
                                }
                            } else {
                                if (tutorial.mOnMotionPlaying != null) {
                                    tutorial.mOnMotionPlaying.done(ComboType.motion, tutorial.mCurrMotionIndex, combo.m_cnt);
                                }
                            }
                        }
                        // Runs for every tick, with or without a current combo, so the total-time
                        // label keeps updating.
                        tutorial.mTextTime.setText(Utils.formatStringToTimeString("" + tutorial.mEleapseTime, false));
                        break;
                }
            }
        }
    }

    /**
     * Looks up the views shared by the later methods; the surface view and the horizontal bar are
     * found in init instead.
     */
    public TutorialPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.control_videoplayer, this);
        mControlParent = this.findViewById(R.id.control_parent);
        mBtnClose = this.findViewById(R.id.btn_close);
        mBtnPrev = this.findViewById(R.id.btn_prev);
        mBtnNext = this.findViewById(R.id.btn_next);
        mBtnPause = this.findViewById(R.id.btn_pause);

        mCircularProgress = findViewById(R.id.circular_progress);
        mCircularProgressParent = findViewById(R.id.circular_progress_parent);
        mOverlay = findViewById(R.id.overlay);
        mMotionTitle = findViewById(R.id.motion_title);
        mTextTime = findViewById(R.id.text_time);
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "font/impact.ttf");
        mTextTime.setTypeface(face);
    }

    /**
     * setParams must run first, because the button visibility and the ruler read mComboList and
     * mTutorialDuration, and mSurfaceView must be found before bindButtonEvents attaches its click
     * listener.
     */
    public void init(JSONObject params) {
        // show btns
        setParams(params);
        shPrevNextButton();
        mSurfaceView = this.findViewById(R.id.video_surface);
        mHProgress = findViewById(R.id.progressbar);
        renderHProgressBarRuler();
        mPlayer = new MKMediaplayer(mSurfaceView, new MKMediaplayer.PlayerListener() {
            @Override
            public void onSurfaceDestroyed() {
                mOverlay.setVisibility(View.VISIBLE);
                Combo combo = getCurrentCombo();
                if (combo != null) {
                    mCurrMotionIndex--;
                    if (mCurrMotionIndex + 1 >= combo.m_cnt) {
                        mCurrMotionIndex = combo.m_cnt - 1;
                    }
                    if (mCurrMotionIndex < 0) {
                        mCurrMotionIndex = 0;
                    }
                }
            }

            @Override
            public void onPause(int position) {
            }

            @Override
            public void onStop() {
                LogUtil.v(TAG, "onStop");
            }

            @Override
            public void onSeek(int seekto) {
                LogUtil.v(TAG, "jump to: " + seekto);
            }

            @Override
            public void onResume(int position) {
                // Hides the overlay half a second after playback resumes.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mOverlay != null) {
                            mOverlay.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 500);
                LogUtil.v(TAG, "onResume");
            }

            @Override
            public void onMotionStart(final boolean isAddOne) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mOverlay != null) {
                            if (isAddOne) {
                                mOverlay.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }, 500);

                if (mCurComboIndex == 0 && mOnStart != null && !mStarted) {
                    mStarted = true;
                    mOnStart.done();
                }
                Combo combo = getCurrentCombo();
                if (mOnMotionStart != null && combo != null) {
                    // For motion combos after the countdown, the middle argument works out to
                    // getCurrMon(), the 1-based loop number; before the countdown it is 0. For
                    // timed combos it is the combo's elapsed milliseconds.
                    mOnMotionStart.done(
                            combo.m_type,
                            combo.m_type == ComboType.motion ? (mAfter321 ? mCurrMotionIndex - (mCurrMotionIndex - getCurrMon()) : 0) : (int) getComboElpaseTime(),
                            combo.m_type == ComboType.motion ? combo.m_cnt : combo.t_elapsed
                    );
                }
                // Advances the motion index, capped at m_cnt-1: with m_cnt 5 it runs 0, 1, 2, 3,
                // 4, 4.
                if (mAfter321 && combo != null && combo.m_type == ComboType.motion) {
                    mCurrMotionIndex++;
                    if (mCurrMotionIndex + 1 >= combo.m_cnt) {
                        mCurrMotionIndex = combo.m_cnt - 1;
                    }
                }
            }

            @Override
            public void onMotionComplete(int motionIndex, int total) {
                Combo combo = getCurrentCombo();
                if (combo != null) {
                    _onMotionComplete(combo, motionIndex, total);
                }
            }

            @Override
            public void onLoadProgressChange(int percent) {
                shLoading(false);
                LogUtil.v(TAG, "loading: " + percent + "%");
            }

            @Override
            public void onPlayProgressChange(int current, int max) {
                _onPlayProgressChange(current, max);
            }

            @Override
            public void onComboComplete() {
                _onComboComplete();
            }

            @Override
            public void onInited() {
                //重置计时开始
                mFlageCountTime = true;
                if (mScheduledExecutorService == null) {
                    countTime();
                }
                prepare321();
                shLoading(false);
            }

        });
        bindButtonEvents();
    }

    /**
     * Synchronized with the other state-changing methods, so completion, progress and combo
     * changes do not interleave. Motion combos report the player's index and total; timed combos
     * report elapsed milliseconds against t_elapsed.
     */
    private synchronized void _onMotionComplete(Combo combo, int motionIndex, int total) {
        if (mComboList.size() > 0 && mOnMotionFinish != null) {
            switch (combo.m_type) {
                case motion:
                    mOnMotionFinish.done(combo.m_type, motionIndex, total);
                    break;
                case time:
                    mOnMotionFinish.done(combo.m_type, (int) getComboElpaseTime(), combo.t_elapsed);
                    break;
            }
        }
        // After the countdown and while not paused, this switches on combo-second counting and the
        // player's count flag, which prepare321 had cleared.
        if (mAfter321) {
            if (!mPlayer.mIsPaused) {//保证不是暂停播放
                //在多次播放完成以后记录时间
                mFlageComboElapseTime = true;
                mPlayer.setFlagCount(true);
            }
        }
    }

    /**
     * Converts playback position into a percentage and a bar width for the current combo. The
     * motion text is refreshed only after the countdown.
     */
    private synchronized void _onPlayProgressChange(int current, int max) {
        Combo currCombo = getCurrentCombo();
        if (currCombo != null) {
            int p;
            if (mAfter321) {
                setMotionProgressText();
            }
            if (currCombo.m_type == ComboType.motion) {
                // Loops already played are added as whole motion lengths: with t_elapsed 10000 and
                // m_cnt 5 (m_elapsed 2000), 2 loops at position 500 give (500 + 4000) * 100 /
                // 10000 = 45; the long cast keeps the sum and product in long arithmetic.
                p = (int) (((long) current + currCombo.m_elapsed * mPlayer.getLoopedTimes()) * 100 / currCombo.t_elapsed);
                setHProgressBar(((long) current) + currCombo.m_elapsed * mPlayer.getLoopedTimes());
            } else {
                long c = getComboElpaseTime();
                // Timed combos use counted seconds instead of playback position: 12 s of a 30000
                // ms combo gives 40.
                p = (int) (100 * c / currCombo.t_elapsed);
                setHProgressBar(getComboElpaseTime());
            }
            setProgressing(p);
        }
    }

    /**
     * @param n: percentage number
     */
    public synchronized void setProgressing(int n) {
        mCircularProgress.setProgress(n);
    }

    /**
     * Marks the finished combo, reports its index, then advances. With 3 combos, finishing index 2
     * gives 3, which is past the end, so playnext stays false and the index is clamped back to 2;
     * with an empty list the index is clamped to 0.
     */
    private synchronized void _onComboComplete() {
        boolean playnext = false;
        Combo curCombo = getCurrentCombo();
        if (curCombo != null) {
            mComboCntHash.put("" + mCurComboIndex, "not empty");
        }

        if (mComboFinish != null) {
            mComboFinish.done(mCurComboIndex);
        }
        mCurComboIndex++;
        if (mCurComboIndex <= mComboList.size() - 1) {
            playnext = true;
        }
        if (mCurComboIndex > mComboList.size() - 1) {
            mCurComboIndex = mComboList.size() - 1;
        }

        if (mCurComboIndex < 0) {
            mCurComboIndex = 0;
        }

        mComboEleapseTime = 0;
        LogUtil.v(TAG, "finish playing an Combo:mCurComboIndex=" + mCurComboIndex);
        // A next combo restarts the countdown, which plays it. Otherwise both counters stop, both
        // progress displays are filled and mAllComboFinish fires.
        if (playnext) {
            shPrevNextButton();
            prepare321();
            LogUtil.v(TAG, "play next Combo");
        } else {
            mFlageComboElapseTime = false;
            mFlageCountTime = false;
            setProgressing(100);
            setHProgressBar100();
            if (mAllComboFinish != null) {
                mAllComboFinish.done();
            }
            LogUtil.v(TAG, "tutorial is end");
        }
    }

    /**
     * Close and pause only forward to the host's callbacks; the view does not pause itself.
     * Tapping the video toggles the control layer.
     */
    private void bindButtonEvents() {
        mBtnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClose != null) {
                    mOnClose.done();
                }
            }
        });

        mBtnPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPause != null) {
                    mOnPause.done();
                }
            }
        });

        mBtnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrevClick();
            }
        });

        mBtnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NextClick();
            }
        });

        mSurfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlParent.getVisibility() == View.VISIBLE) {
                    mControlParent.setVisibility(View.INVISIBLE);
                } else {
                    mControlParent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The host callback runs before the index changes. The index stops at 0, so on the first combo
     * the same combo restarts with a fresh countdown.
     */
    public void PrevClick() {
        if (mOnPrev != null) {
            mOnPrev.done();
        }

        mCurComboIndex--;
        if (mCurComboIndex < 0) {
            mCurComboIndex = 0;
        }
        mComboEleapseTime = 0;
        shPrevNextButton();
        prepare321();
    }


    /**
     * Mirrors PrevClick: on the last combo the index stays put and that combo restarts.
     */
    public void NextClick() {
        if (mOnNext != null) {
            mOnNext.done();
        }

        mCurComboIndex++;
        if (mCurComboIndex > mComboList.size() - 1) {
            mCurComboIndex = mComboList.size() - 1;
        }

        if (mCurComboIndex < 0) {
            mCurComboIndex = 0;
        }

        mComboEleapseTime = 0;
        shPrevNextButton();
        prepare321();
    }

    /**
     * Resets counting so nothing advances until beginCountAfter321, stops any running countdown,
     * shows a gray "3", reports the combo start and starts playback. The countdown ticks
     * themselves come from beginChangeText321.
     */
    private synchronized void prepare321() {
        mAfter321 = false;
        mFlageComboElapseTime = false;
        mPlayer.setFlagCount(false);
        mCurrMotionIndex = 0;

        mCircularProgress.setTextColor(getResources().getColor(R.color.text_color_gray));
        mCircularProgress.setText("3");
        mCircularProgress.setTextVisibility(true);
        mCircularProgress.setTextSize(Utils.convertDpToPixel(getContext(), 24));
        this.m321EleapseTime = 3;
        if (m321ScheduledExecutorService != null) {
            m321ScheduledExecutorService.shutdownNow();
            m321ScheduledExecutorService = null;
        }
        setMotionProgressText("" + m321EleapseTime);
        if (mComboStart != null) {
            mComboStart.done(mCurComboIndex);
        }
        play();
    }

    @Override
    public synchronized void beginChangeText321() {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    if (!mPlayer.mIsPaused) {//保证不是暂停播放
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_PREPARE321;
                        mHandler.sendMessage(msg);
                    }
                }
            };
            if (m321ScheduledExecutorService != null) {
                m321ScheduledExecutorService.shutdownNow();
                m321ScheduledExecutorService = null;
            }
            m321ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            m321ScheduledExecutorService.scheduleAtFixedRate(runnable, 1, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtil.pst(e);
        }
    }

    @Override
    public synchronized void beginCountAfter321() {
        mAfter321 = true;
        //开始计数
        mFlageCountTime = true;
        mCircularProgress.setTextSize(Utils.convertDpToPixel(getContext(), 24));
        setMotionProgressText("1");
    }

    @Override
    public void setOnComboStart(ICallbackCombo cb) {
        this.mComboStart = cb;
    }

    @Override
    public void setOnComboFinish(ICallbackCombo cb) {
        this.mComboFinish = cb;
    }

    @Override
    public void setOnAllComboFinish(ICallback cb) {
        this.mAllComboFinish = cb;
    }

    /**
     * The task runs on the executor thread, which is why the shared counters and flags are
     * volatile; views are touched only through the handler message that goOnTime sends. An
     * existing executor is reused, otherwise one is created.
     */
    private void countTime() {
        mEleapseTime = 0;

        Runnable runnable = new Runnable() {
            public void run() {
                if (TutorialPlayer.this.mFlageCountTime) {
                    if (mAfter321) {
                        if (mFlageComboElapseTime) {
                            mComboEleapseTime++;
                            LogUtil.i(TAG, mAfter321 + "   mComboEleapseTime=" + mComboEleapseTime);
                        }
                    }
                    goOnTime();
                }
            }
        };

        if (mScheduledExecutorService == null) {
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        mScheduledExecutorService.scheduleAtFixedRate(runnable, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Advances the total counter by one second and triggers a refresh outside the timer.
     */
    public void goOnCountTime() {
        goOnTime();
    }

    private void goOnTime() {
        mEleapseTime++;
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_COMBOTIME;
        mHandler.sendMessage(msg);
    }

    @Override
    public void setParams(JSONObject params) {
        try {
            this.mTutorialID = params.optInt("id");
            this.mTitle = params.optString("title");
            this.mTutorialDuration = params.optInt("motions_elapsed", 1);
            JSONArray arr = params.optJSONArray("motions");
            if (arr != null) {
                Combo item;
                JSONObject json;
                int l = arr.length();
                for (int i = 0; i < l; i++) {
                    json = arr.optJSONObject(i);
                    item = new Combo();
                    item.m_id = json.optString("m_id");
                    item.m_title = json.optString("m_title");
                    item.m_type = ComboType.valueOf(json.optInt("m_type", 1));
                    item.m_sleep = json.optInt("m_sleep");
                    item.m_cnt = json.optInt("m_cnt");
                    item.t_elapsed = json.optInt("t_elapsed");
                    if (item.m_type == ComboType.motion) {
                        // Per-motion length for motion combos, e.g. t_elapsed 12000 with m_cnt 4
                        // gives 3000; _onPlayProgressChange uses it to add finished loops.
                        item.m_elapsed = item.t_elapsed / item.m_cnt;
                    }
                    item.video_file = json.optString("video_file");
                    item.audio_file = json.optString("audio_file");

                    int cal = json.optInt("m_cal");
                    if (cal > 0) {
                        item.m_cal = cal;
                    }

                    mComboList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public void setMotoinTitle(String title) {
        mMotionTitle.setVisibility(View.INVISIBLE);
        mMotionTitle.setText(title);
        mMotionTitle.post(new Runnable() {

            @Override
            public void run() {

                try {
                    int w, left;
                    w = mMotionTitle.getMeasuredWidth();
                    left = Utils.convertDpToPixel(getContext(), 32) + mCircularProgressParent.getMeasuredWidth() / 2 - w / 2;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMotionTitle.getLayoutParams();
                    lp.leftMargin = left;
                    mMotionTitle.setLayoutParams(lp);
                    mMotionTitle.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setMotionProgressText(String text) {
        mCircularProgress.setText(text);
    }

    @Override
    public void setMotions(ArrayList<Combo> combos) {
        mComboList.clear();
        mComboList.addAll(combos);
    }

    @Override
    public void play() {
        Combo curCombo = getCurrentCombo();
        if (curCombo != null) {
            int i = curCombo.m_type == ComboType.motion ? curCombo.m_cnt : 999999;
            mUrl = FileUtil.getCourseUnzipDir(TvApp.getInstance()) + File.separator + mTutorialID + File.separator + curCombo.video_file;
            mPlayer.reset();
            mPlayer.playLoop(mUrl, i);
            // show motion processing indecator
            setMotoinTitle(curCombo.m_title);
            setMotionProgressText();
        }
    }


    public int getmTutorialID() {
        return mTutorialID;
    }

    @Override
    public void stop() {
        mPlayer.stop();
        mFlageComboElapseTime = false;
        mFlageCountTime = false;
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
        mFlageComboElapseTime = false;
        mFlageCountTime = false;
        LogUtil.v(TAG, "====== pause ======");
    }

    /**
     * Restores both counting flags, including combo seconds, even when the countdown has not yet
     * finished.
     */
    @Override
    public void resume() {
        if (mPlayer != null) {
            mPlayer.resume();
        }
        mFlageComboElapseTime = true;
        mFlageCountTime = true;
    }

    @Override
    public void release() {
        mPlayer.close();
        mFlageComboElapseTime = false;
        mFlageCountTime = false;
        if (m321ScheduledExecutorService != null) {
            m321ScheduledExecutorService.shutdownNow();
            m321ScheduledExecutorService = null;
        }
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdownNow();
            mScheduledExecutorService = null;
        }
        mOnStart = null;
        mOnClose = null;
        mOnPause = null;
        mOnPrev = null;
        mOnNext = null;
        mAllComboFinish = null;
        mOnMotionStart = null;
        mOnMotionFinish = null;
        mOnMotionPlaying = null;
        mComboStart = null;
        mComboFinish = null;
    }

    @Override
    public ArrayList<Combo> getMotions() {
        return mComboList;
    }

    @Override
    public Combo getCurrentCombo() {
        return getIndexCombo(mCurComboIndex);
    }

    public Combo getIndexCombo(int i) {
        return mComboList.size() > 0 && i < mComboList.size() ? mComboList.get(i) : null;
    }

    public boolean isBegin() {
        return mCurComboIndex == 0;
    }

    /**
     * True for an empty list or when the last combo is current.
     */
    public boolean isEnd() {
        return mComboList.size() == 0 ||
                (mComboList.size() > 0 && mCurComboIndex == mComboList.size() - 1);
    }

    @Override
    public void setFullScreen(boolean is) {
        mControlParent.setVisibility(is ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCurrentEleapseTime() {
        return mEleapseTime;
    }


    @Override
    public void setOnStart(ICallback callback) {
        this.mOnStart = callback;
    }


    @Override
    public void setOnMotionStart(ICallbackWithData callback) {
        this.mOnMotionStart = callback;
    }

    @Override
    public void setOnClickCloseButton(ICallback callback) {
        this.mOnClose = callback;
    }

    @Override
    public void setOnClickPauseButton(ICallback callback) {
        this.mOnPause = callback;
    }

    @Override
    public void setOnClickPrevButton(ICallback callback) {
        this.mOnPrev = callback;
    }

    @Override
    public void setOnClickNextButton(ICallback callback) {
        this.mOnNext = callback;
    }

    @Override
    public void setOnMotionFinish(ICallbackWithData callback) {
        this.mOnMotionFinish = callback;
    }

    @Override
    public void setOnMotionPlaying(ICallbackWithData callback) {
        this.mOnMotionPlaying = callback;
    }

    private void shLoading(boolean is) {
        findViewById(R.id.loading).setVisibility(is ? View.VISIBLE : View.GONE);
        findViewById(R.id.loading_tip).setVisibility(is ? View.VISIBLE : View.GONE);
    }

    public ImageView getmBtnPrev() {
        return mBtnPrev;
    }

    public ImageView getmBtnNext() {
        return mBtnNext;
    }

    /**
     * Prev is hidden on the first combo and Next on the last; with an empty list both are hidden,
     * because 0 < -1 is false.
     */
    private void shPrevNextButton() {
        mBtnPrev.setVisibility(mCurComboIndex == 0 ? View.GONE : View.VISIBLE);
        mBtnNext.setVisibility(mCurComboIndex < mComboList.size() - 1 ? View.VISIBLE : View.GONE);
    }

    /* show motion indecator */
    private void setMotionProgressText() {
        if (getCurrentCombo() != null && mFlageComboElapseTime && (mPlayer.getLoopTimes() > 2 || getCurrentCombo().t_elapsed > 2000)) {
            switch (getCurrentCombo().m_type) {
                case time:
                    mCircularProgress.setText(mComboEleapseTime + "/" + getCurrentCombo().t_elapsed / 1000 + "″");
                    break;
                case motion:
                    mCircularProgress.setText(mPlayer.getLoopedTimes() + 1 + "/" + mPlayer.getLoopTimes());
                    break;
            }
        }
    }

    /**
     * 1-based number of the loop now playing.
     */
    public int getCurrMon() {
        return mPlayer.getLoopedTimes() + 1;
    }

    /**
     * Draws a 1dp white tick after every combo except the last, each offset from the previous one
     * by that combo's share of the bar width. The factor 10000 keeps precision in integer math:
     * with a duration of 60000 and a 1000 px bar, a 15000 ms combo puts its tick at 250 px, and a
     * following 30000 ms combo puts the next at 750 px.
     */
    private void renderHProgressBarRuler() {
        RelativeLayout ruler = this.findViewById(R.id.ruler);
        int l = mComboList.size();
        Combo combo;
        LinearLayout rule;
        LayoutParams lp;
        int lastLeftMargin = 0;
        for (int i = 0; i < l; i++) {
            if (l > 0 && i != l - 1) {
                combo = mComboList.get(i);
                rule = new LinearLayout(getContext());
                lp = new LayoutParams(Utils.convertDpToPixel(getContext(), 1), LayoutParams.MATCH_PARENT);
                lp.leftMargin = (int) ((long) combo.t_elapsed * 10000 / mTutorialDuration * (SCW - dip2px(4)) / 10000) + lastLeftMargin;
                rule.setBackgroundResource(R.color.white);
                ruler.addView(rule, lp);
                LogUtil.i("makai", "" + lp.leftMargin);
                lastLeftMargin = lp.leftMargin;
            }
        }
    }

    public int dip2px(final int dp) {
        return Utils.convertDpToPixel(getContext(), dp);
    }

    /**
     * Width is the t_elapsed of every earlier combo plus c, scaled like the ruler: earlier combos
     * of 15000 plus c 6000, over 60000 with a 1000 px bar, give 350 px.
     */
    private void setHProgressBar(long c) {
        int l = mComboList.size();
        long t = 0;
        for (int i = 0; i < l; i++) {
            if (i < mCurComboIndex) {
                t += mComboList.get(i).t_elapsed;
            }
        }
        LayoutParams lp = (LayoutParams) mHProgress.getLayoutParams();
        lp.width = (int) (10000 * (t + c) / mTutorialDuration * (SCW - dip2px(4))) / 10000;
        mHProgress.setLayoutParams(lp);
    }

    /**
     * Full width, matching the ruler's span of the screen width minus 4dp.
     */
    private void setHProgressBar100() {
        LayoutParams lp = (LayoutParams) mHProgress.getLayoutParams();
        lp.width = SCW - dip2px(4);
        mHProgress.setLayoutParams(lp);
    }

    public String getmUrl() {
        return mUrl;
    }

    /**
     * Counted combo seconds as milliseconds, to compare with t_elapsed.
     */
    public long getComboElpaseTime() {
        return 1000 * mComboEleapseTime;
    }

    /**
     * Number of distinct combo indices that have completed.
     */
    public int getComboFinishedCnt() {
        return mComboCntHash.size();
    }
}
