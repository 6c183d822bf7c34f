package com.cyvolio.library.utils;

/**
 * 播放器动态库下载包的校验值
 */
public class UrlConfig {

    /**
     * Expected MD5 of the player lib zip for each ABI. No lib zip is published for this build, so
     * both are empty: an empty value matches no file, and no unverified lib gets installed.
     */
    private static final String VOD_PLAYER_LIB_MD5_X86 = "";
    private static final String VOD_PLAYER_LIB_MD5_ARMV6VFP = "";

    public static String getVodPlayerLibMD5X86() {
        return VOD_PLAYER_LIB_MD5_X86;
    }

    public static String getVodPlayerLibMD5Armv6vfp() {
        return VOD_PLAYER_LIB_MD5_ARMV6VFP;
    }
}
