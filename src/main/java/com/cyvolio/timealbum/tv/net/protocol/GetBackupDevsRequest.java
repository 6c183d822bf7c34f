/*
 * Asks the current device for its list of backup devices and returns the parsed
 * DevGetBackupDevsResponse as an Observable through toVolleyRequestRx. getObservable is the entry
 * point and getUrl supplies the query.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.response.DevGetBackupDevsResponse;

import rx.Observable;

public class GetBackupDevsRequest extends _BaseHttpRequest {
    private String mIp;

    /**
     * The address is not validated, so an empty or null value goes straight into the URL as the
     * host.
     */
    public GetBackupDevsRequest(String ip) {
        this.mIp = ip;
    }

    public static Observable<DevGetBackupDevsResponse> getObservable(String ip){
        return new GetBackupDevsRequest(ip).toVolleyRequestRx(DevGetBackupDevsResponse.class);
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        int port = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();
        // The username parameter is sent with an empty value, ahead of the common parameters.
        sb.append("http://" + mIp + ":").append(port).append("/dlna.csp?fname=dlna&opt=getbackupdevs&username=&")
                .append(commonUrlParams());
        return sb.toString();
    }
}
