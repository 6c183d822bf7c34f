/*
 * Gives the screen height in pixels and dp-to-pixel conversion, reading the application's display
 * metrics on each call.
 */
package com.cyvolio.timealbum.tv.utils;

import android.util.DisplayMetrics;

import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;

/**
 * 屏幕尺寸与dp换算，基于应用Context的显示参数
 */
public class ScreenUtils {

    private static DisplayMetrics getDisplayMetrics() {
        return TimeAlbumTVApplication.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3 dp at density
        // 1.5 is 4.5 + 0.5 → 5 px.
        return (int) (dpValue * getDisplayMetrics().density + 0.5f);
    }
}
