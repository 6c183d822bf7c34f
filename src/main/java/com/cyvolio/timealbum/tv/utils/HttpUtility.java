/*
 * Downloads a URL to a local file and checks whether a string looks like a web address.
 * asynDownloadFile runs syncDownload on a new thread and relays progress messages, then a
 * completion message, back to the caller's thread through a Handler. syncDownload streams the body
 * into a .tmp sibling file and renames it into place only after reaching end of stream, polling
 * the callback for cancellation around each read. getUrl relies on isUrl, which accepts only
 * strings ending in one of a fixed list of domain suffixes.
 */
package com.cyvolio.timealbum.tv.utils;

import android.os.Handler;
import android.os.Message;

import com.cyvolio.library.utils.XLLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpUtility {


    private static String TAG = HttpUtility.class.getName();

    /**
     * isCanceled is polled on the download thread, while onProgressChange and onDownloadComplete
     * run on the thread that called asynDownloadFile.
     */
    public interface onAsyncDownloadCallback {
        boolean isCanceled();
        void onProgressChange(DownloadInfo downloadInfo);
        void onDownloadComplete(boolean isSuccess, String localPath);
    }
    /**
     *
     * @param remoteUrl
     * @param localWholePath 完整路径，包含文件名
     * @param callback
     */
    public static void asynDownloadFile(String remoteUrl, String localWholePath, onAsyncDownloadCallback callback) {
        XLLog.i(TAG, "url=" + remoteUrl);
        XLLog.i(TAG, "savePath=" + localWholePath);
        // The Handler binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, and every callback runs there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 0x1000 means success, 0x1001 failure, and 0x1002 progress with a
                    // DownloadInfo in obj; these match what the worker thread and syncDownload
                    // send.
                    case 0x1000:
                        XLLog.i(TAG, "下载完成");
                        if (callback != null) {
                            callback.onDownloadComplete(true, localWholePath);
                        }
                        break;
                    case 0x1001:
                        XLLog.i(TAG, "下载失败");
                        if (callback != null) {
                            callback.onDownloadComplete(false, localWholePath);
                        }
                        break;
                    case 0x1002:
                        XLLog.i(TAG, "下载进度="+((DownloadInfo) msg.obj).totalWritten+"/"+((DownloadInfo) msg.obj).contentLength);
                        if (callback != null) {
                            callback.onProgressChange((DownloadInfo) msg.obj);
                        }
                        break;
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                boolean ret = syncDownload(remoteUrl, localWholePath, handler, callback);

                // syncDownload returns false when cancelled, so a cancellation is reported as
                // onDownloadComplete(false, path).
                Message msg = handler.obtainMessage();
                if (ret) {
                    msg.what = 0x1000;
                } else {
                    msg.what = 0x1001;
                }

                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Returns true only when the whole body was read and the temp file renamed. A non-200 status,
     * an exception or a cancellation all give false. handler is used only when callback is
     * non-null.
     */
    public static boolean syncDownload(String remoteUrl, String localWholePath, Handler handler,
            onAsyncDownloadCallback callback) {
        XLLog.i(TAG, "syncDownload enter");
        boolean ret = false;


        HttpGet httpRequest = new HttpGet(remoteUrl);
        BufferedOutputStream bos = null;
        HttpClient httpClient = null;
        BufferedInputStream bis = null;
        long totalWritten = 0;
        File tmpFile = null;
        try {
            httpClient = new DefaultHttpClient();
            // Connecting may take up to 5 s, and each read may block up to 3 s; a timeout
            // exception ends the download with false.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3 * 1000);

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            if (responseCode == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();

                // 本地文件不存在则创建目录
                File localFile = new File(localWholePath);
                File parentDir = localFile.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                bis = new BufferedInputStream(inputStream);
                // Writing to the path plus .tmp keeps a partial file from appearing under the
                // final name.
                tmpFile = new File(localWholePath + ".tmp");
                bos = new BufferedOutputStream(new FileOutputStream(tmpFile));

                int len = 0;
                byte[] buf = new byte[4096];
                long startTime = System.currentTimeMillis();
                // Cancellation is checked before each read and again after it, so a chunk read
                // after a cancel is never written.
                while (callback == null || !callback.isCanceled()) {
                    len = bis.read(buf);
                    if (len == -1) {
                        bos.flush();
                        tmpFile.renameTo(new File(localWholePath));
                        ret = true;
                        break;
                    }

                    //暂停结束下载任务
                    if (callback != null && callback.isCanceled()) {
                        tmpFile.delete();
                        break;
                    }

                    bos.write(buf, 0, len);
                    totalWritten += len;

                    // 500 毫秒发送一次数据给UI线程
                    if (callback != null
                            && (System.currentTimeMillis() - startTime >= 500 || totalWritten == httpEntity
                            .getContentLength())) {
                        // A report goes out after 500 ms or once the byte count equals the
                        // reported length; an unknown length of -1 leaves only the timer. For
                        // example, a quick 10,000-byte body reads 4096, 8192, then 10,000 and
                        // reports once, at 10,000/10,000.
                        Message message = handler.obtainMessage();
                        message.what = 0x1002;
                        message.obj = new DownloadInfo(totalWritten, httpEntity.getContentLength());
                        message.sendToTarget();
                        startTime = System.currentTimeMillis();
                    }
                }

            } else {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs after success, failure or an exception; an IOException while closing is
            // only logged and leaves ret unchanged.
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                    bos = null;
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                }

                if (bis != null) {
                    bis.close();
                    bis = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Every unsuccessful outcome removes the partial temp file, including the error paths
            // that the loop itself does not handle.
            if (!ret && tmpFile != null) {
                tmpFile.delete();
            }
        }
        return ret;
    }

    /**
     * 自动添加协议头，如果url不是http地址，则返回null
     * @param url
     * @return
     */
    public static String getUrl(String url) {
        String tmpUrl = url;
        if (isUrl(tmpUrl)) {
            if (!tmpUrl.startsWith("http://") && !tmpUrl.startsWith("https://")) {
                tmpUrl = "http://" + tmpUrl;
            }
        } else {
            return null;
        }
        return tmpUrl;
    }

    public static boolean isUrl(String url) {
        boolean result = false;

        // Splits the value at its last dot. The tail must equal a listed suffix, ignoring case,
        // and the text before that dot must end in a letter, digit, underscore or hyphen. Anything
        // after the suffix, such as a path, makes the tail differ and fails the check.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9_-]+$", Pattern.CASE_INSENSITIVE);
        if (url.lastIndexOf(".") >= 0) {
            boolean urlSuffixResult = isUrlSuffix(url.substring(url.lastIndexOf("."), url.length()));
            if (urlSuffixResult) {
                Matcher matcher = pattern.matcher(url.substring(0, url.lastIndexOf(".")));
                if (matcher.find()) {
                    return true;
                }
            }
        }

        return result;
    }

    private static String[] urlSuffix = { ".com", ".cn", ".net", ".org", ".me", ".biz", ".hk", ".jp", ".tw" };

    private static boolean isUrlSuffix(String url) {
        boolean result = false;
        for (int i = 0; i < urlSuffix.length; i++) {
            if (url.equalsIgnoreCase(urlSuffix[i])) {
                return true;
            }
        }
        return result;
    }

}
