/*
 * Speaks running prompts from raw resources through one SoundPool. The prompts are fixed cues for
 * start, pause, matching and messages, a random finishing line, and periodic reports of distance
 * or steps with elapsed time. Each array first holds resource IDs and is overwritten with sample
 * IDs, either all at once by init on the worker or one entry at a time by getSoundRes. Public
 * prompt methods queue work on one shared worker thread, and playSound sleeps for each clip's
 * length, so clips play in the order queued. release queues unloading behind pending prompts and
 * frees the pool after a delay.
 */
package com.vallaria.tv.ui.videoplayer.audioPlayer.playSoundPool;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Handler;

import com.vallaria.tv.R;
import com.vallaria.tv.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用SoundPool来加载播放
 */
public class YoRunMediaPlay implements OnLoadCompleteListener {

    /**
     * This is both the pool's stream limit and the cut-off between ID kinds: values under 40 are
     * treated as sample IDs and values above as resource IDs still to load.
     */
    private static final int soundSize = 40;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that first
     * initializes this class.
     */
    private static Handler yrHandler = new Handler();

    /**
     * One static worker is shared by every instance, so prompts from all instances run one at a
     * time.
     */
    private static ExecutorService es = Executors.newFixedThreadPool(1);

    private SoundPool sp = new SoundPool(soundSize, AudioManager.STREAM_MUSIC, 0);

    /**
     * Divisors for realTimeBoroadcast: a report is due every 1 km or every 1000 steps.
     */
    private final int mileage = 1;
    private final int step = 1000;

    private int[] funcSource = {
            R.raw.girl_start, R.raw.girl_pause, R.raw.girl_resume,
            R.raw.girl_20minute, R.raw.girl_date, R.raw.girl_lock_screen,
            R.raw.start_match, R.raw.success_match, R.raw.fail_match,
            R.raw.send_message,
    };
    /**
     * Each *Time array lines up index by index with the clip array above it and gives the whole
     * seconds to wait after that clip; playSound adds half a second.
     */
    private int[] funcSoTime = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private int[] runComplete = {
            R.raw.girl_finish_01, R.raw.girl_finish_02, R.raw.girl_finish_03
    };

    private int[] runCompTime = {
            3, 5, 6
    };

    /**
     * Indices 0 to 10 are spoken numbers. getCommSound also reads index 10 onward as place words:
     * 10 for tens, 11 hundreds, 12 thousands, then 13 and 14 for the next two places.
     */
    private int[] digital = {
            R.raw.girl_zero, R.raw.girl_one, R.raw.girl_two,
            R.raw.girl_three, R.raw.girl_four, R.raw.girl_five,
            R.raw.girl_six, R.raw.girl_seven, R.raw.girl_eight,
            R.raw.girl_nine, R.raw.girl_ten, R.raw.girl_hundred,
            R.raw.girl_thousand, R.raw.girl_wan, R.raw.girl_shiwan
    };

    private int[] digitalTime = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 1
    };

    private int[] unit = {
            R.raw.girl_km, R.raw.girl_hour, R.raw.girl_minute,
            R.raw.girl_second, R.raw.girl_step
    };

    private int[] unitTime = {
            1, 1, 1, 1, 0
    };

    private int[] actioned = {
            R.raw.girl_already_ran, R.raw.girl_consume, R.raw.girl_last_mile, R.raw.girl_comeon
    };

    private int[] actionedTime = {
            1, 1, 2, 1
    };

    /**
     * Elapsed time at the last report. It stays zero until the first report, which keeps the
     * since-last-report segment out of that first report.
     */
    private long latelyTime = 0;

    private Context mC = null;

    /**
     * The next multiple of the divisor that must be reached before another report is spoken; it
     * starts at 1.
     */
    private int playSysFlag = 1;

    /**
     * Set once the 20-minute cue has played, so Play20 speaks it only once per instance.
     */
    private boolean play20Min = false;

    /**
     * Leaves every array holding resource IDs, and getSoundRes then loads each on first use with
     * mC, so SetContext must be called before any prompt.
     */
    public YoRunMediaPlay() {
    }

    public YoRunMediaPlay(Context context) {
        mC = context.getApplicationContext();
        init(mC);
    }

    public void SetContext(Context c) {
        this.mC = c;
    }

    private void releasePool() {
        funcSource = UnPoolSound(mC, funcSource);
        runComplete = UnPoolSound(mC, runComplete);
        digital = UnPoolSound(mC, digital);
        unit = UnPoolSound(mC, unit);
        actioned = UnPoolSound(mC, actioned);
    }

    /**
     * Only values below soundSize are unloaded as sample IDs. Null is returned, so the arrays end
     * up null and no prompt may be played after this.
     */
    private int[] UnPoolSound(Context context, int[] sou) {
        for (int i = 0; i < sou.length; i++) {
            if (sou[i] < soundSize) {
                sp.unload(sou[i]);
            }
        }
        return null;
    }

    /**
     * Returns a new array of sample IDs in the same order, so each index keeps its meaning.
     */
    private int[] addPoolSound(Context context, int[] sou) {
        int[] tmp = new int[sou.length];
        for (int i = 0; i < sou.length; i++) {
            tmp[i] = sp.load(context, sou[i], 1);
        }
        if (tmp.length <= 0) {
            tmp = sou;
        }
        return tmp;
    }

    private void init(Context context) {
        // Loading runs on the worker, so prompts queued after construction wait until all five
        // arrays hold sample IDs.
        es.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    funcSource = addPoolSound(mC, funcSource);
                    runComplete = addPoolSound(mC, runComplete);
                    digital = addPoolSound(mC, digital);
                    unit = addPoolSound(mC, unit);
                    actioned = addPoolSound(mC, actioned);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        sp.setOnLoadCompleteListener(this);
    }

    /**
     * For example, a raw resource ID above 40 is loaded and the sample ID replaces it in the
     * array, so later calls skip the load; a value below 40 is returned as is.
     */
    private int getSoundRes(int[] source, int num) {
        if (source[num] > soundSize) {
            source[num] = sp.load(mC, source[num], 1);
            return source[num];
        } else {
            return source[num];
        }

    }

    /**
     * 开启
     */
    public void Start() {
        if (es != null) {
            Runnable tr = new Runnable() {
                @Override
                public void run() {
                    // 999 is passed as the SoundPool priority, so these cues rank above report
                    // clips, which playSound plays at priority 0.
                    playSound(getSoundRes(funcSource, 0), funcSoTime[0], 999);
                }
            };
            es.submit(tr);
        }
    }

    /**
     * 暂停
     */
    public void Pause() {
        Runnable tr = new Runnable() {
            @Override
            public void run() {
                playSound(getSoundRes(funcSource, 1), funcSoTime[1], 999);
            }
        };

        es.submit(tr);
    }

    /**
     * 重新开始
     */
    public void RePause() {
        if (es != null) {
            Runnable tr = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundRes(funcSource, 2), funcSoTime[2], 999);
                }
            };
            es.submit(tr);
        }
    }

    /**
     * 约会
     */
    public void BeDated() {
        Runnable tr = new Runnable() {
            @Override
            public void run() {
                playSound(getSoundRes(funcSource, 4), funcSoTime[4], 999);
            }
        };

        es.submit(tr);
    }

    /**
     * 锁屏时
     */
    public void ScreenLock() {
        if (es != null) {
            Runnable tr = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundRes(funcSource, 5), funcSoTime[5], 999);
                }
            };
            es.submit(tr);
        }
    }

    /**
     * 匹配时
     */
    public void StartMatch() {
        if (es != null) {
            Runnable tr = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundRes(funcSource, 6), funcSoTime[6], 999);
                }
            };
            es.submit(tr);
        }
    }


    /**
     * 匹配成功
     */
    public void SuccessMatch() {
        if (es != null) {
            Runnable tr = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundRes(funcSource, 7), funcSoTime[7], 999);
                }
            };
            es.submit(tr);
        }
    }

    /**
     * 失败
     */
    public void FaildMatch() {
        if (es != null) {
            Runnable tr = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundRes(funcSource, 8), funcSoTime[8], 999);
                }
            };
            es.submit(tr);
        }
    }

    /**
     * 发送消息
     */
    public void SendMessage() {
        if (es != null) {
            Runnable tr = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundRes(funcSource, 9), funcSoTime[9], 999);
                }
            };
            es.submit(tr);
        }
    }


    /**
     * 结束时随机播放一段
     */
    public void Done() {
        if (es != null) {
            Runnable tr = new Runnable() {
                @Override
                public void run() {
                    // Picks 0, 1 or 2, and the wait after the clip follows that entry in
                    // runCompTime.
                    int ri = new Random().nextInt(3);
                    playSound(getSoundRes(runComplete, ri), runCompTime[ri], 999);
                }
            };
            es.submit(tr);
        }
    }

    /**
     * 按步数播报
     *
     * @param s     步数
     * @param times 所用时间
     */
    public void RealTimeBoroadcastIn(final int s, final long times) {
        if (es != null) {
            Runnable tr = new Runnable() {
                @Override
                public void run() {
                    realTimeBoroadcast(s, times, step);
                }
            };
            es.submit(tr);
        }
    }

    /**
     * 按公里数播报
     *
     * @param km    公里数
     * @param times 所用时间
     */
    public void RealTimeBoroadcastOut(final double km, final long times) {
        if (es != null) {
            Runnable tr = new Runnable() {
                @Override
                public void run() {
                    realTimeBoroadcast(km, times, mileage);
                }
            };
            es.submit(tr);
        }
    }

    /**
     * 得到一个时间里的时分秒
     *
     * @param times 所用时间
     */
    private int[] getTimeInt(long times) {
        // For example, 3725 seconds gives {1, 2, 5}: 3725 / 3600 = 1, 3725 / 60 % 60 = 2, and 3725
        // % 60 = 5.
        int[] ted = new int[3];
        //获取当前时间小时数
        ted[0] = (int) times / (60 * 60);
        //获取当前时间分钟数
        ted[1] = (int) times / 60 % 60;
        //获取当前时间秒数
        ted[2] = (int) times % 60;
        return ted;
    }

    /**
     * 实时播报
     *
     * @param km    多少公里
     * @param times 所用时间
     */
    private void realTimeBoroadcast(double km, long times, int type) {
        int[] ted = getTimeInt(times);
        // For example, 2300 steps with type 1000 gives multiple 2. With playSysFlag at 1 a report
        // plays and the flag becomes 3, so the next report needs 3000 steps. A time whose seconds
        // part is 0 skips the report.
        int multiple = (int) Math.floor(km / type);
        //当多少倍数时就播放
        if (km > 0 && multiple >= playSysFlag && ted.length > 2 && ted[2] > 0) {
            playSysFlag = multiple + 1;
            for (int i = 0; i < actioned.length; i++) {
                // The since-last-report segment is left out of step reports and of the first
                // report.
                if (i == 2 && (type == step || latelyTime < 1)) {
                    continue;
                }
                // Each phrase clip is followed by its figure: distance or steps with their unit,
                // then total time, then time since the last report. Index 3 has no figure.
                playSound(getSoundRes(actioned, i), actionedTime[i]);
                switch (i) {
                    case 0:
                        // The step count passes through getCommSound as a double, so the same
                        // reading rules apply to steps.
                        getCommSound(km);
                        if (type == step) {
                            playSound(getSoundRes(unit, 4), unitTime[4]);
                        } else {
                            playSound(getSoundRes(unit, 0), unitTime[0]);
                        }
                        break;
                    case 1:
                        getSecond(ted);
                        break;
                    case 2:
                        getSecond(getTimeInt(times - latelyTime));
                        break;
                }
            }
            latelyTime = times;
        }
    }

    /**
     * 播放时分秒
     */
    private void getSecond(int[] time) {
        for (int i = 0; i < time.length; i++) {
            if (time[i] > 0) {
                // For {h, m, s}, ind is i + 1, which picks hour, minute or second from unit.
                // Zero parts are left out, so 3725 s plays 1 hour 2 minute 5 second.
                int ind = time.length - (2 - i);
                getCommSound(time[i]);
                if (ind >= 0) {
                    playSound(getSoundRes(unit, ind), unitTime[ind]);
                }
            }
        }
    }

    /**
     * 根据公里数播放音频
     *
     * @param k 所跑公里
     */
    private void getCommSound(double k) {
        // Up to 10 the whole part is spoken as one clip, so 7.8 plays seven.
        if (k <= 10) {
            playSound(getSoundRes(digital, (int) k), digitalTime[(int) k]);
        } else {
            // Larger values are read digit by digit with place words, and zero digits are skipped:
            // 235 gives 2, hundred, 3, ten, 5, and 10.5 gives 1, ten.
            Object o[] = getKmArr(k);
            int len = o.length;
            int tmpV;
            if (len > 1) {
                for (int i = 0; i < len; i++) {
                    tmpV = Integer.parseInt((String) o[i]);
                    if (tmpV > 0) {
                        int ind = len - (i + 2);
                        playSound(getSoundRes(digital, tmpV), digitalTime[tmpV]);
                        if (ind >= 0) {
                            playSound(getSoundRes(digital, ind + 10), digitalTime[ind + 10]);
                        }
                    }
                }
            }
        }
    }

    /**
     * 将数值的整数部分转成单个数字的数组
     */
    private Object[] getKmArr(double k) {

        // Splitting on the empty pattern gives one string per character. Empty pieces are dropped
        // and reading stops at the decimal point, so 235.0 gives {"2","3","5"}.
        String[] ks = ("" + k).split("");

        List<String> l = new ArrayList<String>();
        for (String s : ks) {
            if (s.equals(".")) {
                break;
            }
            if (s.length() > 0) {
                l.add(s);
            }
        }
        return l.toArray();
    }


    /**
     * 20分钟提醒
     */
    public void Play20(long times) {
        // m is the minute within the hour, so the cue plays once minute 21 starts. Unlike the
        // other prompts, it plays and sleeps on the caller's thread.
        int m = (int) (Math.floor(times / 60) % 60);
        if (!play20Min && m > 20) {
            play20Min = true;
            playSound(getSoundRes(funcSource, 3), funcSoTime[3]);
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        LogUtil.i("onLoadComplete", "onLoadComplete:" + status + "==== sampleid:" + sampleId);
    }

    private void playSound(int source, long time) {
        playSound(source, time, 0);
    }

    /**
     * 播放音频
     */
    private void playSound(int source, long time, int cy) {
        // Values outside 1 to 39 are not played and cause no wait.
        if (sp != null && source > 0 && source < soundSize) {
            sp.play(source, 1, 1, cy, 0, 1.0f);

            long l = (long) ((time + 0.5) * 1000); // 播放后按时长加0.5秒等待
            try {
                // Sleeping blocks the worker for the clip's listed length plus 0.5 s, for example
                // 1.5 s for a one-second unit, which keeps queued clips from overlapping.
                Thread.sleep(l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        // The pool is released 6000 ms later on the handler's thread, while the arrays are
        // unloaded and nulled on the worker, after the prompts already queued.
        yrHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sp.release();
            }
        }, 6000);

        es.submit(new Runnable() {
            @Override
            public void run() {
                releasePool();
            }
        });
    }
}
