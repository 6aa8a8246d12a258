/*
 * Maps course ids to paths under files/course, and measures and empties the zip and unzip folders
 * there. Every path helper goes through courseDir, which creates the folder first. Because of
 * that, even a size query or a clear leaves both folders in place. The rest are plain helpers:
 * reading a file as UTF-8 text, and formatting a byte count for display.
 */
package com.vallaria.tv.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import com.vallaria.tv.log.LogUtil;

/**
 * 课程缓存: downloaded packs in course/zip/ID.zip, unzipped courses in course/unzip/ID.
 */
public class FileUtil {

    /**
     * mkdirs runs on every call, so returned paths always have an existing parent, and a folder
     * removed by deleteCacheCourse comes back on the next call.
     */
    private static File courseDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), "course" + File.separator + name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Course 50 maps to files/course/zip/50.zip.
     */
    public static String getCourseDownloadPath(Context context, int id) {
        return new File(courseDir(context, "zip"), id + ".zip").getAbsolutePath();
    }

    public static String getCourseUnzipDir(Context context) {
        return courseDir(context, "unzip").getAbsolutePath();
    }

    public static boolean fileIsExit(File file) {
        return file != null && file.exists();
    }

    /**
     * The text of file, read from the assets under file's path when fromAssets is set; null when
     * it cannot be read.
     */
    public static String getFileContent(Context context, File file, boolean fromAssets) {
        // When fromAssets is set, the file's path is used as the asset name; try-with-resources
        // closes the stream on both paths.
        try (InputStream in = fromAssets ? context.getAssets().open(file.getPath()) : new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded as UTF-8.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.pst(e);
            return null;
        }
    }

    public static long getCacheSize(Context context) {
        return size(courseDir(context, "zip")) + size(courseDir(context, "unzip"));
    }

    public static void deleteCacheCourse(Context context) {
        delete(courseDir(context, "zip"));
        delete(courseDir(context, "unzip"));
    }

    /**
     * listFiles returns null for a plain file, whose length is then used; an empty folder gives an
     * empty array and so a size of 0.
     */
    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    /**
     * Children are deleted first because File.delete does not remove a folder that still has
     * entries; failures are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Bytes as B, KB, MB or GB with one decimal: 1572864 gives 1.5MB.
     */
    public static String formatFileSize(long size) {
        // Sizes below 1024 are printed as whole bytes, such as 1023B.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides while the value is still 1024 or more. For 1572864 bytes: 1536 KB, then 1.5 MB,
        // which is below 1024 and stops. Anything larger stops at GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot whatever the device locale is.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
