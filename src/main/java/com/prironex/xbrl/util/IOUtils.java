/*
 * Closes any number of resources in turn and skips nulls.
 */
package com.prironex.xbrl.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具类
 */
public class IOUtils {

    /**
     * 关闭流，忽略null与关闭时的IO异常
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            // An IOException from one close is dropped so that the remaining resources still get
            // closed. A runtime exception still propagates and stops the loop.
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
