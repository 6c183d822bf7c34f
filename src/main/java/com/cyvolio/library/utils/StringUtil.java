/*
 * Extracts a decoded file name from a URL by plain string slicing, without parsing it as a URI.
 */
package com.cyvolio.library.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 从URL取文件名：最后一段路径，去掉查询参数并解码。
     * For example "http://h:80/media/sda1/%E7%94%B5%E5%BD%B1.mp4?x=1" gives "电影.mp4".
     */
    public static String parseFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        // The path is cut at whichever of '?' or '#' comes first.
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = path.substring(0, end);
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // When there is no '/', lastIndexOf gives -1 and the whole string is kept.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return Uri.decode(name);
    }
}
