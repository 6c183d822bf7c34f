package com.cyvolio.timealbum.tv.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * 进程前后台判断
 */
public class ProcessUtils {

    /**
     * True when the top activity of the foremost task belongs to this app. When the system
     * reports no task, or on Android 5.0 and later, the app process's own importance decides.
     */
    public static boolean isMyProcessOnTopByTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        String packageName = context.getPackageName();
        List<ActivityManager.RunningTaskInfo> tasks = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                ? am.getRunningTasks(1) : null;
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName top = tasks.get(0).topActivity;
            return top != null && packageName.equals(top.getPackageName());
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == myPid) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
