/*
 * Formats byte counts as text in binary units and seconds as clock-style durations.
 * convertFileSizeComp picks the unit and keeps the number of decimals in a FileSize, and
 * byteConvert renders it with two decimals. Negative input is treated as zero in both conversions.
 */
package com.cyvolio.timealbum.tv.utils;

import java.util.Locale;

/**
 * 大小与时长的显示格式
 */
public class ConvertUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 字节数转为带单位的文字，如 1536 → "1.50KB"
     */
    public static String byteConvert(long bytes) {
        return convertFileSizeComp(bytes, 2).getDescString();
    }

    /**
     * 按1024进位选单位，保留decimals位小数；不足1KB时为整数字节
     */
    public static FileSize convertFileSizeComp(long size, int decimals) {
        if (size < 0) {
            size = 0;
        }
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. For example, 1536
        // becomes 1.5 KB, while 5×1024^5 stops at 5120 TB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes never show decimals, so 1023 prints as "1023B"; a negative decimals value
        // counts as 0.
        return new FileSize(value, UNITS[unit], unit == 0 ? 0 : Math.max(decimals, 0));
    }

    /**
     * 秒数转为"mm:ss"，满一小时为"hh:mm:ss"
     */
    public static String getTimeString2(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hour = seconds / 3600;
        // 3725 s gives 1 h, 2 min and 5 s, which prints as "01:02:05"; 125 s gives "02:05".
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    public static class FileSize {
        private final double mValue;
        private final String mUnit;
        private final int mDecimals;

        FileSize(double value, String unit, int decimals) {
            mValue = value;
            mUnit = unit;
            mDecimals = decimals;
        }

        public String getDescString() {
            // Builds a pattern such as "%.2f"; Locale.US keeps the decimal point a dot regardless
            // of the device language.
            return String.format(Locale.US, "%." + mDecimals + "f", mValue) + mUnit;
        }
    }
}
