/*
 * Helpers for asking the PackageManager about apps. isApkInstalled looks up application info and
 * treats a failed lookup as not installed, except for one hard-coded package name that always
 * counts as installed. getAllVideoApp builds an ACTION_VIEW intent for video MIME types, puts a
 * hand-made player entry first, and then appends whatever activities getAllAppByIntent resolves
 * for that intent.
 */
package com.cyvolio.timealbum.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class APPUtil {

    /**
     * 根据包名判断应用程序是否已安装
     * 
     * @param context
     *            上下文
     * @param pkgName
     *            包名
     * @return true if is apk installed
     */
    public static boolean isApkInstalled(Context context, String pkgName) {
        boolean isInstalled = false;

        // A null or empty name skips every check and returns false.
        if (!TextUtils.isEmpty(pkgName)) {
            // App 自己伪造返回安装
            if (TextUtils.equals(pkgName, "com.cyvolio.library")) {
                isInstalled = true;
            } else {
                // getApplicationInfo throws when the package is unknown; the catch leaves
                // isInstalled false, so any lookup failure reads as not installed.
                try {
                    PackageManager pm = context.getPackageManager();
                    // Without GET_UNINSTALLED_PACKAGES, packages that were removed but whose
                    // data was kept are not matched.
                    pm.getApplicationInfo(pkgName, 0);

                    isInstalled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return isInstalled;
    }

    /**
     * 根据PackageManager.queryIntentActivities()
     * 
     * @return 返回所有符合Intent 可以响应的ACTION应用App
     */
    public static List<ResolveInfo> getAllAppByIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> resultList = pm.queryIntentActivities(intent, 0);

        return resultList;
    }

    /**
     * 获取可以相应的应用程序列表
     * @param context
     * @return
     */
    public static List<ResolveInfo> getAllVideoApp(Context context){
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        List<ResolveInfo> allVideoIntent = new ArrayList<ResolveInfo>();
        // 迅雷播放器
        ResolveInfo xlPlayerInfo = new ResolveInfo();
        // The hand-built entry is added first, so it is always index 0. Only its activity name and
        // package are filled in; every other ResolveInfo field keeps its default.
        xlPlayerInfo.activityInfo = new ActivityInfo();
        xlPlayerInfo.activityInfo.name = "com.cyvolio.library.vod.VodPlayerActivity";
        xlPlayerInfo.activityInfo.packageName = "com.cyvolio.library";
        allVideoIntent.add(xlPlayerInfo);
        // Query results are appended without de-duplication, so the same package can appear twice
        // if it also matches the intent.
        allVideoIntent.addAll(APPUtil.getAllAppByIntent(context, intent));
        return allVideoIntent;
    }
}
