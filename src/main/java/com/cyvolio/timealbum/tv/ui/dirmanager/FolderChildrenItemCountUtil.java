/*
 * Counts the entries a querydir URL reports for a folder, with a blocking HttpURLConnection
 * request. The reply is read whole, parsed as JSON with rtn and filelist, and every entry except
 * the .private folder is counted. All failures collapse to 0, so a caller cannot tell an empty
 * folder from an error.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import com.cyvolio.library.utils.XLLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步请求目录下的项数
 */
public class FolderChildrenItemCountUtil {
    private static final String TAG = FolderChildrenItemCountUtil.class.getSimpleName();

    // 私有目录，文件列表中不显示，也不计数
    private static final String PRIVATE_PATH = ".private";

    /**
     * Blocking GET of a querydir url; must run off the UI thread. Returns the number of entries in
     * "filelist", or 0 when the request or the reply fails (never null).
     */
    public static Integer getFolderChildrenCountByUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Bounds the connect and each read wait to 5 s, so an unreachable device fails rather
            // than hanging the calling thread.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            // getResponseCode performs the request; with no method set, HttpURLConnection sends a
            // GET.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                XLLog.e(TAG, "querydir http code " + conn.getResponseCode() + ", url=" + url);
                return 0;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Reads the whole body into memory before parsing, since JSONObject needs the complete
            // text.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // A missing rtn counts as -1, so only an explicit 0 is accepted.
            if (json.optInt("rtn", -1) != 0) {
                return 0;
            }
            JSONArray fileList = json.optJSONArray("filelist");
            if (fileList == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < fileList.length(); i++) {
                JSONObject item = fileList.optJSONObject(i);
                // Names arrive URL-encoded and are decoded before the comparison. Entries that are
                // not JSON objects are still counted, so ["a", "b", ".private" as an object] gives
                // 2.
                if (item != null && PRIVATE_PATH.equals(URLDecoder.decode(item.optString("name"), "UTF-8"))) {
                    continue;
                }
                count++;
            }
            return count;
        } catch (Exception e) {
            XLLog.e(TAG, "getFolderChildrenCountByUrl fail: " + e + ", url=" + url);
            return 0;
        } finally {
            // Runs on every return path, including the early returns above.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
