/*
 * Unpacks a zip file entry by entry with ZipFile, copying each file through an 8 KB buffer.
 * Directory entries only create folders.
 */
package com.vallaria.tv.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Zip {

    /**
     * Extracts every entry of zip under outDir, folders included.
     */
    public static void unZipFiles(File zip, String outDir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The entry name is joined under outDir as it stands, so "7/a/b/c.txt" lands in
                // outDir/7/a/b/c.txt.
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created for each file because an archive need not list a
                // folder entry before its files.
                out.getParentFile().mkdirs();
                // FileOutputStream truncates an existing file, so unpacking over an earlier copy
                // overwrites files of the same name.
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
