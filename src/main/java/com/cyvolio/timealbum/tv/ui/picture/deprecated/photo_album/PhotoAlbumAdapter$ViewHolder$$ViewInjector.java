/*
 * Binds the grid cell's thumbnail and name views into a PhotoAlbumAdapter.ViewHolder. inject looks
 * each one up by id as a required view and casts it to the field's type, and reset clears both
 * fields. The ViewHolder constructor triggers inject through ButterKnife.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.timealbum.tv.R;

public class PhotoAlbumAdapter$ViewHolder$$ViewInjector<T extends com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album.PhotoAlbumAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_thumb, "field 'mIvThumb'");
        target.mIvThumb = finder.castView(view, R.id.iv_thumb, "field 'mIvThumb'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
        target.mTvName = finder.castView(view, R.id.tv_name, "field 'mTvName'");
    }

    @Override public void reset(T target) {
        target.mIvThumb = null;
        target.mTvName = null;
    }
}
