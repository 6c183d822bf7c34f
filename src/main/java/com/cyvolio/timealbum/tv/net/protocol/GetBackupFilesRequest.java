/*
 * Fetches one page of backed-up files from the current device, optionally filtered by a device id,
 * and returns it as an Observable of DevGetBackupFilesResponse. getBackupFiles builds the request
 * and passes it to toVolleyRequestRx, and getUrl supplies the paging query.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import android.text.TextUtils;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.response.DevGetBackupFilesResponse;

import rx.Observable;

public class GetBackupFilesRequest extends _BaseHttpRequest {

    private static final String TAG = GetBackupFilesRequest.class.getSimpleName();

    private String mIp;

    private int mStart;

    private int mCount;

    private String mDevId;

    /**
     * start and count are stored unchanged with no range check. ObtainFileRequest, by contrast,
     * clamps a negative count to 0.
     */
    public GetBackupFilesRequest(String ip, int start, int count, String devId) {
        super();
        mIp = ip;
        mStart = start;
        mCount = count;
        mDevId = devId;
    }

    @Override
    public String getUrl() {
        StringBuilder builder = new StringBuilder();

        int port = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();
        builder.append("http://")
                .append(mIp)
                .append(":")
                .append(port)
                .append("/dlna.csp?fname=dlna&opt=getbackupfiles")
                .append("&start=")
                .append(mStart)
                .append("&count=")
                .append(mCount)
                .append("&devid=")
                .append(TextUtils.isEmpty(mDevId) ? "" : mDevId)
                .append("&")
                .append(commonUrlParams());
        // The full URL is logged at error level each time it is built.
        XLLog.e(TAG, "GetBackupFilesRequest url-->" + builder.toString());
        return builder.toString();
    }

    public static Observable<DevGetBackupFilesResponse> getBackupFiles(String ip, int start, int count, String devId) {
        return new GetBackupFilesRequest(ip, start, count, devId).toVolleyRequestRx(DevGetBackupFilesResponse.class);
    }
}
