/*
 * Base for HTTP requests: subclasses give the URL and may override the method, headers, params and
 * callbacks, and the instance is wrapped in a _NormalVolleyRequest. toVolleyRequest returns an
 * uncached request that reports to this object's own onResponse and onErrorResponse, and the
 * caller must enqueue it. The sendOnSubscribe methods enqueue at once on the VolleyManager queue
 * through a RequestFuture and expose the result as an Observable, either raw or parsed by Gson.
 * toVolleyRequestRx and getRawResponseObservable defer that enqueue until each subscription.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.net.VolleyManager;
import com.cyvolio.timealbum.tv.utils.GsonProvider;

import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * DLNA协议在GET请求中，携带用户ID字段(userid)
 */
public abstract class _BaseHttpRequest implements Response.Listener<String>,
		Response.ErrorListener {

	private static final String TAG = "_BaseHttpRequest";

	public String commonUrlParams() {
		String commonParams = "userid=123456";
		return commonParams;
	}

	public int getMethod() {
		return Request.Method.GET;
	}

	public abstract String getUrl();

	public Map<String, String> getHeaders() {
		return null;
	}

	public Map<String, String> getParams() {
		return null;
	}

	public Request<String> toVolleyRequest() {
		_NormalVolleyRequest normalVolleyRequest = new _NormalVolleyRequest(this);
		normalVolleyRequest.setResponseListener(this);
		normalVolleyRequest.setErrorListener(this);
		// With caching off, every send goes to the network rather than Volley's cache.
		normalVolleyRequest.setShouldCache(false);
		return normalVolleyRequest;
	}

	@Override
	public void onResponse(String response) {
		// The default only logs, so a subclass sent through toVolleyRequest must override this to
		// see the reply.
		XLLog.e("_BaseHttpRequest, onResponse, do nothing");
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		XLLog.e("onErrorResponse, onResponse, do nothing");
	}

	// 立即入队请求，结果经Gson解析为responseClass
	public <T> Observable<T> sendOnSubscribe(final Class<T> responseClass){
		// The future is both listener and error listener. Observable.from(future) blocks the
		// subscribing thread in get() until Volley delivers, and a Volley error surfaces as
		// onError.
		RequestFuture<String> future = RequestFuture.newFuture();
		final _NormalVolleyRequest volleyRequest = new _NormalVolleyRequest(this);
		volleyRequest.setResponseListener(future);
		volleyRequest.setErrorListener(future);
		VolleyManager.getInstance().getQueue().add(volleyRequest);

		return Observable.from(future).map(new Func1<String, T>() {
			@Override
			public T call(String s) {
				XLLog.d("request", "_BaseHttpRequest,request complete, result:" + s);
				// This uses getExposeGson, a different Gson instance from the getGson used by
				// VideoListRequest.
				return GsonProvider.getInstance().getExposeGson().fromJson(s, responseClass);
			}
		});
	}

	// 延迟到订阅时才发送请求
	protected <T> Observable<T> toVolleyRequestRx(final Class<T> responseClass) {
		// Each subscription runs sendOnSubscribe again, so a retry or a second subscriber sends a
		// new request.
		return Observable.just(true).flatMap(new Func1<Boolean, Observable<T>>() {
			@Override
			public Observable<T> call(Boolean aBoolean) {
				return sendOnSubscribe(responseClass);
			}
		});
	}

	public Observable<String> sendOnSubscribe(){
		RequestFuture<String> future = RequestFuture.newFuture();
		final _NormalVolleyRequest volleyRequest = new _NormalVolleyRequest(this);
		volleyRequest.setResponseListener(future);
		volleyRequest.setErrorListener(future);
		VolleyManager.getInstance().getQueue().add(volleyRequest);

		// Unlike the typed variant, the raw reply string is passed through unparsed.
		return Observable.from(future);
	}

	public Observable<String> getRawResponseObservable() {
		return Observable.just(true).flatMap(new Func1<Boolean, Observable<String>>() {
			@Override
			public Observable<String> call(Boolean aBoolean) {
				return sendOnSubscribe();
			}
		});
	}
}
