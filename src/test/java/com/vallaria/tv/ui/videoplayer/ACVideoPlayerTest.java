/*
 * Runs ACVideoPlayer on a course folder that open() writes to disk, with Robolectric's MediaPlayer
 * shadow set up so that each non-looping clip completes 500 ms after it starts. open() writes
 * info.json from the motion templates, launches the activity with the folder path and fires
 * surfaceCreated by hand, because the fake surface is never created by a real window. runUntil
 * then advances wall-clock time and main-looper time together until a condition holds. The tests
 * check combo progression to the end, the rest overlay, D-pad skipping, pausing with the centre
 * key, the close dialog round trip and teardown after a clip fails to load. played records every
 * data source the shadow was asked about, so the tests can confirm which files were loaded.
 */
package com.vallaria.tv.ui.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.vallaria.tv.R;
import com.vallaria.tv.ui.base.dialog.TVDialogActivity;
import com.vallaria.tv.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ACVideoPlayerTest {

    /**
     * The three templates differ in m_type, m_cnt, t_elapsed and file names. COUNT and TIME take
     * m_sleep through %d, and LAST always has 0.
     */
    private static final String COUNT = "{\"m_id\":\"1\",\"m_title\":\"开合跳\",\"m_type\":1,\"m_cnt\":2,\"t_elapsed\":1000,\"m_sleep\":%d,\"video_file\":\"a.mp4\",\"audio_file\":\"a.mp3\"}";
    private static final String TIME = "{\"m_id\":\"2\",\"m_title\":\"原地跑\",\"m_type\":2,\"m_cnt\":1,\"t_elapsed\":2000,\"m_sleep\":%d,\"video_file\":\"b.mp4\",\"audio_file\":\"b.mp3\"}";
    private static final String LAST = "{\"m_id\":\"3\",\"m_title\":\"深蹲\",\"m_type\":1,\"m_cnt\":1,\"t_elapsed\":500,\"m_sleep\":0,\"video_file\":\"c.mp4\",\"audio_file\":\"c.mp3\"}";

    /**
     * A copy-on-write list lets the test iterate it with contains() while the media side appends
     * to it, without a ConcurrentModificationException.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private File course;
    private ActivityController<ACVideoPlayer> controller;
    private ACVideoPlayer player;
    private TutorialPlayer tutorial;

    /**
     * The device's part: each media file is a 500 ms clip that stops and tells its listener when it
     * ends, while a looping player goes on without telling it, and the video decoder reports a
     * picture size.
     */
    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            // EMULATE makes calls made in the wrong player state behave as the shadow emulates a
            // real device, instead of being ignored or failing an assertion.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // These private shadow fields hold the reported video size, so the player sees a 64 by
            // 36 picture.
            ReflectionHelpers.setField(shadow, "videoWidth", 64);
            ReflectionHelpers.setField(shadow, "videoHeight", 36);
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each source reports a duration of 600000 ms and no preparation delay, so only the
            // event at 500 ms ends a clip.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
            info.scheduleEventAtOffset(500, (mp, shadow) -> {
                // A looping player passes the 500 ms mark without stopping or calling its
                // completion listener.
                if (!mp.isLooping()) {
                    shadow.doStop();
                    shadow.invokeCompletionListener();
                }
            });
            return info;
        });
        // The folder name 50 matches the id written into info.json by open().
        course = new File(FileUtil.getCourseUnzipDir(RuntimeEnvironment.getApplication()), "50");
    }

    private void open(String... motions) throws Exception {
        course.mkdirs();
        // The motion JSON objects are joined into the motions array, and motions_elapsed is fixed
        // at 3500 for every test.
        String info = "{\"id\":50,\"title\":\"c\",\"motions_elapsed\":3500,\"motions\":[" + String.join(",", motions) + "]}";
        Files.write(new File(course, "info.json").toPath(), info.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACVideoPlayer.class).putExtra("videoPath", course.getAbsolutePath());
        controller = Robolectric.buildActivity(ACVideoPlayer.class, intent).setup();
        player = controller.get();
        tutorial = player.findViewById(R.id.player);
        // No real window creates the surface, so each registered callback is told directly, which
        // lets playback start.
        ShadowSurfaceView.FakeSurfaceHolder holder = surface();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private ShadowSurfaceView.FakeSurfaceHolder surface() {
        return ((ShadowSurfaceView) Shadow.extract(player.findViewById(R.id.video_surface))).getFakeSurfaceHolder();
    }

    /** Lets real and looper time pass together until done holds, for at most 40 seconds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 800 rounds of 50 ms, which is the 40 second limit. The sleep lets other threads
        // make progress, while idleFor moves the looper clock by the same amount.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checks once more after the loop, so a condition that never held fails the test instead
        // of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private void key(int code) {
        player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private String ring() {
        // The circular progress view keeps its label in a private field named text, read here by
        // reflection.
        return ReflectionHelpers.getField(player.findViewById(R.id.circular_progress), "text");
    }

    private boolean overlayShown() {
        return player.findViewById(R.id.rl_video_pause).getVisibility() == View.VISIBLE;
    }

    @Test
    public void runsACourseToItsEndAndCloses() throws Exception {
        open(String.format(COUNT, 0), String.format(TIME, 0), LAST);
        // The ring label is "3" as soon as the course starts, before any clip has ended.
        assertEquals("3", ring());
        runUntil(() -> tutorial.getCurrentCombo().m_title.equals("原地跑"));
        runUntil(() -> ring().endsWith("/2″"));
        runUntil(() -> tutorial.getCurrentCombo().m_title.equals("深蹲"));
        runUntil(player::isFinishing);

        String clock = ((TextView) player.findViewById(R.id.text_time)).getText().toString();
        // The elapsed clock must match 00:ss and be past 00:00, so the run took some seconds but
        // less than a minute.
        assertTrue(clock, clock.matches("00:\\d\\d") && !clock.equals("00:00"));
        // Each of the three combos is counted as finished.
        assertEquals(3, tutorial.getComboFinishedCnt());
        for (String audio : new String[] {"a.mp3", "b.mp3", "c.mp3"}) {
            // Each combo's audio file was handed to a MediaPlayer, compared by its absolute path.
            assertTrue(audio, played.contains(DataSource.toDataSource(new File(course, audio).getAbsolutePath())));
        }
    }

    @Test
    public void theLastCountedComboStopsItsClipWhenItEnds() throws Exception {
        // A single combo with no rest, so the video player is checked just after the last combo
        // ends.
        open(String.format(COUNT, 0));
        runUntil(() -> tutorial.getComboFinishedCnt() == 1);
        // The video wrapper is read from the tutorial's private mPlayer field, and its inner
        // MediaPlayer must have stopped.
        MKMediaplayer video = ReflectionHelpers.getField(tutorial, "mPlayer");
        assertFalse(video.mMediaPlayer.isPlaying());
    }

    @Test
    public void aClipThatFailsToLoadWhenTheSurfaceReturnsLeavesThePlayerClosable() throws Exception {
        open(String.format(COUNT, 0), LAST);
        // Waits until a.mp4 has loaded once, so the exception registered next only affects the
        // reload.
        runUntil(() -> played.contains(DataSource.toDataSource(new File(course, "a.mp4").getAbsolutePath())));
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(course, "a.mp4").getAbsolutePath()), new IOException("gone"));
        ShadowSurfaceView.FakeSurfaceHolder holder = surface();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Destroying and recreating the surface makes the player load a.mp4 again, and that
            // load now throws an IOException. The test passes if the teardown below raises
            // nothing.
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void restsAfterAComboWithSleepThenGoesOn() throws Exception {
        // A 2000 ms rest follows the first combo, and the overlay appears during it.
        open(String.format(COUNT, 2000), LAST);
        runUntil(this::overlayShown);
        // While resting, the current combo has already moved on to the next one, 深蹲.
        assertEquals("深蹲", tutorial.getCurrentCombo().m_title);
        assertEquals("休息时间", ((TextView) player.findViewById(R.id.tv_rest_content)).getText().toString());
        runUntil(() -> !overlayShown());
        // Once the overlay hides, the countdown text is cleared to empty.
        assertEquals("", ((TextView) player.findViewById(R.id.tv_rest_time)).getText().toString());
    }

    @Test
    public void dpadSkipsBetweenCombosAndStopsAtTheEnds() throws Exception {
        open(String.format(COUNT, 2000), String.format(TIME, 0), LAST);
        // DPAD_LEFT on the first combo stays put, and the previous button is hidden there.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("开合跳", tutorial.getCurrentCombo().m_title);
        assertEquals(View.GONE, tutorial.getmBtnPrev().getVisibility());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("深蹲", tutorial.getCurrentCombo().m_title);
        // On the last combo the next button is hidden, and a further DPAD_RIGHT does not move past
        // it.
        assertEquals(View.GONE, tutorial.getmBtnNext().getVisibility());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("深蹲", tutorial.getCurrentCombo().m_title);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("原地跑", tutorial.getCurrentCombo().m_title);
        // Skipping over a combo with m_sleep 2000 does not show the rest overlay.
        assertFalse(overlayShown());
    }

    @Test
    public void centreKeyPausesWithTheCurrentComboAndResumes() throws Exception {
        open(String.format(COUNT, 0), LAST);
        // The centre key pauses playback and shows the overlay, labelled with "当前动作:" and the
        // current combo's title on the next line.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(overlayShown());
        assertEquals("当前动作:\n开合跳", ((TextView) player.findViewById(R.id.tv_current_action)).getText().toString());
        // While paused, DPAD_RIGHT does not change the combo; the centre key then resumes playback
        // and hides the overlay.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("开合跳", tutorial.getCurrentCombo().m_title);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(overlayShown());
    }

    @Test
    public void closeAsksFirstThenNoResumesAndYesCloses() throws Exception {
        open(String.format(COUNT, 0), LAST);
        player.findViewById(R.id.btn_close).performClick();
        // Robolectric only records the started activity, so the test builds the dialog from the
        // recorded intent and later delivers its result back to the player by hand.
        Intent ask = shadowOf(player).getNextStartedActivityForResult().intent;
        TVDialogActivity dialog = Robolectric.buildActivity(TVDialogActivity.class, ask).setup().get();
        assertEquals(player.getString(R.string.d_exit_title), ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals(player.getString(R.string.d_course_desc), ((TextView) dialog.findViewById(R.id.tv_dialog_desc)).getText().toString());
        dialog.findViewById(R.id.bt_dialog_no).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());

        // RESULT_CANCELED leaves the player open, and it still accepts D-pad input afterwards.
        shadowOf(player).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(player.isFinishing());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("深蹲", tutorial.getCurrentCombo().m_title);

        player.findViewById(R.id.btn_close).performClick();
        ask = shadowOf(player).getNextStartedActivityForResult().intent;
        dialog = Robolectric.buildActivity(TVDialogActivity.class, ask).setup().get();
        assertEquals(player.getString(R.string.d_course_yes), ((TextView) dialog.findViewById(R.id.bt_dialog_yes)).getText().toString());
        dialog.findViewById(R.id.bt_dialog_yes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // RESULT_OK makes the player finish.
        shadowOf(player).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(player.isFinishing());
    }
}
