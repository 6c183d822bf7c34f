/*
 * Binds five view fields of a DiskImageFragment from a view hierarchy through ButterKnife, and
 * clears them again. inject finds each id as a required view, casts it to the field's type and
 * assigns it. reset nulls every one of those fields so the fragment drops its view references.
 */
package com.cyvolio.timealbum.tv.ui.picture.disk_photos;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.timealbum.tv.R;

public class DiskImageFragment$$ViewInjector<T extends com.cyvolio.timealbum.tv.ui.picture.disk_photos.DiskImageFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so an id missing from the layout fails here with the quoted field
   * name in the message, not later as a null field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gv_files, "field 'mMediaGridView'");
    target.mMediaGridView = finder.castView(view, R.id.gv_files, "field 'mMediaGridView'");
    view = finder.findRequiredView(source, R.id.tv_titletext, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_titletext, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_date_month, "field 'mTvDateMonth'");
    target.mTvDateMonth = finder.castView(view, R.id.tv_date_month, "field 'mTvDateMonth'");
    view = finder.findRequiredView(source, R.id.tv_date_year, "field 'mTvDateYear'");
    target.mTvDateYear = finder.castView(view, R.id.tv_date_year, "field 'mTvDateYear'");
    view = finder.findRequiredView(source, R.id.layout_emptyview, "field 'mLayoutEmptyView'");
    target.mLayoutEmptyView = finder.castView(view, R.id.layout_emptyview, "field 'mLayoutEmptyView'");
  }

  /**
   * Nulls exactly the five fields that inject set.
   */
  @Override public void reset(T target) {
    target.mMediaGridView = null;
    target.mTvTitle = null;
    target.mTvDateMonth = null;
    target.mTvDateYear = null;
    target.mLayoutEmptyView = null;
  }
}
