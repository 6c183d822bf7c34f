/*
 * Inherits the fields, filtering and paging count of DevObtainFileListResponse for getbackupfiles
 * replies, and adds plain getters for rtn and albumlist.
 */
package com.cyvolio.timealbum.tv.net.response;

import com.cyvolio.timealbum.tv.net.entities.Album;

import java.util.List;

/**
 * getbackupfiles返回：某个备份设备的照片和视频，分页获取；与get的返回同形
 */
public class DevGetBackupFilesResponse extends DevObtainFileListResponse {

    public int getRtn() {
        return rtn;
    }

    public List<Album> getAlbumlist() {
        return albumlist;
    }

    @Override
    public String toString() {
        // count is the unfiltered page size from getFileCount, or 0 when albumlist is null.
        return "DevGetBackupFilesResponse{rtn=" + rtn + ", count=" + getFileCount() + "}";
    }
}
