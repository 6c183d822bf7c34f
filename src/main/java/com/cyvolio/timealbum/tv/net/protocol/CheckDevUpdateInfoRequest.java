/*
 * Builds the device's auto-update query from a given address and the current device's getMpsPort
 * port, and exposes it as an RxJava Observable of DevUpdateInfoResponse. getObservable is the
 * entry point: it constructs the request, takes the raw string stream from the base class and maps
 * each body through the XML parser.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import android.text.TextUtils;

import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.response.DevUpdateInfoResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * 检查盒子是否有新版本
 */

public class CheckDevUpdateInfoRequest extends _BaseHttpRequest {
    private String path;
    private String mIp;

    /**
     * Fails fast on an empty address so getUrl never builds a URL without a host.
     */
    public CheckDevUpdateInfoRequest(String ip) {
        super();
        if (TextUtils.isEmpty(ip)) {
            throw new IllegalArgumentException("CheckDevUpdateInfoRequest协议传入请求地址不能为空");
        }
        this.mIp = ip;
    }

    @Override
    public String getUrl() {
        // The port comes from the device manager's current device when the URL is built, not from
        // the constructor argument.
        int port = XZBDeviceManager.getInstance().getCurrentDevice().getMpsPort();
        String url = "http://" + mIp + ":" + port
                + "/protocol.csp?fname=system&opt=auto_update&function=get&"
                + commonUrlParams();
        return url;
    }

    public static Observable<DevUpdateInfoResponse> getObservable(String ip) {
        return new CheckDevUpdateInfoRequest(ip).getRawResponseObservable()
                .map(new Func1<String, DevUpdateInfoResponse>() {
                    @Override
                    public DevUpdateInfoResponse call(String s) {
                        try {
                            return DevUpdateInfoResponse.fromXmlString(s);
                        } catch (Exception e) {
                            // Parse failures are wrapped in an unchecked exception because
                            // Func1.call cannot throw checked ones; RxJava then delivers it to
                            // subscribers as an error.
                            throw new RuntimeException(e);
                        }
                    }
                });
    }
}
