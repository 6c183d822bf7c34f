package com.cyvolio.mediaplayer;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * Base of the players MediaPlayerProxy drives. It is a MediaPlayer, so a backend can hand itself
 * to the MediaPlayer listeners, and adds the track, subtitle and display calls the proxy forwards.
 * The concrete methods here are what a backend without that feature reports.
 */
public abstract class OriginalMediaPlayer extends MediaPlayer {

    public abstract void setDisplay(SurfaceView sv);

    public abstract ArrayList<String> getSubtitleList();

    public abstract ArrayList<String> getAudioTrackList();

    public abstract int getCurAudioTrackIndex();

    public abstract void setCurAudioTrackIndex(int index);

    public abstract void closeSubtitle();

    public abstract void openSubtitle();

    public abstract void setInnerSubtitle(int position);

    public abstract int getInnerSubtitleIndex();

    public abstract boolean isSubtitleOpen();

    /** Download speed of the data source in bytes per second, -1 when the backend cannot tell. */
    public int getDataSourceSpeed() {
        return -1;
    }

    /** The picture follows the surface size, so by default there is nothing to pass on. */
    public void changeVideoSize(int width, int height) {
    }

    /** A MediaPlayerProxy.SubtiteType bit set; NONE when no subtitle is loaded. */
    public int getSubtitleType() {
        return MediaPlayerProxy.SubtiteType.NONE;
    }

    public void setSubtitleCachePath(String path) {
    }

    public void loadSubtitleFromFile(String path) {
    }

    public void unloadSubtitleFile() {
    }
}
