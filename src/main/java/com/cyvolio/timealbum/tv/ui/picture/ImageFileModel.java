/*
 * Presents one album record from a device, reached at a given IP, as a file entry that grids and
 * viewers can use. Size, type and path come straight from the record, and the path is URL-decoded
 * on every call. The thumbnail URL, large URL, year, month and duration text are worked out on
 * first request and cached in fields. The URLs are built by MediaFileWrapper from the IP and this
 * model. The video flag is copied once, at construction.
 */
package com.cyvolio.timealbum.tv.ui.picture;

import android.net.Uri;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.net.entities.Album;
import com.cyvolio.timealbum.tv.utils.ConvertUtil;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;
import com.cyvolio.timealbum.tv.xl_file.new_impl.wrapper.MediaFileWrapper;

import java.util.Calendar;
import java.util.Date;

public class ImageFileModel implements IFileOnDev {

    private boolean isVideo = true;
    private int showMonth = 0;
    private int showYear = 0;
    private String mIp;
    private Album mAlbum;

    String mThumbUrl, mLargeUrl;

    String mDurationStr;

    public ImageFileModel(String ip, Album album) {
        this.mIp = ip;
        this.mAlbum = album;
        isVideo = album.isVideo();
    }

    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public long getFileSize() {
        return mAlbum.size;
    }

    @Override
    public long getFileType() {
        return mAlbum.type;
    }

    @Override
    public boolean isDir() {
        return false;
    }

    @Override
    public String getPathOnDev() {
        return Uri.decode(mAlbum.path);
    }

    public String getThumbUrl() {
        // A null result from the builder is not cached, so the next call builds the URL again.
        if (mThumbUrl != null) {
            return mThumbUrl;
        }
        mThumbUrl = MediaFileWrapper.toolsGetMinPath(mIp, this);
        XLLog.e("Duke", "mThumbUrl--->" + mThumbUrl);
        return mThumbUrl;
    }

    public String getLargeUrl() {
        if (mLargeUrl != null) {
            return mLargeUrl;
        }
        mLargeUrl = MediaFileWrapper.toolsGetLargePath(mIp, this);
        return mLargeUrl;
    }

    private void _calculateDate() {
        // The album time is taken as seconds and scaled to milliseconds; for example, 86400 gives
        // 86,400,000 ms, a moment on 2 Jan 1970 UTC, which the calendar reads in the default time
        // zone.
        Date date = new Date(mAlbum.time * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; a computed month is therefore
        // never 0.
        showMonth = cal.get(Calendar.MONTH) + 1;
        showYear = cal.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Zero marks the date as not yet computed; one call fills both month and year.
        if (showMonth == 0) {
            _calculateDate();
        }
        return showMonth;
    }

    public int getYear() {
        if (showYear == 0) {
            _calculateDate();
        }
        return showYear;
    }

    public String getDurationString() {
        // A non-positive duration returns null before the cache is consulted, and callers may pass
        // that null straight to a TextView.
        if (mAlbum.duration <= 0) {
            return null;
        }
        if (mDurationStr != null) {
            return mDurationStr;
        }
        mDurationStr = ConvertUtil.getTimeString2(mAlbum.duration);
        return mDurationStr;
    }

}
