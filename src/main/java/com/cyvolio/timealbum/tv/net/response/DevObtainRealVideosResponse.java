/*
 * Model of the getrealvideo reply: totals for videos and series and one mixed list of items. The
 * type field, 1 or 2, tells whether an item is a single video or a series. No field carries
 * @Expose, so a Gson configured to require it would skip every one of them.
 */
package com.cyvolio.timealbum.tv.net.response;

import java.util.List;

/**
 * getrealvideo返回：视频及剧集列表
 */
public class DevObtainRealVideosResponse {

    public int rtn;

    public int videototle;

    public int seriestotle;

    public List<RealVideoListItem> videolist;

    public static class RealVideoListItem {
        public String imagepath;

        public String imgpath;

        public String videoname;

        public String seriesname;

        /**
         * 剧集内的视频数
         */
        public int filecount;

        /**
         * 1 视频文件，2 剧集
         */
        public int type;

        public String filepath;

        public long seriesid;

        public long filesize;

        /**
         * 字母导航用的首字母，由界面填写
         */
        public String firstletter;
    }
}
