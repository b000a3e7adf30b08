/*
 * Reads a whole file into a byte array and takes a file name's extension in upper case.
 */
package com.prironex.xbrl.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 读取文件的全部字节
     */
    public static byte[] File2byte(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * 获取文件扩展名（最后一个点之后的部分，大写），没有扩展名时返回空串
     */
    public static String getUperFileExt(String fileName) {
        int index = fileName.lastIndexOf('.');
        // The extension starts after the last dot, so "a.b.ofd" gives "OFD". "README" has no dot
        // and gives "", and so does "x.".
        return index < 0 ? "" : fileName.substring(index + 1).toUpperCase();
    }
}
