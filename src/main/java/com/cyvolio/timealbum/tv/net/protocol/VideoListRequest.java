/*
 * Fetches one page of a device's video list and reports the outcome through a listener. getUrl
 * builds a GET URL from the constructor's paging, sort, type and series values, using the control
 * port of the device manager's current device. The reply is URL-decoded, parsed with Gson into
 * DevObtainRealVideosResponse, and routed by its rtn field. Decode, parse and transport failures
 * each pass a message with its own error code to the listener. With a null listener, results are
 * dropped.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.response.DevObtainRealVideosResponse;
import com.cyvolio.timealbum.tv.utils.GsonProvider;

import java.net.URLDecoder;

public class VideoListRequest extends _BaseHttpRequest {

	private static final String TAG = VideoListRequest.class.getSimpleName();
	private String mIp;
	private int mStartPos;
	private int mCount;
	private VideoListCallbackListener mListener;
	private int mSortBy;
	private int mType;
	private int mSortType;
	private int mSerialId;

	public VideoListRequest(String ip, int startPos, int count, int sortBy,
			int type, int sortType, int serialId, VideoListCallbackListener listener) {
		// TextUtils.isEmpty rejects both null and the empty string, so getUrl never builds a URL
		// with no host.
		if (TextUtils.isEmpty(ip)) {
			throw new IllegalArgumentException("ip can not be null");
		}
		this.mIp = ip;
		this.mStartPos = startPos;
		this.mCount = count;
		this.mSortBy = sortBy;
		this.mType = type;
		this.mSortType = sortType;
		this.mSerialId = serialId;
		this.mListener = listener;
	}

	@Override
	public String getUrl() {
		// The host comes from mIp, but the port is read from whatever device is current when
		// getUrl runs, not when the request was built.
		int port = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();

		String videoAddress = "http://" + mIp
				+ ":" + port + "/dlna.csp?fname=dlna&opt=getrealvideo&count=" + mCount + "&sortby=" + mSortBy
				+ "&type=" + mType + "&sorttype=" + mSortType + "&seriesid="
				+ mSerialId + "&from=0&userid=123456" + "&start=" + mStartPos;

		XLLog.e("Bram", "videoAddress--->" + videoAddress);
		return videoAddress;

	}

	@Override
	public void onResponse(String response) {
		XLLog.d(TAG, "content=" + response);

		try {
			// The one-argument decode uses the platform default charset and throws
			// IllegalArgumentException on a malformed escape such as "%zz", which ends the request
			// with code 001.
			response = URLDecoder.decode(response);
		} catch (IllegalArgumentException e) {
			XLLog.d(TAG, "decode崩溃");
			if (null != mListener) {
				mListener.getVideoListFail("获取数据失败，请稍后重试(错误码001)");
			}
			return;
		}

		XLLog.d(TAG, "解码后content=" + response);

		try {
			DevObtainRealVideosResponse devObtainRealVideosResponse = GsonProvider
					.getInstance().getGson()
					.fromJson(response, DevObtainRealVideosResponse.class);

			// rtn 0 means success, a positive rtn gives the "disk initializing" message, and a
			// negative rtn gives code 003.
			if (devObtainRealVideosResponse.rtn == 0) {
				if (null != mListener) {
					mListener.getVideoListSuccess(devObtainRealVideosResponse);
				}
			} else if (devObtainRealVideosResponse.rtn > 0) {
				if (null != mListener) {
					mListener.getVideoListFail("硬盘数据正在初始化，请稍后重试...");
				}
			} else {
				if (null != mListener) {
					mListener.getVideoListFail("获取数据失败，请稍后重试(错误码003)");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (null != mListener) {
				String msg = "";
				StackTraceElement es0[] = e.getStackTrace();
				for(StackTraceElement se:es0){
					msg = msg+se.toString();
				}

				// Code 004 covers Gson syntax errors and an empty reply, for which fromJson
				// returns null so reading rtn throws.
				mListener.getVideoListFail("获取数据失败，请稍后重试(错误码004)");

				
			}
		}

	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		if (null != mListener) {
			mListener.getVideoListFail("获取数据失败，请稍后重试(错误码005)");
		}
	}

	/**
	 * For each reply, a non-null listener gets exactly one of these two calls.
	 */
	public interface VideoListCallbackListener {
		public void getVideoListSuccess(DevObtainRealVideosResponse response);

		public void getVideoListFail(String msg);
	}

}
