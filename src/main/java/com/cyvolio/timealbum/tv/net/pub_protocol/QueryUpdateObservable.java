/*
 * Builds the app-upgrade query as a _BaseHttpRequest whose URL carries this app's package name and
 * version code. toVolleyRequestRx turns it into an Rx Observable that yields the reply parsed into
 * QueryUpdateResponse. Only getUrl is overridden; method, headers and params come from the base
 * class.
 */
package com.cyvolio.timealbum.tv.net.pub_protocol;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;
import com.cyvolio.timealbum.tv.common.UrlConstants;
import com.cyvolio.timealbum.tv.net.protocol._BaseHttpRequest;
import com.cyvolio.timealbum.tv.net.response.QueryUpdateResponse;
import com.cyvolio.timealbum.tv.utils.AndroidConfig;

import rx.Observable;

/**
 * 查询APP升级信息
 */
public class QueryUpdateObservable {
    private static final String TAG = QueryUpdateObservable.class.getSimpleName();

    /**
     * Nothing is sent until subscription. The answer is parsed into QueryUpdateResponse.
     */
    public static Observable<QueryUpdateResponse> getSoftObservable() {
        // A new request object is made on every call, so each observable carries the current
        // version code.
        return new QueryUpdateRequest().getObservable();
    }

    private static class QueryUpdateRequest extends _BaseHttpRequest {

        Observable<QueryUpdateResponse> getObservable() {
            return toVolleyRequestRx(QueryUpdateResponse.class);
        }

        /**
         * The URL is assembled on every call rather than stored, and each call logs it.
         */
        @Override
        public String getUrl() {
            // For example "http://upgrade.boxservice.example/query?appid=com.cyvolio.timealbum.tv&versioncode=12".
            String url = UrlConstants.UPGRADE_FORMAL_URL + "/query?appid="
                    + TimeAlbumTVApplication.getContext().getPackageName()
                    + "&versioncode=" + AndroidConfig.getVersionCode();
            XLLog.d(TAG, "getUrl = " + url);
            return url;
        }
    }
}
