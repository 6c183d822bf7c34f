/*
 * Builds a getphotoalbum query for a path on the current device and returns it as an Observable of
 * DevGetPhotoAlbumResponse through the base class's toVolleyRequestRx. The Type enum chooses the
 * query mode, and its integer value is sent as the type parameter.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import android.net.Uri;

import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.response.DevGetPhotoAlbumResponse;

import rx.Observable;

public class DevGetPhotoAlbumRequest extends _BaseHttpRequest {
    private final String mIp;
    private String mPath;
    private Type mType;

    /**
     * Each constant stores its wire value (0, 1 or 2) explicitly, so reordering the constants does
     * not change what is sent.
     */
    public enum Type {
        OnlyFilePath(0),
        BothFilePathThumb(1),
        OnlyCount(2);

        private int mType;

        Type(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * No argument is validated. A null type fails with a NullPointerException when getUrl reads
     * its value.
     */
    public DevGetPhotoAlbumRequest(String ip, String path, Type type) {
        this.mIp = ip;
        this.mPath = path;
        this.mType = type;
    }

    public static Observable<DevGetPhotoAlbumResponse> getObservable(String ip, String path, Type type) {
        return new DevGetPhotoAlbumRequest(ip, path, type).toVolleyRequestRx(DevGetPhotoAlbumResponse.class);
    }

    @Override
    public String getUrl() {
        int port = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();
        String url = "http://" + mIp;
        // Uri.encode escapes separators and spaces in the path, so "/a b" is sent as "%2Fa%20b".
        url += ":" + port + "/dlna.csp?fname=dlna&opt=getphotoalbum&path=" + Uri.encode(mPath)+ "&type=" + mType.getType();
        return url;
    }
}
