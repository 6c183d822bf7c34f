/*
 * A thin static wrapper over android.util.Log. Every message goes through String.valueOf, so a
 * null message is logged as the text "null".
 */
package com.cyvolio.library.utils;

import android.content.Context;
import android.util.Log;

/**
 * 日志输出，转发到android.util.Log
 */
public class XLLog {

    private static final String DEFAULT_TAG = "XLLog";

    /**
     * Tag of the one-argument forms: the package name once init has run.
     */
    private static String sTag = DEFAULT_TAG;

    /**
     * If the context or its package name is null, the current tag is kept; calling this again
     * replaces the tag.
     */
    public static void init(Context context) {
        if (context != null && context.getPackageName() != null) {
            sTag = context.getPackageName();
        }
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /**
     * Before init this uses "XLLog" as the tag.
     */
    public static void d(String msg) {
        Log.d(sTag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(sTag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
