/*
 * Loads short MP3 clips from assets under videoSource into a SoundPool and plays one by its
 * position in soundList. Each load method first rebuilds the pool through initSoundPool, which
 * releases the old pool and clears the list, so only the latest set is playable. After loadSource,
 * positions 0 to 99 hold the numbers 1 to 100 and position 100 holds the time clip.
 * loadAudioMotions holds 1 to motionCount, and loadAudioTime holds only the time clip at position
 * 0. onDestroy releases the pool and drops the context, asset manager and list.
 */
package com.vallaria.tv.ui.videoplayer.audioPlayer.playSoundPool;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.vallaria.tv.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放
 */
public class SoundPoolUtils implements OnLoadCompleteListener {
    private SoundPool sp = null;
    private Context mContext = null;
    private AssetManager am = null;
    /**
     * Sample IDs returned by SoundPool.load, kept in load order; a clip's index in this list is
     * the value play expects.
     */
    private List<Integer> soundList = null;
    private String videoPath = "videoSource" + File.separator;

    public SoundPoolUtils(Context context) {
        mContext = context;
        am = mContext.getAssets();
        soundList = new ArrayList<Integer>();
    }

    private void initSoundPool(int maxStream) {
        this.release();
        // maxStream limits how many clips can sound at once, not how many can be loaded.
        sp = new SoundPool(maxStream, AudioManager.STREAM_MUSIC, 0);
        soundList.clear();
    }

    public void loadSource() throws IOException {
        this.initSoundPool(101);
        if (am != null && soundList.size() < 101) {
            for (int i = 1; i <= 100; i++) {
                soundList.add(loadAssetsAudio("digital" + File.separator + i
                        + ".mp3"));
            }
            soundList.add(loadAssetsAudio("actions" + File.separator
                    + "time_second.mp3"));
        }
    }

    /**
     * 装载 1 到 motionCount 的数字音频
     */
    public void loadAudioMotions(int motionCount) throws IOException {
        this.initSoundPool(motionCount);
        if (am != null && motionCount != soundList.size()) {
            for (int i = 1; i <= motionCount; i++) {
                soundList.add(loadAssetsAudio("digital" + File.separator + i
                        + ".mp3"));
            }
        }
    }

    /**
     * 装载时间
     */
    public void loadAudioTime() throws IOException {
        this.initSoundPool(1);
        if (am != null) {

            soundList.add(loadAssetsAudio("actions" + File.separator
                    + "time_second.mp3"));
        }
    }

    private int loadAssetsAudio(String name) throws IOException {
        // The asset descriptor is closed in finally, whether or not load throws.
        AssetFileDescriptor af = am.openFd(videoPath + name);
        try {
            return sp.load(af.getFileDescriptor(), af.getStartOffset(),
                    af.getLength(), 0);
        } finally {
            af.close();
        }
    }

    public void play(int actions) {
        LogUtil.e("play",
                "the count of audio is " + soundList.size()
                        + ";       frome  setOnMotionStart    actions value is"
                        + File.separator + actions);

        // For example, after loadSource, play(4) sounds the clip for 5 and play(100) the time
        // clip. An index at or beyond the list size is ignored.
        if (sp != null && actions < soundList.size()) {
            sp.play(soundList.get(actions), 1, 1, 1, 0, 1.0f);
        }

    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    }

    private void unLoad() {
        for (int i = 0; i < soundList.size(); i++) {
            sp.unload(soundList.get(i));
        }
    }

    private void release() {
        this.unLoad();
        if (sp != null) {
            sp.release();
        }
    }

    public void onDestroy() {
        this.release();
        mContext = null;
        if (am != null) {
            am = null;
        }
        if (soundList != null) {
            soundList.clear();
            soundList = null;
        }
    }
}
