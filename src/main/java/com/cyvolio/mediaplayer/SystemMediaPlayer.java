package com.cyvolio.mediaplayer;

import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvolio.library.utils.XLLog;

import java.util.ArrayList;

/**
 * The platform player. Playback, seeking and listeners are android.media.MediaPlayer's own; the
 * audio-track calls map onto its track API. It has no view to draw subtitles in here, so it
 * reports none.
 */
public class SystemMediaPlayer extends OriginalMediaPlayer {
    private static final String TAG = SystemMediaPlayer.class.getSimpleName();

    /** The setting bar shows only the track number for this name. */
    private static final String UNKNOWN_TRACK_NAME = "unkown";

    private int mCurAudioTrackIndex = 0;

    public SystemMediaPlayer() {
        super();
    }

    @Override
    public void setDisplay(SurfaceView sv) {
        SurfaceHolder holder = sv == null ? null : sv.getHolder();
        setDisplay(holder);
    }

    @Override
    public ArrayList<String> getAudioTrackList() {
        ArrayList<String> names = new ArrayList<String>();
        TrackInfo[] tracks = getTracks();
        if (tracks != null) {
            for (TrackInfo track : tracks) {
                if (track != null && track.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    String language = track.getLanguage();
                    if (TextUtils.isEmpty(language) || "und".equals(language)) {
                        language = UNKNOWN_TRACK_NAME;
                    }
                    names.add(language);
                }
            }
        }
        return names;
    }

    @Override
    public int getCurAudioTrackIndex() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                int selected = getSelectedTrack(TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                int index = getAudioTrackIndexes().indexOf(selected);
                if (index >= 0) {
                    mCurAudioTrackIndex = index;
                }
            } catch (RuntimeException e) {
                XLLog.w(TAG, "getCurAudioTrackIndex : " + e.getMessage());
            }
        }
        return mCurAudioTrackIndex;
    }

    /**
     * index counts audio tracks only (0 is the first audio track). An index outside the list, or
     * the track already playing, changes nothing.
     */
    @Override
    public void setCurAudioTrackIndex(int index) {
        ArrayList<Integer> audioTracks = getAudioTrackIndexes();
        if (index < 0 || index >= audioTracks.size()) {
            XLLog.d(TAG, "setCurAudioTrackIndex : no audio track " + index + " of " + audioTracks.size());
            return;
        }
        if (index == getCurAudioTrackIndex()) {
            return;
        }
        try {
            selectTrack(audioTracks.get(index));
            mCurAudioTrackIndex = index;
        } catch (RuntimeException e) {
            XLLog.w(TAG, "setCurAudioTrackIndex : " + e.getMessage());
        }
    }

    @Override
    public ArrayList<String> getSubtitleList() {
        return new ArrayList<String>();
    }

    @Override
    public void closeSubtitle() {
    }

    @Override
    public void openSubtitle() {
    }

    @Override
    public void setInnerSubtitle(int position) {
    }

    @Override
    public int getInnerSubtitleIndex() {
        return 0;
    }

    @Override
    public boolean isSubtitleOpen() {
        return false;
    }

    /** Positions in getTrackInfo() of the audio tracks, in order. */
    private ArrayList<Integer> getAudioTrackIndexes() {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        TrackInfo[] tracks = getTracks();
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i] != null && tracks[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    indexes.add(i);
                }
            }
        }
        return indexes;
    }

    /** Track info is only there once prepared; before that, or on failure, null. */
    private TrackInfo[] getTracks() {
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        }
        try {
            return getTrackInfo();
        } catch (RuntimeException e) {
            XLLog.w(TAG, "getTrackInfo : " + e.getMessage());
            return null;
        }
    }
}
