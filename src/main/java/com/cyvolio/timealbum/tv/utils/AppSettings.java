/*
 * Persists app settings in one SharedPreferences file named after this class and opened in
 * multi-process mode. The file is looked up again on each call through the application context.
 */
package com.cyvolio.timealbum.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;

public class AppSettings {
    public static final String KEY_UPGRADE_DENY_VER_CODE = "KEY_UPGRADE_DENY_VER_CODE";

    private static SharedPreferences getSharedPreferences() {
        return TimeAlbumTVApplication.getContext().getSharedPreferences(AppSettings.class.getName(),
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns 0 when no denied version code has been saved.
     */
    public static int getLastDeniedApkVerCode() {
        return getSharedPreferences().getInt(KEY_UPGRADE_DENY_VER_CODE, 0);
    }

    /**
     * commit() writes synchronously; its success flag is dropped here, unlike in setString.
     */
    public static void saveLastDeniedApkVerCode(int vcode) {
        getSharedPreferences().edit().putInt(KEY_UPGRADE_DENY_VER_CODE, vcode).commit();
    }

    public static String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public static boolean setString(String key, String value) {
        // 同步写入
        return getSharedPreferences().edit().putString(key, value).commit();
    }

}
