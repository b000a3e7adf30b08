/*
 * Concatenates two byte arrays into a new one.
 */
package com.prironex.xbrl.util;

/**
 * 字节数组工具类
 */
public class Util4Byte {

    /**
     * 合并两个字节数组：a 在前，b 在后
     */
    public static byte[] byteMerger(byte[] a, byte[] b) {
        byte[] merged = new byte[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        // b is copied starting at offset a.length, so {1,2} and {3} give {1,2,3}. A null array
        // throws.
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }
}
