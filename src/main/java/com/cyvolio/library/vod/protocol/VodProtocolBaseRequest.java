package com.cyvolio.library.vod.protocol;

/**
 * What a play request has to supply for VodPlayerParamFactory.getParamFromVodProtocolBaseRequest.
 * Each kind of request fills these from its own source.
 */
public abstract class VodProtocolBaseRequest {

    public abstract String getCID();

    public abstract String getGCID();

    public abstract long getFileSize();

    public abstract String getUrl();

    public abstract String getTitle();

    public abstract int getVodType();

    public abstract VodProtocolManager.VodVideoFormat getVodVideoFormat();

    public abstract VodProtocolManager.VodSourceType getVodSourceType();
}
