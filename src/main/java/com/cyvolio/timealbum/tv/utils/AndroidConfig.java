package com.cyvolio.timealbum.tv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;

/**
 * 本应用的版本信息
 */
public class AndroidConfig {
    private static final String TAG = AndroidConfig.class.getSimpleName();

    private static PackageInfo getPackageInfo() {
        Context context = TimeAlbumTVApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            XLLog.e(TAG, "getPackageInfo: " + e);
            return null;
        }
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "" when the package info cannot be read.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
