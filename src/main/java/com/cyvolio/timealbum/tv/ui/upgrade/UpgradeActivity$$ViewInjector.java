/*
 * Binds the upgrade screen's views to the fields of an UpgradeActivity and clears them again, in
 * the form that ButterKnife's Injector interface expects. inject looks up each id in the source
 * with findRequiredView, which fails if the view is absent, and casts it to the field's declared
 * type. reset sets the same thirteen fields back to null. The activity calls ButterKnife.inject
 * after setContentView and ButterKnife.reset in onDestroy, so the fields are only usable between
 * those two calls.
 */
package com.cyvolio.timealbum.tv.ui.upgrade;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.timealbum.tv.R;

public class UpgradeActivity$$ViewInjector<T extends UpgradeActivity> implements ButterKnife.Injector<T> {
    /**
     * source is the object searched for the ids. When the activity calls ButterKnife.inject(this),
     * source is the activity itself.
     */
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        android.view.View view;
        // The quoted field name goes into the error raised when the id is missing from the
        // inflated layout, so a layout change that drops an id fails here.
        view = (android.view.View) finder.findRequiredView(source, R.id.tv_upgrade_about_tips, "field 'mTvUpgradeAboutTips'");
        // castView returns the view typed as the target field. The field and layout element types
        // must match, or the cast fails.
        target.mTvUpgradeAboutTips = finder.castView(view, R.id.tv_upgrade_about_tips, "field 'mTvUpgradeAboutTips'");
        view = (android.view.View) finder.findRequiredView(source, R.id.rl_about_logo, "field 'mAboutLayout'");
        target.mAboutLayout = finder.castView(view, R.id.rl_about_logo, "field 'mAboutLayout'");
        view = (android.view.View) finder.findRequiredView(source, R.id.rl_current_version, "field 'mCurVersionLayout'");
        target.mCurVersionLayout = finder.castView(view, R.id.rl_current_version, "field 'mCurVersionLayout'");
        view = (android.view.View) finder.findRequiredView(source, R.id.tv_cur_ver, "field 'mTvCurVer'");
        target.mTvCurVer = finder.castView(view, R.id.tv_cur_ver, "field 'mTvCurVer'");
        view = (android.view.View) finder.findRequiredView(source, R.id.tv_already_latest, "field 'mTvAlreadyLatest'");
        target.mTvAlreadyLatest = finder.castView(view, R.id.tv_already_latest, "field 'mTvAlreadyLatest'");
        view = (android.view.View) finder.findRequiredView(source, R.id.tv_cur_ver_date, "field 'mTvCurVerDate'");
        target.mTvCurVerDate = finder.castView(view, R.id.tv_cur_ver_date, "field 'mTvCurVerDate'");
        view = (android.view.View) finder.findRequiredView(source, R.id.btn_feedback, "field 'mBntFeedback'");
        target.mBntFeedback = finder.castView(view, R.id.btn_feedback, "field 'mBntFeedback'");
        view = (android.view.View) finder.findRequiredView(source, R.id.tv_new_ver, "field 'mTvNewVer'");
        target.mTvNewVer = finder.castView(view, R.id.tv_new_ver, "field 'mTvNewVer'");
        view = (android.view.View) finder.findRequiredView(source, R.id.tv_ver_info, "field 'mTvVerInfo'");
        target.mTvVerInfo = finder.castView(view, R.id.tv_ver_info, "field 'mTvVerInfo'");
        view = (android.view.View) finder.findRequiredView(source, R.id.btn_upgrade, "field 'mBtnUpgrade'");
        target.mBtnUpgrade = finder.castView(view, R.id.btn_upgrade, "field 'mBtnUpgrade'");
        view = (android.view.View) finder.findRequiredView(source, R.id.ll_upgrade_info, "field 'mLlUpgradeInfo'");
        target.mLlUpgradeInfo = finder.castView(view, R.id.ll_upgrade_info, "field 'mLlUpgradeInfo'");
        view = (android.view.View) finder.findRequiredView(source, R.id.img_split, "field 'mImgSplit'");
        target.mImgSplit = finder.castView(view, R.id.img_split, "field 'mImgSplit'");
        // The id tv_titletext and the field mTvTitle differ in name, so renaming either one needs
        // both this line and the reset entry kept in step.
        view = (android.view.View) finder.findRequiredView(source, R.id.tv_titletext, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.tv_titletext, "field 'mTvTitle'");
    }

    /**
     * After this, every bound field on the activity is null, so no callback may touch these views
     * once onDestroy has run.
     */
    public void reset(T target) {
        target.mTvUpgradeAboutTips = null;
        target.mAboutLayout = null;
        target.mCurVersionLayout = null;
        target.mTvCurVer = null;
        target.mTvAlreadyLatest = null;
        target.mTvCurVerDate = null;
        target.mBntFeedback = null;
        target.mTvNewVer = null;
        target.mTvVerInfo = null;
        target.mBtnUpgrade = null;
        target.mLlUpgradeInfo = null;
        target.mImgSplit = null;
        target.mTvTitle = null;
    }
}
