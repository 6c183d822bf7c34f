/*
 * Keeps a single Volley request queue, created from the application context when the class first
 * loads, so every caller of getQueue shares it.
 */
package com.cyvolio.timealbum.tv.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;

public class VolleyManager {

    private static VolleyManager instance = new VolleyManager();

    private RequestQueue mQueue;

    public RequestQueue getQueue() {
        return mQueue;
    }

    private VolleyManager() {
        mQueue = Volley.newRequestQueue(TimeAlbumTVApplication.getContext());

    }

    public static VolleyManager getInstance() {
        return instance;
    }

}
