/*
 * Gson model of a getphotoalbum reply: a status code, the directory that was asked for, and one
 * File per entry in it.
 */
package com.cyvolio.timealbum.tv.net.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * getphotoalbum返回：目录下的文件，path和name为UTF-8 URL编码
 */
public class DevGetPhotoAlbumResponse {

    @Expose
    public int rtn;

    @Expose
    public String path;

    @Expose
    public List<File> filelist;

    /**
     * One directory entry; its path and name must be URL-decoded before display or comparison.
     */
    public static class File {
        /**
         * 所在目录
         */
        @Expose
        public String path;

        @Expose
        public String name;

        /**
         * 含"1"为文件夹
         */
        @Expose
        public String attribute;

        @Expose
        public long size;

        @Override
        public String toString() {
            return "File{path=" + path + ", name=" + name + ", attribute=" + attribute + ", size=" + size + "}";
        }
    }
}
