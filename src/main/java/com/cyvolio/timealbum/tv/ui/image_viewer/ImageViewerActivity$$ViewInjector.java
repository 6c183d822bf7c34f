/*
 * Binds the activity's views from its layout. inject looks up viewPager and titleText, failing
 * with the field name in the message if either is missing, and casts them into mViewPager and
 * mTitleText; reset sets both fields back to null.
 */
package com.cyvolio.timealbum.tv.ui.image_viewer;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.timealbum.tv.R;

public class ImageViewerActivity$$ViewInjector<T extends com.cyvolio.timealbum.tv.ui.image_viewer.ImageViewerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.<ViewPager>castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.titleText, "field 'mTitleText'");
    target.mTitleText = finder.<TextView>castView(view, R.id.titleText, "field 'mTitleText'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
    target.mTitleText = null;
  }
}
