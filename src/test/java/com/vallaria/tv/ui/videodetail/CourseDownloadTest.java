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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FakeCourseServer server;

    @Before
    public void setUp() throws Exception {
        server = new FakeCourseServer();
        DetailsActivityTest.answerCourse(server, "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"id\":50,\"remark\":\"r\","
                + "\"zip_url\":\"http://packs.fitness-cdn.example/50.zip\"}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static DetailsActivity openCourse50() throws Exception {
        DetailsActivity activity = DetailsActivityTest.open(CourseList.setUpCourse().get(0).courseInfos.get(0));
        FakeCourseServer.idleUntil(() -> ((Button) activity.findViewById(R.id.bt_play)).isFocused());
        return activity;
    }

    @Test
    public void playDownloadsAndUnzipsTheCourseOnceThenOpensThePlayer() throws Exception {
        server.answers.put("/50.zip", zip("50/", "50/info.json", "50/media/jump.mp4"));
        DetailsActivity activity = openCourse50();
        Button play = activity.findViewById(R.id.bt_play);
        play.performClick();
        FakeCourseServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACVideoPlayer.class.getName(), player.getComponent().getClassName());
        File dir = new File(FileUtil.getCourseUnzipDir(activity), "50");
        assertEquals(dir.getAbsolutePath(), player.getStringExtra("videoPath"));
        assertEquals("50/media/jump.mp4", new String(Files.readAllBytes(new File(dir, "media/jump.mp4").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(FileUtil.getCourseDownloadPath(activity, 50)).exists());
        assertEquals("开始课程", play.getText().toString());

        server.answers.put("/50.zip", zip("50/info.json", "50/media/other.mp4"));
        play.performClick();
        FakeCourseServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(dir.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("videoPath"));
        assertTrue(!new File(dir, "media/other.mp4").exists());
    }

    @Test
    public void aFailedDownloadToastsAndOffersTheDownloadAgain() throws Exception {
        DetailsActivity activity = openCourse50();
        server.stop();
        Button play = activity.findViewById(R.id.bt_play);
        play.performClick();
        FakeCourseServer.idleUntil(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("下载出错", ShadowToast.getTextOfLatestToast());
        assertEquals("下载课程", play.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unZipFilesExtractsNestedFoldersAndEmptyOnes() throws Exception {
        File zip = tmp.newFile("pack.zip");
        Files.write(zip.toPath(), zip("7/empty/", "7/a/b/c.txt", "7/info.json"));
        File out = tmp.newFolder("out");
        Zip.unZipFiles(zip, out.getAbsolutePath());
        assertTrue(new File(out, "7/empty").isDirectory());
        assertEquals("7/a/b/c.txt", new String(Files.readAllBytes(new File(out, "7/a/b/c.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(out, "7/info.json").isFile());
    }
}
