/*
 * Binds each view field of an UpgradeDialog to the view with the matching id in the dialog's
 * inflated layout, and later clears those fields. inject runs once per field: the Finder's
 * findRequiredView looks the id up in source, then castView casts the result to the field's widget
 * type. The quoted field name is only used in the error ButterKnife raises when a view is missing
 * or has the wrong type. reset nulls all thirteen fields so the dialog no longer holds references
 * to its views.
 */
package com.cyvolio.timealbum.tv.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.timealbum.tv.R;

public class UpgradeDialog$$ViewInjector<T extends com.cyvolio.timealbum.tv.ui.dialog.UpgradeDialog> implements ButterKnife.Injector<T> {
  /**
   * ButterKnife.inject(dialog) lands here with the dialog as both target and source, so every id
   * must exist in the layout set by setContentView beforehand.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails at once if the layout lacks this id, rather than leaving the field
    // null.
    view = (View) finder.findRequiredView(source, R.id.iv_part_1_icon, "field 'mIvPart1Icon'");
    target.mIvPart1Icon = (ImageView) finder.castView(view, R.id.iv_part_1_icon, "field 'mIvPart1Icon'");
    view = (View) finder.findRequiredView(source, R.id.tv_part_1_title, "field 'mTvPart1Title'");
    target.mTvPart1Title = (TextView) finder.castView(view, R.id.tv_part_1_title, "field 'mTvPart1Title'");
    view = (View) finder.findRequiredView(source, R.id.ll_part_1_icon, "field 'mLlPart1Icon'");
    target.mLlPart1Icon = (LinearLayout) finder.castView(view, R.id.ll_part_1_icon, "field 'mLlPart1Icon'");
    view = (View) finder.findRequiredView(source, R.id.tv_part_2_title, "field 'mTvPart2Title'");
    target.mTvPart2Title = (TextView) finder.castView(view, R.id.tv_part_2_title, "field 'mTvPart2Title'");
    view = (View) finder.findRequiredView(source, R.id.tv_part_2_ver, "field 'mTvPart2Ver'");
    target.mTvPart2Ver = (TextView) finder.castView(view, R.id.tv_part_2_ver, "field 'mTvPart2Ver'");
    view = (View) finder.findRequiredView(source, R.id.tv_part_2_details, "field 'mTvPart2Details'");
    target.mTvPart2Details = (TextView) finder.castView(view, R.id.tv_part_2_details, "field 'mTvPart2Details'");
    view = (View) finder.findRequiredView(source, R.id.ll_part_2_details, "field 'mLlPart2Details'");
    target.mLlPart2Details = (LinearLayout) finder.castView(view, R.id.ll_part_2_details, "field 'mLlPart2Details'");
    view = (View) finder.findRequiredView(source, R.id.tv_progress, "field 'mTvProgress'");
    target.mTvProgress = (TextView) finder.castView(view, R.id.tv_progress, "field 'mTvProgress'");
    view = (View) finder.findRequiredView(source, R.id.pb_progress, "field 'mPbProgress'");
    target.mPbProgress = (ProgressBar) finder.castView(view, R.id.pb_progress, "field 'mPbProgress'");
    view = (View) finder.findRequiredView(source, R.id.ll_part_3_progress, "field 'mLlPart3Progress'");
    target.mLlPart3Progress = (LinearLayout) finder.castView(view, R.id.ll_part_3_progress, "field 'mLlPart3Progress'");
    view = (View) finder.findRequiredView(source, R.id.btn_no, "field 'mBtnNo'");
    target.mBtnNo = (Button) finder.castView(view, R.id.btn_no, "field 'mBtnNo'");
    view = (View) finder.findRequiredView(source, R.id.btn_yes, "field 'mBtnYes'");
    target.mBtnYes = (Button) finder.castView(view, R.id.btn_yes, "field 'mBtnYes'");
    view = (View) finder.findRequiredView(source, R.id.ll_part_4_btns, "field 'mLlPart4Btns'");
    target.mLlPart4Btns = (LinearLayout) finder.castView(view, R.id.ll_part_4_btns, "field 'mLlPart4Btns'");
  }

  /**
   * Clears exactly the fields inject assigns; a field added to one method must be added to the
   * other.
   */
  @Override public void reset(T target) {
    target.mIvPart1Icon = null;
    target.mTvPart1Title = null;
    target.mLlPart1Icon = null;
    target.mTvPart2Title = null;
    target.mTvPart2Ver = null;
    target.mTvPart2Details = null;
    target.mLlPart2Details = null;
    target.mTvProgress = null;
    target.mPbProgress = null;
    target.mLlPart3Progress = null;
    target.mBtnNo = null;
    target.mBtnYes = null;
    target.mLlPart4Btns = null;
  }
}
