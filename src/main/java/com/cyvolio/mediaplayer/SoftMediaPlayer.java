package com.cyvolio.mediaplayer;

/**
 * JNI entry of the native soft player (libuffmpeg + libuplayer2x). native_init is bound when
 * those libraries are loaded by MediaPlayerProxy.loadLibraries / loadLibrariesByPath; before that
 * a call throws UnsatisfiedLinkError, which both callers catch.
 */
public class SoftMediaPlayer {
    public static native void native_init();
}
