/*
 * Adapts a _BaseHttpRequest to Volley as a request whose result is the response body decoded to
 * text. Method and URL are read once, in the constructor. Headers and params are fetched from the
 * base request each time Volley asks for them. Listeners are set after construction: Volley parses
 * the body in parseNetworkResponse and then hands the string or the error to deliverResponse or
 * deliverError, which drop it when no listener was set.
 */
package com.cyvolio.timealbum.tv.net.protocol;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley请求：方法、URL、头和参数取自_BaseHttpRequest，响应体按字符串交给设置的监听
 */
class _NormalVolleyRequest extends Request<String> {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private final _BaseHttpRequest mBaseRequest;

    /**
     * Set after construction through setResponseListener; stays null until then.
     */
    private Response.Listener<String> mResponseListener;

    private Response.ErrorListener mErrorListener;

    public _NormalVolleyRequest(_BaseHttpRequest baseRequest) {
        // The base class gets no error listener; errors reach mErrorListener only through the
        // deliverError override below, so that listener can be set later.
        super(baseRequest.getMethod(), baseRequest.getUrl(), null);
        mBaseRequest = baseRequest;
    }

    public void setResponseListener(Response.Listener<String> listener) {
        mResponseListener = listener;
    }

    public void setErrorListener(Response.ErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * The stack adds these with putAll, so a null from the base becomes an empty map.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = mBaseRequest.getHeaders();
        return headers == null ? new HashMap<String, String>() : headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes a non-empty map into the body for POST or PUT; a null or empty map
        // means no body.
        return mBaseRequest.getParams();
    }

    /**
     * The body is decoded with the charset of Content-Type, UTF-8 when none is given.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // parseCharset reads the charset parameter of Content-Type, so "text/plain;
            // charset=GBK" decodes as GBK.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not know falls back to the platform default
            // charset.
            parsed = new String(response.data);
        }
        // The cache entry is derived from the response's caching headers, such as Cache-Control,
        // Expires and ETag.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With no listener the parsed body is discarded silently.
        if (mResponseListener != null) {
            mResponseListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Any error, whether timeout, HTTP status or parse failure, ends here; without a listener
        // it is dropped.
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
