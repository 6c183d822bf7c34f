/*
 * Builds an HTTP URL on the currently selected device from its IP, HTTP port and a path that must
 * start with "/"; empty or null input gives "".
 */
package com.cyvolio.timealbum.tv.utils;

import android.text.TextUtils;

import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;

public class UrlUitl {

    public static String generateVideoPlayUrlWithFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        String url = "http://" + XZBDeviceManager.getInstance().getCurrentDevice().getIP()
                + ":" + XZBDeviceManager.getInstance().getCurrentDevice().getHttpPort() + filePath;
        return url;
    }
}
