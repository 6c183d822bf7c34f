/*
 * Fetches the download file list from the current device and reports the outcome through a
 * listener. getUrl builds a fixed query on the getXctlPort port. onResponse parses the JSON body
 * with the shared Gson instance and maps the rtn field and the list contents onto either the
 * success callback or an error message with its own code. onErrorResponse covers transport
 * failures from Volley.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.ui.dirmanager.DownloadFileItem;
import com.cyvolio.timealbum.tv.ui.dirmanager.DownloadFileResponse;
import com.cyvolio.timealbum.tv.utils.GsonProvider;

import java.util.List;

/**
 * 获取下载文件列表
 */
public class DevGetDownloadFileListRequest extends _BaseHttpRequest {
    private static final String TAG = DevGetDownloadFileListRequest.class.getSimpleName();
    private String mIp;
    private GetDownloadFileListCallbackListener mGetDownloadFileListCallbackListener;

    /**
     * Rejects an empty address and a null listener up front, so the later null checks on the
     * listener never skip a callback for objects built here.
     */
    public DevGetDownloadFileListRequest(String ip, GetDownloadFileListCallbackListener listener) {
        super();
        if (TextUtils.isEmpty(ip)) {
            throw new IllegalArgumentException("获取文件列表传入Url不能为空");
        }
        if (listener == null) {
            throw new IllegalArgumentException("获取文件列表回调接口不能为空");
        }
        this.mIp = ip;
        this.mGetDownloadFileListCallbackListener = listener;
    }

    @Override
    public String getUrl() {
        int port = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();
        StringBuilder sb = new StringBuilder();
        // start=0 with count=10000 asks for the whole list from the first entry in one page,
        // capped at 10000 items.
        sb.append("http://").append(mIp).append(":").append(port)
                .append("/dlna.csp?fname=dlna&opt=getdownloadfiles&start=0&count=10000&userid=123456&filetype=0&username=12345");
        XLLog.e(TAG, "getDownloadFileList Url-->" + sb.toString());
        return sb.toString();
    }

    @Override
    public void onResponse(String s) {
        XLLog.e(TAG, "getDownloadFileList response content-->" + s);
        try {
            // A body that is not valid JSON for DownloadFileResponse throws here. An empty body
            // makes Gson return null, so reading rtn throws. Both cases land in the catch block.
            DownloadFileResponse getDownloadFileResponse = GsonProvider.getInstance().getGson().fromJson(
                    s, DownloadFileResponse.class);
            int result = getDownloadFileResponse.rtn;
            if (result == 0) {        // 成功
                // rtn 0 with a missing or empty filelist is treated as a failure (code 014).
                // DevGetFileListRequest, by contrast, reports an empty directory as success.
                if (getDownloadFileResponse.filelist == null ||
                        getDownloadFileResponse.filelist.size() == 0) {
                    if (mGetDownloadFileListCallbackListener != null) {
                        mGetDownloadFileListCallbackListener.getDownloadFileListError("获取数据失败，请稍后重试(错误码014)");
                    }
                } else {
                    if (mGetDownloadFileListCallbackListener != null) {
                        mGetDownloadFileListCallbackListener.getDownloadFileListSuccess(getDownloadFileResponse.filelist);
                    }
                }
            } else if (result > 0) {    // 失败
                if (mGetDownloadFileListCallbackListener != null) {
                    mGetDownloadFileListCallbackListener.getDownloadFileListError("获取数据失败，请稍后重试(错误码015)");
                }
            } else {
                if (mGetDownloadFileListCallbackListener != null) {
                    mGetDownloadFileListCallbackListener.getDownloadFileListError("获取数据失败，请稍后重试(错误码016)");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse errors pass the exception message straight through, and that message can be
            // null for some exceptions, such as a NullPointerException.
            if (mGetDownloadFileListCallbackListener != null) {
                mGetDownloadFileListCallbackListener.getDownloadFileListError(e.getMessage());
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (mGetDownloadFileListCallbackListener != null) {
            // Every Volley error maps to code 017, whatever its details.
            mGetDownloadFileListCallbackListener.getDownloadFileListError("获取数据失败，请稍后重试(错误码017)");
        }
    }

    /**
     * The success method receives the non-empty list. The error method receives user-facing
     * message text.
     */
    public interface GetDownloadFileListCallbackListener {
        void getDownloadFileListSuccess(List<DownloadFileItem> fileList);

        void getDownloadFileListError(String content);
    }
}
