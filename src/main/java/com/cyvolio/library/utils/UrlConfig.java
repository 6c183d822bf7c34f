package com.cyvolio.library.utils;

import com.cyvolio.mediaplayer.MediaPlayerProxy;

/**
 * 播放器动态库下载包的地址和校验值
 */
public class UrlConfig {

    /**
     * The player lib zip (version 2.1.3.16) for each ABI, published on the app's upgrade host. Its
     * entries are the libraries themselves, at the top level.
     */
    private static final String VOD_PLAYER_LIB_URL_X86 = "http://upgrade.boxservice.example/vodplayer/vod_player_lib_x86.zip";
    private static final String VOD_PLAYER_LIB_URL_ARMV6VFP = "http://upgrade.boxservice.example/vodplayer/vod_player_lib_armv6vfp.zip";

    /**
     * MD5 of each zip above, written as VodPlayerDownloadManager.getFileMD5 gives it (lower-case
     * hex without leading zeros); VodPlayerInstallLibService installs only a zip that matches.
     */
    private static final String VOD_PLAYER_LIB_MD5_X86 = "85a27ecb1a61942225fae12c67239c81";
    private static final String VOD_PLAYER_LIB_MD5_ARMV6VFP = "448dacb527ca2e315a4aea13486fc750";

    /** The zip for this device: x86 gets its own, every other ABI the Armv6vfp one, as the installer checks. */
    public static String getVodPlayerLibUrl() {
        if (MediaPlayerProxy.getCpuABI().equals(MediaPlayerProxy.CPU_ABI_X86)) {
            return VOD_PLAYER_LIB_URL_X86;
        }
        return VOD_PLAYER_LIB_URL_ARMV6VFP;
    }

    public static String getVodPlayerLibMD5X86() {
        return VOD_PLAYER_LIB_MD5_X86;
    }

    public static String getVodPlayerLibMD5Armv6vfp() {
        return VOD_PLAYER_LIB_MD5_ARMV6VFP;
    }
}
