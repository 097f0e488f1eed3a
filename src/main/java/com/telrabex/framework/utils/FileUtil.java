/*
 * Rewrites each "/" in a path using the platform file separator.
 */
package com.telrabex.framework.utils;

/**
 * <p>Title: 文件工具类</p>
 */
public class FileUtil {
    public FileUtil() {
    }

    public static String pathChange(String url) {
        String fileSeperator = System.getProperty("file.separator");
        // The separator is doubled because it is a regex-replacement escape, so on Windows "a/b"
        // becomes "a\b".
        url = url.replaceAll("/",
                             fileSeperator + fileSeperator);
        return url;
    }
}
