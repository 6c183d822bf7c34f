/*
 * Binds the fragment's folder grid, empty-folder panel and title text into its fields. inject
 * finds each one by id as a required view and casts it to the field type, so a layout missing any
 * of them fails at bind time. reset sets all three back to null. The fragment calls inject in
 * onCreateView and reset in onDestroyView, so the fields are usable only between those two calls.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.timealbum.tv.R;

public class PhotoAlbumFragment$$ViewInjector<T extends com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album.PhotoAlbumFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.gv_dir_children, "field 'mGvDirChildren'");
        target.mGvDirChildren = finder.castView(view, R.id.gv_dir_children, "field 'mGvDirChildren'");
        view = finder.findRequiredView(source, R.id.ll_empty_folder, "field 'mLlEmptyFolder'");
        target.mLlEmptyFolder = finder.castView(view, R.id.ll_empty_folder, "field 'mLlEmptyFolder'");
        view = finder.findRequiredView(source, R.id.tv_titletext, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.tv_titletext, "field 'mTitle'");
    }

    @Override public void reset(T target) {
        target.mGvDirChildren = null;
        target.mLlEmptyFolder = null;
        target.mTitle = null;
    }
}
