/*
 * Carries one device response object in a public field, with no behavior.
 */
package com.cyvolio.timealbum.tv.event;

import com.cyvolio.timealbum.tv.net.response.DevObtainRealVideosResponse;

public class VideoListEvent {
    public DevObtainRealVideosResponse devObtainRealVideosResponse;
}
