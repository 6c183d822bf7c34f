/*
 * Declares what the main-screen presenter offers: pinging a device by IP, searching the LAN,
 * fetching photo counts or video lists from a URL, and reading disk information, with results
 * delivered through callback listeners.
 */
package com.cyvolio.timealbum.tv.ui;

import com.cyvolio.timealbum.tv.net.protocol.DevGetUsbInfoRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevPingRequest;
import com.cyvolio.timealbum.tv.net.protocol.VideoListRequest;
import com.cyvolio.timealbum.tv.net.protocol.deprecated.DevPhotoCountRequest;

public interface MainController {

	void pingDevice(String ip,DevPingRequest.PingDeviceCallbackListener pingDeviceCallbackListener);
	void getLanDevice();
	void getPhotoCount(String url, DevPhotoCountRequest.PhotoCountCallbackListener getPhotoCountListener);
	void getVideoList(String url, int startPos, int count, int sortBy, int type,
					  int sorttype, int serialId, VideoListRequest.VideoListCallbackListener listener);
	void getDiskSn(String ip, DevGetUsbInfoRequest.GetUsbInfoCallbackListener listener);
}
