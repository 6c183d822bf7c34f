/*
 * Gson model of one page of the type-filtered file list, plus a display list derived from it.
 * After parsing, callers run convertAndfilterVideos with the device IP to fill the ImageFileModel
 * list, then read it through getModels. getFileCount reports the raw page size, which drives the
 * next page's offset.
 */
package com.cyvolio.timealbum.tv.net.response;

import android.text.TextUtils;

import com.cyvolio.timealbum.tv.net.entities.Album;
import com.cyvolio.timealbum.tv.ui.picture.ImageFileModel;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * get(按类型取文件)返回：照片和视频，分页获取
 */
public class DevObtainFileListResponse {

    @Expose
    public int rtn;

    /**
     * 满足条件的文件总数
     */
    @Expose
    public int total;

    @Expose
    public List<Album> albumlist;

    /**
     * transient keeps Gson from reading or writing this list. It starts empty, so getModels never
     * returns null.
     */
    private transient List<ImageFileModel> mModels = new ArrayList<>();

    /**
     * 把本页的Album转换为显示用的ImageFileModel，只保留有路径的图片和视频
     */
    public void convertAndfilterVideos(String ip) {
        // A fresh list is built and swapped in at the end, so calling this again replaces the
        // models rather than appending to them.
        List<ImageFileModel> models = new ArrayList<>();
        if (albumlist != null) {
            for (Album album : albumlist) {
                // Null entries and entries with an empty path are skipped, because a model cannot
                // be built without a path.
                if (album == null || TextUtils.isEmpty(album.path)) {
                    continue;
                }
                // Entries that are neither image nor video, such as documents, are dropped, so
                // getModels can be shorter than getFileCount.
                if (album.isImage() || album.isVideo()) {
                    models.add(new ImageFileModel(ip, album));
                }
            }
        }
        mModels = models;
    }

    /**
     * Entries the device returned in this page, before filtering; the next page starts after them.
     */
    public int getFileCount() {
        return albumlist == null ? 0 : albumlist.size();
    }

    /**
     * Empty until convertAndfilterVideos has run.
     */
    public List<ImageFileModel> getModels() {
        return mModels;
    }
}
