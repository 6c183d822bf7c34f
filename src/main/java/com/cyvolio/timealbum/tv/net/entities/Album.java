/*
 * Data model for one album item, read and written by Gson through the exposed fields; type is a
 * bit mask that classifies the item.
 */
package com.cyvolio.timealbum.tv.net.entities;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Album {

    @Expose
    public long id;

    @Expose
    public String path;

    @Expose
    public Long time;

    @Expose
    public List<String> thumblist = new ArrayList<>();

    @Expose
    public long type;

    @Expose
    public long size;

    @Expose
    public long duration;

    @Expose
    public int rotation;

    @Expose
    public int width;

    @Expose
    public int height;

    /**
     * Bit 1 marks an image.
     */
    public boolean isImage() {
        return (type & 1) != 0;
    }

    /**
     * Any of bits 2, 4 or 8 marks a video, so type 3 counts as both image and video.
     */
    public boolean isVideo() {
        return (type & 2) != 0 || (type & 4) != 0 || (type & 8) != 0;
    }

    public interface THUMB_TYPE {
        String mini = "min";
        String full = "full";
    }

}
