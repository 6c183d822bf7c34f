/*
 * Callback through which the presenter hands a finished folder listing to its screen.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album;

import com.cyvolio.timealbum.tv.net.response.DevGetPhotoAlbumResponse;
import com.cyvolio.timealbum.tv.ui.LTView;

public interface IPhotoAlbumView extends LTView {
    void onLoadData(DevGetPhotoAlbumResponse response);
}
