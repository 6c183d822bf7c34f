package com.cyvolio.library.vod.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One playable episode. It travels inside VodPlayerParams as an Intent extra, so it and its nested
 * types are Serializable. Positions and durations are in milliseconds.
 */
public class EpisodeInfo implements Serializable {
    private static final long serialVersionUID = 6179234873315870231L;

    public String mCID;
    public String mGCID;
    public long mFileSize;
    public String mDurationStr;
    public String mUrl;
    public String mTitle;
    public int mVodType;
    public VodProtocolManager.VodVideoFormat mVodVideoFormat;
    public int mSizeType;
    public String mID;
    public String mTag;
    /** Online episodes are started only when this is set (the URL is ready to play). */
    public boolean mSliced = false;
    public boolean mHaveNext = false;
    public boolean mHavePrev = false;
    public ArrayList<SlicedUrlInfo> mSlicedUrlList;
    public boolean mIsFinished = true;
    public int mDuration = 0;
    public int mCurPlayPos = 0;

    private final ArrayList<SingleResourceData> mResourceDataList = new ArrayList<SingleResourceData>();

    public EpisodeInfo() {
    }

    public void addOneResourceData(SingleResourceData data) {
        if (data != null) {
            mResourceDataList.add(data);
        }
    }

    public static class SlicedUrlInfo implements Serializable {
        private static final long serialVersionUID = -3101528734790021457L;

        public String mSlicedUrl;
        public int mSlicedDuration;
    }

    public static class SingleResourceData implements Serializable {
        private static final long serialVersionUID = 4438265177860931924L;

        public String mName;
        public String mUrl;
    }
}
