/*
 * Asks a caller-supplied URL for a photo count and reports it through a listener. The reply is
 * URL-decoded and parsed with org.json, then routed by rtn, and total is handed over on success. A
 * decode failure is only logged, and parsing goes on with the undecoded text. Parse and transport
 * failures report error codes 029 and 030.
 */
package com.cyvolio.timealbum.tv.net.protocol.deprecated;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.net.protocol.VideoListRequest;
import com.cyvolio.timealbum.tv.net.protocol._BaseHttpRequest;

import java.net.URLDecoder;

import org.json.JSONObject;

public class DevPhotoCountRequest extends _BaseHttpRequest {

	private static final String TAG = VideoListRequest.class.getSimpleName();

	private String mPhotoCountAddress;
	private PhotoCountCallbackListener mListener;

	public DevPhotoCountRequest(String photoAddress, PhotoCountCallbackListener listener) {
		// The check runs on the whole address, which getUrl returns unchanged.
		if (TextUtils.isEmpty(photoAddress)) {
			throw new IllegalArgumentException("ip can not be null");
		}
		this.mPhotoCountAddress = photoAddress;
		this.mListener = listener;
	}

	@Override
	public String getUrl() {
		return mPhotoCountAddress;
	}

	@Override
	public void onResponse(String response) {
		XLLog.d(TAG, "content=" + response);

		try {
			response = URLDecoder.decode(response);
		} catch (IllegalArgumentException e) {
			XLLog.d(TAG, "decode崩溃");

		}

		XLLog.d(TAG, "解码后content=" + response);

		try {
			JSONObject jsonObject = new JSONObject(response);
			// A reply with no rtn reads as -1 and ends in code 028. A positive rtn gives 027.
			int code = jsonObject.optInt("rtn", -1);
			if (code == 0) {
				// optInt gives 0 when total is missing, so such a reply reports a count of 0 as
				// success.
				int total = jsonObject.optInt("total");
				mListener.getPhotoCountSuccess(total);
			} else if (code > 0) {
				if (null != mListener) {
					mListener.getPhotoCountFail("获取数据失败，请稍后重试(错误码027)");
				}
			} else {
				if (null != mListener) {
					mListener.getPhotoCountFail("获取数据失败，请稍后重试(错误码028)");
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

				// Code 029 covers text that is not a JSON object, which makes JSONObject throw.
				mListener.getPhotoCountFail("获取数据失败，请稍后重试(错误码029)");

			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		if (null != mListener) {
			mListener.getPhotoCountFail("获取数据失败，请稍后重试(错误码030)");
		}
	}

	public interface PhotoCountCallbackListener {
		public void getPhotoCountSuccess(int count);
		public void getPhotoCountFail(String msg);
	}

}
