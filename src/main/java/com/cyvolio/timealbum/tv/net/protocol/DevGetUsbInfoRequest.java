/*
 * Queries the current device for USB disk information, either as an Observable of
 * XLUSBInfoResponse or through a listener callback. The Observable path uses the one-argument
 * constructor and the base class's toVolleyRequestRx. The listener path relies on onResponse,
 * which URL-decodes the body, parses it with the shared Gson instance and reports the first disk
 * on success. Each failure (non-zero rtn, no partition, parse error, Volley error) reaches
 * getUsbInfoFail with its own code.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.response.XLUSBInfoResponse;
import com.cyvolio.timealbum.tv.utils.GsonProvider;

import java.net.URLDecoder;

import rx.Observable;

/*
 * 获取USB磁盘信息
 */
public class DevGetUsbInfoRequest extends _BaseHttpRequest {
    private static final String TAG = DevGetUsbInfoRequest.class.getSimpleName();
    private final String mIp;
    /**
     * Null when the object is built with the one-argument constructor; onResponse and
     * onErrorResponse then report nothing.
     */
    private DevGetUsbInfoRequest.GetUsbInfoCallbackListener mListener;

    public DevGetUsbInfoRequest(String ip) {
        super();
        if (TextUtils.isEmpty(ip)) {
            throw new IllegalArgumentException("ip can not be empty");
        }
        this.mIp = ip;
    }

    /**
     * Unlike the address, the listener is not checked, so a null listener drops the results
     * without notice.
     */
    public DevGetUsbInfoRequest(String ip, DevGetUsbInfoRequest.GetUsbInfoCallbackListener listener) {
        super();
        if (TextUtils.isEmpty(ip)) {
            throw new IllegalArgumentException("getUsbInfo协议传入请求地址不能为空");
        }
        this.mIp = ip;
        this.mListener = listener;
    }

    @Override
    public String getUrl() {
        int port = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();
        StringBuilder sb = new StringBuilder();
        sb.append("http://" + mIp + ":").append(port)
                .append("/dlna.csp?fname=dlna&opt=getusbinfo&")
                .append(commonUrlParams());
        return sb.toString();
    }

    @Override
    public void onResponse(String response) {
        String content = response;
        XLLog.d(TAG, "getUsbInfo response content=" + content);
        try {
            // The whole body is URL-decoded before JSON parsing, and a literal '+' becomes a
            // space. If the body holds a malformed escape, the raw text is kept and parsed as is.
            content = URLDecoder.decode(content);
        } catch (IllegalArgumentException e) {
            XLLog.d(TAG, "decode崩溃");
        }
        XLLog.d(TAG, "getUsbInfo response 解码后content=" + content);
        try {
            XLUSBInfoResponse getUsbInfoResponse = GsonProvider.getInstance().getGson().fromJson(
                    content, XLUSBInfoResponse.class);
            int result = getUsbInfoResponse.rtn;
            if (result == 0) {        // 成功
                // When hasNoPartition returns false, only disklist.get(0) is passed on and any
                // further disks are ignored. An empty disklist at this point throws into the catch
                // block, which reports code 025.
                if (!getUsbInfoResponse.hasNoPartition()) {
                    if (mListener != null) {
                        mListener.getUsbInfoSuccess(getUsbInfoResponse.disklist.get(0));
                    }
                } else {
                    if (mListener != null) {
                        mListener.getUsbInfoFail("获取数据失败，请稍后重试(错误码022)");
                    }
                }
            } else if (result > 0) {    // 失败
                if (mListener != null) {
                    mListener.getUsbInfoFail("获取数据失败，请稍后重试(错误码023)");
                }
            } else {
                if (mListener != null) {
                    mListener.getUsbInfoFail("获取数据失败，请稍后重试(错误码024)");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                // Unlike the file-list requests, parse errors here report a fixed code (025)
                // rather than the exception message.
                mListener.getUsbInfoFail("获取数据失败，请稍后重试(错误码025)");
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (mListener != null) {
            mListener.getUsbInfoFail("获取数据失败，请稍后重试(错误码026)");
        }
    }

    /**
     * Uses the one-argument constructor, so no listener is attached and this class's listener
     * callbacks deliver nothing for this request.
     */
    public static Observable<XLUSBInfoResponse> getObservable(String ip) {
        return new DevGetUsbInfoRequest(ip).toVolleyRequestRx(XLUSBInfoResponse.class);
    }

    public interface GetUsbInfoCallbackListener {
        void getUsbInfoSuccess(XLUSBInfoResponse.DiskInfo diskInfo);

        void getUsbInfoFail(String content);
    }
}
