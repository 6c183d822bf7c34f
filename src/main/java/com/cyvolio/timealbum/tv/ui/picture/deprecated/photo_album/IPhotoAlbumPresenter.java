package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album;

public interface IPhotoAlbumPresenter {
    /**
     * Requests the listing of a device directory; the result reaches the view later.
     */
    void getPathData(String path);

    /** Drops a listing still under way, so that its result reaches no view. */
    void onDestroy();
}
