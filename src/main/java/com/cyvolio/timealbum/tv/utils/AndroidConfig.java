/*
 * Forwards both version queries unchanged to com.cyvolio.library.utils.AndroidConfig.
 */
package com.cyvolio.timealbum.tv.utils;

/**
 * 本应用的版本信息，取自库里的同名类
 */
public class AndroidConfig {

    public static int getVersionCode() {
        return com.cyvolio.library.utils.AndroidConfig.getVersionCode();
    }

    public static String getVersionName() {
        return com.cyvolio.library.utils.AndroidConfig.getVersionName();
    }
}
