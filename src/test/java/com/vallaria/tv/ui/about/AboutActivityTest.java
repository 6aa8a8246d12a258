/*
 * Fills the course cache with known byte counts, opens AboutActivity and checks the size shown on
 * the clear-cache button. The test then clicks the button and checks that the cache files are gone
 * and that the label and toast change. A second case checks the toast and the unchanged label for
 * an empty cache.
 */
package com.vallaria.tv.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;

import com.vallaria.tv.R;
import com.vallaria.tv.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Writes a file of the given size filled with zero bytes, creating its folders first.
     */
    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    @Test
    public void showsTheCacheSizeAndClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One zip and two unpacked files: 1000 + 500 + 2048 = 3548 bytes.
        File zip = write(new File(FileUtil.getCourseDownloadPath(app, 50)), 1000);
        File info = write(new File(FileUtil.getCourseUnzipDir(app), "50/info.json"), 500);
        File video = write(new File(FileUtil.getCourseUnzipDir(app), "52/media/a.mp4"), 2048);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Focus must start on the QR code view.
        assertTrue(about.findViewById(R.id.iv_qr_code).isFocused());
        Button button = about.findViewById(R.id.bt_clear_cache);
        // 3548 / 1024 is about 3.46, which formatFileSize rounds to 3.5KB.
        assertEquals("清空缓存\n3.5KB", button.getText().toString());

        button.performClick();
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        // After a successful clear, the label loses its size line.
        assertEquals("清空缓存", button.getText().toString());
        assertFalse(zip.exists() || info.exists() || video.exists());
        // The size is 0 because deleteCacheCourse removed everything and getCacheSize recreates
        // only empty folders.
        assertEquals(0, FileUtil.getCacheSize(app));
    }

    @Test
    public void anEmptyCacheOnlyToasts() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Button button = about.findViewById(R.id.bt_clear_cache);
        assertEquals("清空缓存\n0B", button.getText().toString());
        button.performClick();
        // An already empty cache gives a different toast, and the label keeps its 0B line.
        assertEquals("已经成功清空缓存", ShadowToast.getTextOfLatestToast());
        assertEquals("清空缓存\n0B", button.getText().toString());
    }
}
