/*
 * Gives screen size and dp conversion from the display metrics of the application context. It
 * reads them again on every call and needs BaseApplication.onCreate to have run.
 */
package com.cyvolio.library.utils;

import android.util.DisplayMetrics;

import com.cyvolio.library.BaseApplication;

/**
 * 屏幕尺寸与dp换算，基于应用Context的显示参数
 */
public class ScreenUtils {

    private static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example 5 dp at density
        // 1.5 gives 7.5 + 0.5 = 8.0, which becomes 8.
        return (int) (dpValue * getDisplayMetrics().density + 0.5f);
    }
}
