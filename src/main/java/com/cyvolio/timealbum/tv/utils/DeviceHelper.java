/*
 * Static helpers that report the free space on external storage and the screen width in pixels.
 */
package com.cyvolio.timealbum.tv.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.cyvolio.library.utils.XLLog;

import java.io.File;

/**
 * 设备存储与屏幕信息
 */
public class DeviceHelper {
    private static final String TAG = DeviceHelper.class.getSimpleName();

    /**
     * 外部存储的可用字节数；未挂载或无法读取时为0
     */
    public static long getAvailableExternalMemorySize() {
        // Covers removed, unmounted and read-only storage, since only MEDIA_MOUNTED passes.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Free bytes are the blocks available to apps times the block size: 1000 blocks of
            // 4096 bytes give 4096000.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            XLLog.e(TAG, "getAvailableExternalMemorySize: " + e);
            return 0;
        }
    }

    public static int getScreenWidth(Context context) {
        // Taken from the current display metrics, so the value follows the screen's orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
