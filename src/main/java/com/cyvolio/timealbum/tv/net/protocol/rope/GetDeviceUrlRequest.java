/*
 * Queries the QR code content for a device from a partner service, keyed by terminal type and
 * device ID. getObservable returns a deferred Observable, so each subscription sends a new GET.
 * The reply is parsed into GetDeviceUrlResponse by the base class's Gson.
 */
package com.cyvolio.timealbum.tv.net.protocol.rope;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.net.protocol._BaseHttpRequest;
import com.cyvolio.timealbum.tv.net.response.rope.GetDeviceUrlResponse;

import rx.Observable;

/**
 * 查询二维码内容
 */

public class GetDeviceUrlRequest extends _BaseHttpRequest {
    private static final String TAG = GetDeviceUrlRequest.class.getSimpleName();

    private String mDeviceId;
    private int mTerminal;

    public GetDeviceUrlRequest(int terminal, String deviceId){
        mTerminal = terminal;
        mDeviceId = deviceId;
    }

    public Observable<GetDeviceUrlResponse> getObservable() {
        return toVolleyRequestRx(GetDeviceUrlResponse.class);
    }

    @Override
    public String getUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://partner-api.example/qrcode/queryQrcode");
        // The constructor's terminal goes into deviceType. Both values are appended without
        // encoding.
        urlBuilder.append("?deviceType=").append(mTerminal).append("&deviceId=").append(mDeviceId);
        urlBuilder.append("&ct=27");
        

        XLLog.d(TAG, "getUrl = " + urlBuilder.toString());
        return urlBuilder.toString();
    }
}
