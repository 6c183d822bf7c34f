/*
 * Holds an ordered list of EpisodeInfo objects plus a cursor, mCurEP, that marks the episode being
 * played, together with the source type and source page URL. Callers append episodes, read or
 * advance the current one, or jump to an episode with a given size type.
 */
package com.cyvolio.library.vod;

import com.cyvolio.library.vod.protocol.EpisodeInfo;
import com.cyvolio.library.vod.protocol.VodProtocolManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VodPlayerParams implements Serializable {
    private static final long serialVersionUID = 2023779537672018453L;

    private final List<EpisodeInfo> mEpisodeInfoList = new ArrayList<EpisodeInfo>();

    public VodProtocolManager.VodSourceType mVodSourceType;
    public int mCurEP = 0;
    public String mSourceUrl = null;

    public void addEpisode(EpisodeInfo ep) {
        mEpisodeInfoList.add(ep);
    }

    public void clearEpisodes() {
        mEpisodeInfoList.clear();
        mCurEP = 0;
    }

    public int getEpisodeCount() {
        return mEpisodeInfoList.size();
    }

    public EpisodeInfo getCurrentEpisode() {
        if (mCurEP >= 0 && mCurEP < mEpisodeInfoList.size())
            return mEpisodeInfoList.get(mCurEP);
        else
            return null;
    }

    public EpisodeInfo getNextEpisode() {
        // Advances the cursor but clamps it at the last episode, so repeated calls at the end keep
        // returning the last episode.
        mCurEP++;
        if(mCurEP >= mEpisodeInfoList.size()){
            mCurEP--;
        }
        return mEpisodeInfoList.get(mCurEP);
    }

    // 根据清晰度 切换参数
    public EpisodeInfo changeEpisodeBySizeType(int sizeType) {
        EpisodeInfo episode = null;
        // The first episode whose size type matches becomes current. If none matches, the cursor
        // is unchanged and the last episode in the list is returned; an empty list returns null.
        for (int i = 0; i < mEpisodeInfoList.size(); i++) {
            episode = mEpisodeInfoList.get(i);
            if (episode.mSizeType == sizeType) {
                mCurEP = i;
                break;
            }
        }
        return episode;
    }
}
