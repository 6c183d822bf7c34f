/*
 * Queries a device's bind information from a partner service by device ID. getObservable hands
 * back a deferred Observable, so the GET is sent only on subscription. The reply is parsed into
 * GetDeviceBindResponse by the base class's Gson.
 */
package com.cyvolio.timealbum.tv.net.protocol.rope;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.net.protocol._BaseHttpRequest;
import com.cyvolio.timealbum.tv.net.response.rope.GetDeviceBindResponse;

import rx.Observable;

/**
 * 查询设备绑定信息
 */

public class GetDeviceBindRequest extends _BaseHttpRequest {
    private static final String TAG = GetDeviceBindRequest.class.getSimpleName();

    private String mDeviceId;

    public GetDeviceBindRequest(String deviceId){
        mDeviceId = deviceId;
    }

    public Observable<GetDeviceBindResponse> getObservable() {
        // Each subscription sends a fresh request.
        return toVolleyRequestRx(GetDeviceBindResponse.class);
    }

    @Override
    public String getUrl() {
        String urlTmp = "http://partner-api.example/rope/queryDeviceBind?deviceId=";
        // The device ID is appended as given, with no encoding.
        urlTmp += mDeviceId;
        urlTmp += "&ct=27";

        XLLog.d(TAG, "getUrl = " + urlTmp);
        return urlTmp;
    }
}
