/*
 * Wraps a single MediaPlayer on the music stream and passes its error, buffering and completion
 * events to an optional ICallBackLister. playAsync resets the player, sets a path or descriptor
 * range, prepares it synchronously on the calling thread and starts it; pause and play then toggle
 * it. stop and onDestroy release the player and set it to null. After that, the null checks make
 * the playback methods do nothing, so playing again needs a new instance.
 */
package com.vallaria.tv.ui.videoplayer.audioPlayer.playSoundPool;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.util.Log;

import com.vallaria.tv.log.LogUtil;
import com.vallaria.tv.ui.videoplayer.audioPlayer.ICallBackLister;

import java.io.FileDescriptor;
import java.io.IOException;

public class KeepMediaPlay implements OnErrorListener,
        OnBufferingUpdateListener, OnCompletionListener {
    private MediaPlayer mp = null;
    private ICallBackLister mICallBack = null;

    /**
     * The instance registers itself for all three events, so events reach mICallBack only through
     * the handlers below.
     */
    public KeepMediaPlay() {
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Log.e("media", "创建：Keep ****  MediaPlay");

        mp.setLooping(false);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnErrorListener(this);

        mp.setOnCompletionListener(this);
    }

    public void setVolume(float v) {
        mp.setVolume(v, v);
    }

    public void setLoop(boolean loop) {
        if (mp != null) {
            mp.setLooping(loop);
        }
    }

    public void setICallBackLister(ICallBackLister i) {
        this.mICallBack = i;
    }

    /**
     * Stopping in a state that forbids stop only logs the exception, and the release still runs.
     */
    public void stop() {
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalArgumentException | IllegalStateException e) {
                LogUtil.pst(e);
            }
            mp.release();
            mp = null;
        }
    }

    public void pause() {
        if (mp != null) {
            try {
                mp.pause();
            } catch (IllegalArgumentException | IllegalStateException e) {
                LogUtil.pst(e);
            }
        }
    }

    public void play() {
        if (mp != null) {
            try {
                // Starting only when the player is not already playing lets play resume after
                // pause without disturbing a running player.
                if (!mp.isPlaying()) {
                    mp.start();
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                LogUtil.pst(e);
            }
        }
    }

    public void playAsync(String path) {

        if (mp != null) {
            try {
                // Preparation here is synchronous, so this call blocks until the source is ready.
                // Any failure is logged and start is not reached.
                this.setDataSource(path);
                mp.start();
            } catch (IllegalArgumentException e) {
                LogUtil.pst(e);
            } catch (IllegalStateException e) {
                LogUtil.pst(e);
            } catch (IOException e) {
                LogUtil.pst(e);
            } catch (SecurityException e) {
                LogUtil.pst(e);
            }
        }
    }

    public void playAsync(FileDescriptor descriptor, long offSet, long length) {

        if (mp != null) {
            try {
                this.setDataSource(descriptor, offSet, length);
                mp.start();
            } catch (IllegalArgumentException e) {
                LogUtil.pst(e);
            } catch (IllegalStateException e) {
                LogUtil.pst(e);
            } catch (IOException e) {
                LogUtil.pst(e);
            } catch (SecurityException e) {
                LogUtil.pst(e);
            }
        }
    }

    private void setDataSource(String path) throws IOException {
        if (mp != null) {
            // reset returns the player to its idle state, which setDataSource needs when a source
            // was loaded before.
            mp.reset();
            mp.setDataSource(path);
            mp.prepare();
        }
    }

    private void setDataSource(FileDescriptor descriptor, long offSet, long length) throws IOException {
        if (mp != null) {
            mp.reset();
            mp.setDataSource(descriptor, offSet, length);
            mp.prepare();
        }
    }


    public void onDestroy() {
        // The callback is cleared first, so nothing is forwarded while the player is stopped and
        // released.
        mICallBack = null;
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mICallBack != null) {
            mICallBack.onError(mp, what, extra);
        }
        // Returning false marks the error as unhandled, so MediaPlayer then also calls
        // onCompletion and the callback receives both events.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mICallBack != null) {
            mICallBack.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mICallBack != null) {
            mICallBack.onCompletion(mp, 0);
        }
    }
}
