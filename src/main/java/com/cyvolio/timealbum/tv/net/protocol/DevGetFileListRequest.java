/*
 * Lists one directory on the current device and delivers it as an XLDirChildren tree through a
 * listener. getUrl embeds the directory path in a querydir URL on the getXctlPort port. onResponse
 * parses the JSON with org.json, URL-decodes each entry name, turns its hex attribute string into
 * an int and adds one node per entry, then hands the tree to the success callback. A non-zero rtn,
 * a parse error or a Volley error goes to the error callback with its own message.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.ui.dirmanager.XLDirChildren;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取文件列表
 */
public class DevGetFileListRequest extends _BaseHttpRequest {
    private static final String TAG = DevGetFileListRequest.class.getSimpleName();
    private String mIp;
    private String mPath;
    private GetFileListCallbackListener mGetFileListCallbackListener;

    /**
     * The address and the listener are checked but the path is not; StringBuilder appends a null
     * path as the text "null".
     */
    public DevGetFileListRequest(String ip, String path,
            GetFileListCallbackListener listener) {
        super();
        if (TextUtils.isEmpty(ip)) {
            throw new IllegalArgumentException("获取文件列表传入Url不能为空");
        }
        if (listener == null) {
            throw new IllegalArgumentException("获取文件列表回调接口不能为空");
        }
        this.mIp = ip;
        this.mPath = path;
        this.mGetFileListCallbackListener = listener;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        int port = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();
        // The path is appended as given, without encoding, so callers must pass a value that is
        // already valid inside a query string. DevGetPhotoAlbumRequest, by contrast, encodes its
        // path.
        sb.append("http://").append(mIp).append(":").append(port).append("/dlna.csp?fname=dlna&opt=querydir&path=")
                .append(mPath).append("&userid=123456&type=&username=");
        XLLog.e(TAG, "getFileList Url-->" + sb.toString());
        return sb.toString();
    }

    @Override
    public void onResponse(String s) {
        XLLog.e(TAG, "getFileList response content-->" + s);
        XLDirChildren resultTree = new XLDirChildren();
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A missing rtn defaults to -1, so a body without one takes the negative branch (code
            // 020).
            int result = jsonObject.optInt("rtn", -1);
            if (result == 0) {        // 成功
                // rtn and path are filled in only on this branch. In the failure branches the tree
                // is never delivered.
                resultTree.setRtn(result);
                resultTree.setPath(jsonObject.optString("path", ""));
                JSONArray nodeArray = jsonObject.optJSONArray("filelist");
                // rtn 0 with no entries is reported as success with an empty directory.
                if (nodeArray == null || nodeArray.length() <= 0) {
                    if (mGetFileListCallbackListener != null) {
                        mGetFileListCallbackListener.getFileListSuccess(resultTree);
                    }
                } else {
                    // When the attribute is absent it defaults to "0x02". The two-character prefix
                    // is dropped and the rest is parsed as base 16, so "0x02" gives 2 and "0x10"
                    // gives 16.
                    String attribute = null;
                    for (int i = 0; i < nodeArray.length(); i++) {
                        // optJSONObject returns null for an element that is not an object, and the
                        // next line then throws, which sends the whole listing to the error
                        // callback.
                        JSONObject item = nodeArray.optJSONObject(i);
                        attribute = item.optString("attribute", "0x02");
                        // Names arrive URL-encoded and are decoded as UTF-8; a missing name
                        // becomes an empty string. A malformed percent escape throws and is caught
                        // below.
                        String name = URLDecoder.decode(item.optString("name"), "UTF-8");
                        // An attribute shorter than two characters, or one whose remainder is not
                        // valid hex, throws and is caught below. A missing size defaults to 0.
                        resultTree.addChild(new XLDirChildren.DirTreeNode(name, Integer.valueOf(attribute.substring("0x"
                                .length()), 16), item.optLong("size")));
                    }
                    if (mGetFileListCallbackListener != null) {
                        mGetFileListCallbackListener.getFileListSuccess(resultTree);
                    }
                }
            } else if (result > 0) {    // 失败
                if (mGetFileListCallbackListener != null) {
                    mGetFileListCallbackListener.getFileListError("获取数据失败，请稍后重试(错误码019)");
                }
            } else {
                if (mGetFileListCallbackListener != null) {
                    mGetFileListCallbackListener.getFileListError("获取数据失败，请稍后重试(错误码020)");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception aborts the whole listing: the tree is handed over only after the loop
            // finishes, so no partial result is delivered.
            if (mGetFileListCallbackListener != null) {
                mGetFileListCallbackListener.getFileListError(e.getMessage());
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (mGetFileListCallbackListener != null) {
            // Volley transport errors report code 021.
            mGetFileListCallbackListener.getFileListError("获取数据失败，请稍后重试(错误码021)");
        }
    }

    public interface GetFileListCallbackListener {
        void getFileListSuccess(XLDirChildren resultTree);

        void getFileListError(String content);
    }
}
