/*
 * Presenter-to-screen callbacks: replace or extend the list, show a message, mark the end, or
 * report a failure.
 */
package com.cyvolio.timealbum.tv.ui.picture.disk_photos;

import com.cyvolio.timealbum.tv.ui.picture.ImageFileModel;

import java.util.List;

public interface IDiskImageView {
    /**
     * 提示
     *
     * @param msg
     */
    public void toast(String msg);

    /**
     * 为adapter更新图片列表
     * @param list
     */
    public void setData(List<ImageFileModel> list);

    public void appendData(List<ImageFileModel> list);

    /**
     * 设置加载完成(标识已加载到底)
     */
    public void setLoadComplete();

    /**
     * The presenter passes true when the request threw, and false when the device replied with a
     * non-zero code.
     */
    public void onFetchDataFail(boolean isNetCause);
}
