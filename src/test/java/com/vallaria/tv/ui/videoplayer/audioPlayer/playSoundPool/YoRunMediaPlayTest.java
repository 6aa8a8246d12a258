/*
 * Feeds YoRunMediaPlay two progress updates, starts it, and compares the sequence of raw clips its
 * SoundPool played with the expected announcement.
 */
package com.vallaria.tv.ui.videoplayer.audioPlayer.playSoundPool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.util.SparseIntArray;

import com.vallaria.tv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class YoRunMediaPlayTest {

    /** The raw clips played so far, in order, as Robolectric's SoundPool shadow recorded them. */
    private static List<Integer> played(YoRunMediaPlay voice) {
        // Reads the private SoundPool field sp, then the shadow's private idToRes map and
        // playedSounds list, to turn each played sound id back into its raw resource id.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(voice, "sp"));
        SparseIntArray idToRes = ReflectionHelpers.getField(pool, "idToRes");
        List<Integer> res = new ArrayList<>();
        for (ShadowSoundPool.Playback playback : ReflectionHelpers.<List<ShadowSoundPool.Playback>>getField(pool, "playedSounds")) {
            res.add(idToRes.get(playback.soundId));
        }
        return res;
    }

    @Test
    public void announcesEachNewWholeKilometreOnce() throws Exception {
        YoRunMediaPlay voice = new YoRunMediaPlay(RuntimeEnvironment.getApplication());
        // Both distances fall within whole kilometre 2. The expected clips announce the two
        // kilometres once, read 65 as one minute five seconds, and add nothing for the 2.8 call.
        voice.RealTimeBoroadcastOut(2.3, 65);
        voice.RealTimeBoroadcastOut(2.8, 70);
        voice.Start();
        // Polls for up to 300 rounds of 100 ms, 30 seconds in all, until ten clips have played;
        // the clips from Start() come last in the expected order.
        for (int i = 0; i < 300 && played(voice).size() < 10; i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(R.raw.girl_already_ran, R.raw.girl_two, R.raw.girl_km,
                R.raw.girl_consume, R.raw.girl_one, R.raw.girl_minute, R.raw.girl_five, R.raw.girl_second,
                R.raw.girl_comeon, R.raw.girl_start), played(voice));
    }
}
