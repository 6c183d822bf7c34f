/*
 * Binds the grid, the month and year labels, and the empty-state layout from the fragment's layout
 * into its fields by resource ID. inject looks up each view as required and casts it to the
 * field's widget type. The string argument names the field for the error raised when a view is
 * missing. reset clears all four references so the views can be released.
 */
package com.cyvolio.timealbum.tv.ui.picture.disk_photos;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.timealbum.tv.R;

public class DiskImageTabFragment$$ViewInjector<T extends com.cyvolio.timealbum.tv.ui.picture.disk_photos.DiskImageTabFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.gv_files, "field 'mMediaGridView'");
    target.mMediaGridView = (GridView) finder.castView(view, R.id.gv_files, "field 'mMediaGridView'");
    view = (View) finder.findRequiredView(source, R.id.tv_date_month, "field 'mTvDateMonth'");
    target.mTvDateMonth = (TextView) finder.castView(view, R.id.tv_date_month, "field 'mTvDateMonth'");
    view = (View) finder.findRequiredView(source, R.id.tv_date_year, "field 'mTvDateYear'");
    target.mTvDateYear = (TextView) finder.castView(view, R.id.tv_date_year, "field 'mTvDateYear'");
    view = (View) finder.findRequiredView(source, R.id.layout_emptyview, "field 'mLayoutEmptyView'");
    target.mLayoutEmptyView = (RelativeLayout) finder.castView(view, R.id.layout_emptyview, "field 'mLayoutEmptyView'");
  }

  @Override public void reset(T target) {
    target.mMediaGridView = null;
    target.mTvDateMonth = null;
    target.mTvDateYear = null;
    target.mLayoutEmptyView = null;
  }
}
