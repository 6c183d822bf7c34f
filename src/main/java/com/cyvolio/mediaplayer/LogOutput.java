package com.cyvolio.mediaplayer;

import android.util.Log;

/**
 * Error output of the player package.
 */
public class LogOutput {
    public static void err(String tag, String msg) {
        Log.e(tag, msg);
    }
}
