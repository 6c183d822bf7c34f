/*
 * Builds the device's general file query (paging, sort order, tag filter, file type and business
 * type) and returns it as an Observable of DevObtainFileListResponse. The constructor turns its
 * inputs into query values, and getUrl joins them on the getXctlPort port. The two static
 * factories fix everything except address and paging for the personal image business type.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.response.DevObtainFileListResponse;

import rx.Observable;

public class ObtainFileRequest extends _BaseHttpRequest {
    private String mIp;

    /**
     * Each constant carries the text sent as the sortby value.
     */
    public enum SortBy {
        time("time"),
        name("name");
        private String mProtocolStr;

        SortBy(String protocolStr) {
            mProtocolStr = protocolStr;
        }

        public String getProtocolStr() {
            return mProtocolStr;
        }
    }

    /**
     * Codes sent as the businesstype parameter; the factories in this class use only
     * BUSNISSTYPE_PERSONEL_IMAGELIST.
     */
    public static final int BUSNISSTYPE_TIMELINE = 0x0001;
    public static final int BUSNISSTYPE_ALBUMLIST = 0x0002;//相册
    public static final int BUSNISSTYPE_VIDEOLIST = 0x0003;//视频

    public static final int BUSNISSTYPE_PERSONEL_IMAGELIST = 0x0323;//个人图片
    public static final int BUSNISSTYPE_PERSONEL_VIDEOLIST = 0x0324;//个人视频

    private int start = 0;

    private int count = 0;

    private String sortBy;//排序方式

    private long fileType;

    private String sortType;//升序或降序标识，升序为"up" 降序为"down"

    private String tagId;//查询条件标签id

    private int businessType;

    /**
     * sortBy must not be null, because its protocol string is read here. A negative count is
     * clamped, so -5 becomes 0. orderAsc maps to "up" or "down". A tag id of 0 or below becomes
     * "0", so -3 sends tagid=0 while 7 sends tagid=7.
     */
    public ObtainFileRequest(String ip, int bustype, int start, int count, long filetype, SortBy sortBy, boolean orderAsc, int tagid) {
        super();
        mIp = ip;
        businessType = bustype;
        this.start = start;
        this.count = count < 0 ? 0 : count;
        this.fileType = filetype;
        this.sortBy = sortBy.getProtocolStr();
        this.sortType = orderAsc ? "up" : "down";
        this.tagId = tagid > 0 ? String.valueOf(tagid) : "0";
    }

    /**
     * Both factories sort descending by time with no tag filter. They differ only in the file type
     * value passed: 17201 here and 821 in AllImagesRequest.
     */
    public static Observable<DevObtainFileListResponse> NonBackupImagesRequest(String ip, int start, int count) {
        return new ObtainFileRequest(ip,
                BUSNISSTYPE_PERSONEL_IMAGELIST,
                start,
                count,
                17201L,
                SortBy.time,
                false,
                0).toVolleyRequestRx(DevObtainFileListResponse.class);
    }

    public static Observable<DevObtainFileListResponse> AllImagesRequest(String ip, int start, int count) {
        return new ObtainFileRequest(ip, BUSNISSTYPE_PERSONEL_IMAGELIST,
                start,
                count,
                821L,
                SortBy.time,
                false,
                0).toVolleyRequestRx(DevObtainFileListResponse.class);
    }

    @Override
    public String getUrl() {
        int port = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();
        String url = "http://" + mIp;
        // Values are joined without encoding; all of them are numbers or strings fixed in the
        // constructor. For example, start 0 and count 20 with the factory defaults give
        // "&start=0&count=20&sortby=time&sorttype=down&tagid=0".
        url += ":" + port + "/dlna.csp?fname=dlna&opt=get" + "&start=" + start
                + "&count=" + count + "&sortby=" + sortBy + "&sorttype=" + sortType + "&tagid=" + tagId
                + "&type=" + fileType + "&businesstype=" + businessType + "&" + commonUrlParams();
        return url;
    }

}
