package com.cyvolio.library.vod.protocol;

/**
 * Source types and video formats shared by the player parameters. The enums are serialized inside
 * VodPlayerParams, so constants may be added but not renamed.
 */
public class VodProtocolManager {

    public enum VodSourceType {
        normal,
        webpage,
        lixian,
        vod_history,
        cloudlist,
        local_appinner,
        local_system
    }

    public enum VodVideoFormat {
        flv,
        mp4
    }
}
