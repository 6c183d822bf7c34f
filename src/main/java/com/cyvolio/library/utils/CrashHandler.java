package com.cyvolio.library.utils;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：先记录日志，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private static CrashHandler instance = new CrashHandler();

    private Context mContext;

    /**
     * The handler that was installed before init; it still decides what happens to the process.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init keeps the handler found by the first, so this one never chains to itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String pkg = mContext != null ? mContext.getPackageName() : "";
        XLLog.e(TAG, "uncaught exception in " + pkg + ", thread " + thread.getName() + ":\n"
                + Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
