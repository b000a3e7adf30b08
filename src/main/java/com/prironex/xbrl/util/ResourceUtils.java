/*
 * Resolves a location that may start with "classpath:" to a File through the class loader.
 */
package com.prironex.xbrl.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 资源定位工具类
 */
public class ResourceUtils {

    private static final String CLASSPATH_PREFIX = "classpath:";

    /**
     * 获取"classpath:"位置对应的文件；类路径中不存在时返回一个不存在的文件
     */
    public static File getFile(String location) throws URISyntaxException {
        // The prefix is stripped when present; a location without it is looked up on the classpath
        // as is.
        String path = location.startsWith(CLASSPATH_PREFIX) ? location.substring(CLASSPATH_PREFIX.length()) : location;
        URL url = ResourceUtils.class.getClassLoader().getResource(path);
        // When the resource is not found, the result is new File(location) with the prefix still
        // in the name. A resource inside a jar has a non-hierarchical URI, which File(URI)
        // rejects.
        return url == null ? new File(location) : new File(url.toURI());
    }
}
