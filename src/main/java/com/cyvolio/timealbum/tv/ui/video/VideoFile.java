/*
 * Presents a video's poster image as a non-directory file on the device, giving IFileOnDev callers
 * its path and size. getPathOnDev returns the poster path unchanged, except for screenshots when
 * the ROM version is unknown, or at most 182 on a device for which isZQBDevice is false. Those
 * screenshots are redirected to a small thumbnail path built by getImageDiskPath, which puts the
 * file size into the file name.
 */
package com.cyvolio.timealbum.tv.ui.video;

import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;

public class VideoFile implements IFileOnDev {

    private String mPosterPath;
    private long mFileSize;
    private boolean isScreenShot;

    public VideoFile(String posterPath, long fileSize, boolean screenShot) {
        mPosterPath = posterPath;
        isScreenShot = screenShot;
        mFileSize = fileSize;
    }

    @Override
    public long getFileType() {
        return 0;
    }

    @Override
    public long getFileSize() {
        return mFileSize;
    }

    @Override
    public String getPathOnDev() {
        // A version of 0 or less is handled like an old ROM, so screenshots still get the
        // thumbnail path.
        int romVersionCode = XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode();
        //出现这种现象的原因是因为在getRomVersionCode有可能还未获取到romversioncode,导致romversioncode的值为0
        if (romVersionCode > 0) {
            // Newer ROMs, and devices for which isZQBDevice is true, get the poster path unchanged
            // even for screenshots.
            if (romVersionCode <= 182 && !XZBDeviceManager.getInstance().getCurrentDevice().isZQBDevice()) {
                if (isScreenShot) {
                    return getImageDiskPath(mPosterPath,true);
                }
                return mPosterPath;
            } else {
                return mPosterPath;
            }
        } else {
            if (isScreenShot) {
                return getImageDiskPath(mPosterPath,true);
            }
            return mPosterPath;
        }
    }

    @Override
    public boolean isDir() {
        return false;
    }

    /**
     * 获取小图的磁盘文件路径
     * @param screenShotPath 原始文件的路径
     * @param isMiniThumbnail 是否小图
     * @return
     */
    private String getImageDiskPath(String screenShotPath, boolean isMiniThumbnail) {
        // Needs more than four path segments, else returns an empty string. The first four
        // segments are kept and .Thumbs is inserted at index 4; because the array keeps its
        // length, the last original segment drops out of the directory part and becomes the file
        // name prefix. Example: /a/b/c/d/e.mp4 with size 1024 gives
        // /a/b/c/.Thumbs/d/e.mp4_min_1024.jpg.
        String[] pathItemArr = screenShotPath.split("/");
        if (pathItemArr.length <= 4) {
            return "";
        }
        String[] newpPathItemArr = new String[pathItemArr.length];
        newpPathItemArr[0] = pathItemArr[0];
        newpPathItemArr[1] = pathItemArr[1];
        newpPathItemArr[2] = pathItemArr[2];
        newpPathItemArr[3] = pathItemArr[3];
        newpPathItemArr[4] = ".Thumbs";
        //前四个元素完全复制，然后第五个位置是.Thumbs,之后的位置全部复制原数组前一个位置的
        for (int i = 5; i < newpPathItemArr.length; i++) {
            newpPathItemArr[i] = pathItemArr[i - 1];
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < newpPathItemArr.length; i++) {
            builder.append(newpPathItemArr[i]).append("/");
        }

        String miniThumbnailInfo;
        if(isMiniThumbnail){
            miniThumbnailInfo = String.format("%s_min_%d.jpg",pathItemArr[pathItemArr.length-1],getFileSize());
        } else {
            miniThumbnailInfo = String.format("%s_full_%d.jpg",pathItemArr[pathItemArr.length-1],getFileSize());
        }
        builder.append(miniThumbnailInfo);


        return builder.toString();
    }

}
