/*
 * Sends a heartbeat query to the current device and turns the reply into a pass or fail callback.
 * getUrl targets the heartbeat operation on the getXctlPort port. onResponse parses the body as
 * DeviceStatus and treats rtn 0 as alive. Any other rtn, a parse error or a Volley error reports
 * failure.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.response.DeviceStatus;
import com.cyvolio.timealbum.tv.utils.GsonProvider;

public class DevPingRequest extends _BaseHttpRequest {

    /**
     * Can be null because the constructor does not check it; the callbacks are then skipped.
     */
    private PingDeviceCallbackListener mListener;
    private String mIp;

    public interface PingDeviceCallbackListener {
        void pingDeviceSuccess();

        void pingDeviceFail();
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        int port = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();
        sb.append("http://" + mIp + ":").append(port)
                .append("/dlna.csp?fname=dlna&opt=heartbeat&client=android&")
                .append(commonUrlParams());
        return sb.toString();
    }

    @Override
    public void onResponse(String s) {
        XLLog.d("DevPingRequest", "onSuccess s = " + s);
        try {
            // An empty body makes Gson return null, so reading rtn throws and the catch block
            // reports failure.
            DeviceStatus status = GsonProvider.getInstance().getGson().fromJson(s, DeviceStatus.class);
            // Only an rtn of exactly 0 counts as success; positive and negative codes are not told
            // apart.
            if (status.rtn == 0) {
                if (mListener != null) {
                    mListener.pingDeviceSuccess();
                }
            } else {
                if (mListener != null) {
                    mListener.pingDeviceFail();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.pingDeviceFail();
            }
        }
    }

    public DevPingRequest(String ip, PingDeviceCallbackListener listener) {
        super();
        if (TextUtils.isEmpty(ip)) {
            throw new IllegalArgumentException("ip can not be empty");
        }
        this.mIp = ip;
        this.mListener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (mListener != null) {
            mListener.pingDeviceFail();
        }
    }
}
