/*
 * Reads this app's own PackageInfo through the application context held by BaseApplication. It
 * returns the version code and name, with fallbacks when the lookup fails, and also checks the
 * running API level.
 */
package com.cyvolio.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyvolio.library.BaseApplication;

/**
 * 应用版本与系统版本信息
 */
public class AndroidConfig {
    private static final String TAG = "AndroidConfig";

    private static PackageInfo getPackageInfo() {
        // Call this only after BaseApplication.onCreate has run, because the context is null
        // before then.
        Context context = BaseApplication.getContext();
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

    /**
     * True when the device runs apiLevel or newer; for example isSDKSupport(16) on API 19 gives
     * true.
     */
    public static boolean isSDKSupport(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
