/*
 * Plain data holder for the videos played on one device: the device name plus a list of playback
 * records, with public fields and no logic.
 */
package com.cyvolio.timealbum.tv.ui.video;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类描述的是设备上视频播放记录
 */
public class DeviceVideoPlayRecord {
    public String deviceName;
    /**
     * Starts as an empty list, so callers can add records right after construction without a null
     * check.
     */
    public List<VideoPlayRecord> videoPlayRecordList = new ArrayList<VideoPlayRecord>();

    /**
     * With the no-argument constructor every field keeps its default (null, 0); the full
     * constructor copies its twelve arguments into the fields of the same names.
     */
    public static class VideoPlayRecord{
        public String time;
        public String videoName;
        public String serialName;
        public String filePath;
        public String imgPath;
        public String imagePath;
        public int type;
        public int serialFileCount;
        public long serialId;
        public long fileSize;
        public String firstLetter;
        public String fileName;

        public VideoPlayRecord(String time, String videoName, String serialName, String filePath, String imgPath, String imagePath, int type, int serialFileCount, long serialId, long fileSize, String firstLetter, String fileName) {
            this.time = time;
            this.videoName = videoName;
            this.serialName = serialName;
            this.filePath = filePath;
            this.imgPath = imgPath;
            this.imagePath = imagePath;
            this.type = type;
            this.serialFileCount = serialFileCount;
            this.serialId = serialId;
            this.fileSize = fileSize;
            this.firstLetter = firstLetter;
            this.fileName = fileName;
        }

        public VideoPlayRecord() {
        }
    }
}
