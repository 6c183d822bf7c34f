package com.cyvolio.mediaplayer;

import android.os.Build;

/**
 * Process-wide player settings. isSoFileOk is set by MediaPlayerProxy.loadLibraries /
 * loadLibrariesByPath once the soft player's native libraries are loaded; until then the proxy
 * always builds the system player.
 */
public class InternalConfig {
    public static boolean isSoFileOk = false;
    /** Whether the native libraries cover every CPU this build runs on; only logged. */
    public static boolean allSupport = false;
    public static String cpuarch = Build.CPU_ABI;
}
