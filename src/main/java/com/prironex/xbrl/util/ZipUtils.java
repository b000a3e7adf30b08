/*
 * Extracts a zip stream entry by entry into a directory, creating folders as it goes.
 */
package com.prironex.xbrl.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩包工具类
 */
public class ZipUtils {

    /**
     * 将zip中的每个条目写入目标目录
     */
    public static void unZipFiles(InputStream zip, String destDir) throws IOException {
        File dest = new File(destDir);
        // The wrapping stream is not closed here, so the caller keeps ownership of the stream it
        // passed in.
        ZipInputStream zipInputStream = new ZipInputStream(zip);
        ZipEntry entry;
        while ((entry = zipInputStream.getNextEntry()) != null) {
            // Entry names resolve relative to destDir, so "a/b.xml" lands in destDir/a/b.xml.
            File file = new File(dest, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                // Parent folders are made first, since a file entry may come without its directory
                // entry.
                file.getParentFile().mkdirs();
                // Copies only the current entry's bytes and overwrites a file already at that
                // path.
                Files.copy(zipInputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
