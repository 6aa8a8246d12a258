/*
 * Exercises the course download from the details screen against a FakeCourseServer that the app
 * reaches through the proxy settings. setUp answers course 50's details with a zip_url, so only
 * the path /50.zip matters to the server. Each test clicks play and idles the main looper until
 * the player's intent or a toast appears. The tests check several things: the unpacked files and
 * kept zip, the state after failures and error pages, playback from a saved course with the server
 * stopped, and that the course being downloaded is the one played.
 */
package com.vallaria.tv.ui.videodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.vallaria.tv.CourseList;
import com.vallaria.tv.FakeCourseServer;
import com.vallaria.tv.R;
import com.vallaria.tv.ui.videoplayer.ACVideoPlayer;
import com.vallaria.tv.util.FileUtil;
import com.vallaria.tv.util.Zip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseDownloadTest {

    /**
     * Gives the plain unzip test its own folder, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FakeCourseServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test; its constructor points the proxy settings at it.
        server = new FakeCourseServer();
        DetailsActivityTest.answerCourse(server, "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"id\":50,\"remark\":\"r\","
                + "\"zip_url\":\"http://packs.fitness-cdn.example/50.zip\"}}");
    }

    @After
    public void tearDown() {
        // Stopping restores the earlier proxy port.
        server.stop();
    }

    private static byte[] zip(String... entries) throws Exception {
        return zip(0, entries);
    }

    /** Each file holds its name, then padding random bytes. */
    private static byte[] zip(int padding, String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] pad = new byte[padding];
        // Random bytes do not compress, so padding of 2000 yields an archive of at least about
        // that many bytes.
        new Random().nextBytes(pad);
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) out.write(name.getBytes(StandardCharsets.UTF_8));
                if (!name.endsWith("/")) out.write(pad);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String playAndWait(DetailsActivity activity) throws Exception {
        ((Button) activity.findViewById(R.id.bt_play)).performClick();
        // Waits for either outcome: a started player or any toast.
        FakeCourseServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        // Returns the player's videoPath, or "toast " and the toast text when no player started.
        return player == null ? "toast " + ShadowToast.getTextOfLatestToast() : player.getStringExtra("videoPath");
    }

    private static DetailsActivity openCourse50() throws Exception {
        // The first card of the first row is the course with id 50 that setUp answers for.
        DetailsActivity activity = DetailsActivityTest.open(CourseList.setUpCourse().get(0).courseInfos.get(0));
        // The play button gaining focus is taken as the sign that the details have loaded.
        FakeCourseServer.idleUntil(() -> ((Button) activity.findViewById(R.id.bt_play)).isFocused());
        return activity;
    }

    @Test
    public void playDownloadsAndUnzipsTheCourseOnceThenOpensThePlayer() throws Exception {
        // The archive has a folder entry and two files.
        server.answers.put("/50.zip", zip("50/", "50/info.json", "50/media/jump.mp4"));
        DetailsActivity activity = openCourse50();
        Button play = activity.findViewById(R.id.bt_play);
        play.performClick();
        FakeCourseServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACVideoPlayer.class.getName(), player.getComponent().getClassName());
        File dir = new File(FileUtil.getCourseUnzipDir(activity), "50");
        assertEquals(dir.getAbsolutePath(), player.getStringExtra("videoPath"));
        // Each file holds its own entry name, so this checks that the right bytes were unpacked to
        // the right path.
        assertEquals("50/media/jump.mp4", new String(Files.readAllBytes(new File(dir, "media/jump.mp4").toPath()), StandardCharsets.UTF_8));
        // The downloaded zip is kept as well as the unpacked folder.
        assertTrue(new File(FileUtil.getCourseDownloadPath(activity, 50)).exists());
        // The label returns to 开始课程 after the download.
        assertEquals("开始课程", play.getText().toString());

        // A different archive is now served; other.mp4 must not appear, which shows the second
        // play used the course already unpacked.
        server.answers.put("/50.zip", zip("50/info.json", "50/media/other.mp4"));
        play.performClick();
        FakeCourseServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(dir.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("videoPath"));
        assertTrue(!new File(dir, "media/other.mp4").exists());
    }

    @Test
    public void aFailedDownloadToastsAndOffersTheDownloadAgain() throws Exception {
        DetailsActivity activity = openCourse50();
        // With the server stopped, the download request fails.
        server.stop();
        Button play = activity.findViewById(R.id.bt_play);
        play.performClick();
        FakeCourseServer.idleUntil(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("下载出错", ShadowToast.getTextOfLatestToast());
        // After the failure the button offers the download again and no player is started.
        assertEquals("下载课程", play.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anErrorPageIsNotKeptAsTheArchiveAndASavedCoursePlaysWithoutTheServer() throws Exception {
        DetailsActivity activity = openCourse50();
        String course = new File(FileUtil.getCourseUnzipDir(activity), "50").getAbsolutePath();
        // A 503 status with a 2000-byte body must give the error toast, not a course.
        server.status.put("/50.zip", 503);
        server.answers.put("/50.zip", new byte[2000]);
        assertEquals("toast 下载出错", playAndWait(activity));

        // The toast is reset so that the next wait sees only new toasts.
        ShadowToast.reset();
        server.status.clear();
        server.answers.put("/50.zip", zip(2000, "50/info.json"));
        assertEquals(course, playAndWait(activity));

        // With the server gone, the course saved on the previous play still opens.
        server.stop();
        assertEquals(course, playAndWait(activity));
    }

    @Test
    public void aCardChosenDuringTheDownloadDoesNotChangeTheCourseThatOpens() throws Exception {
        server.answers.put("/50.zip", zip("50/info.json"));
        DetailsActivity activity = openCourse50();
        ((Button) activity.findViewById(R.id.bt_play)).performClick();
        // Course 52's details are answered and chosen while the first download is still running.
        DetailsActivityTest.answerCourse(server, "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"id\":52,\"remark\":\"r\"}}");
        activity.switchCourse(CourseList.setUpCourse().get(0).courseInfos.get(1));
        FakeCourseServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The player still opens course 50, the course whose download was started.
        assertEquals(new File(FileUtil.getCourseUnzipDir(activity), "50").getAbsolutePath(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("videoPath"));
    }

    @Test
    public void unZipFilesExtractsNestedFoldersAndEmptyOnes() throws Exception {
        File zip = tmp.newFile("pack.zip");
        // The archive holds an empty folder, a nested file and a top-level file.
        Files.write(zip.toPath(), zip("7/empty/", "7/a/b/c.txt", "7/info.json"));
        File out = tmp.newFolder("out");
        Zip.unZipFiles(zip, out.getAbsolutePath());
        // The empty folder must exist even though no file is inside it.
        assertTrue(new File(out, "7/empty").isDirectory());
        assertEquals("7/a/b/c.txt", new String(Files.readAllBytes(new File(out, "7/a/b/c.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(out, "7/info.json").isFile());
    }
}
