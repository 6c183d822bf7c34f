/*
 * Builds a modal upgrade dialog for the TV app whose single layout has four sections: icon with
 * title, version details, progress bar and a button row. A static factory or the constructor fixes
 * a Style, the chained setters store texts, icons and click listeners in fields, and onCreate
 * later inflates the layout, injects the views and copies those fields into them. Setters other
 * than setProgress must therefore run before the dialog is first shown, because later changes
 * never reach the views. setProgress is the reverse: it writes straight to the views, so it works
 * only after onCreate.
 */
package com.cyvolio.timealbum.tv.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;

public class UpgradeDialog extends Dialog {
	static int i = 0;
	
	/**
	 * Each style picks which sections are visible and which content setters are applied in
	 * initViews.
	 */
	public enum Style {
		icon_2_buttons,//显示icon，2个按钮的布局
		icon_1_button,//显示icon，1个按钮的布局
		ver_info_2_buttons,//显示版本信息，2个按钮的布局
		ver_info_progressbar,//显示版本信息，进度条的布局
	}
	
	private Style mStyle;
	
	@InjectView(R.id.iv_part_1_icon)
	ImageView mIvPart1Icon;
	@InjectView(R.id.tv_part_1_title)
	TextView  mTvPart1Title;
	@InjectView(R.id.ll_part_1_icon)
	LinearLayout mLlPart1Icon;
	@InjectView(R.id.tv_part_2_title)
	TextView  mTvPart2Title;
	@InjectView(R.id.tv_part_2_ver)
	TextView  mTvPart2Ver;
	@InjectView(R.id.tv_part_2_details)
	TextView  mTvPart2Details;
	@InjectView(R.id.ll_part_2_details)
	LinearLayout  mLlPart2Details;
	@InjectView(R.id.tv_progress)
	TextView  mTvProgress;
	@InjectView(R.id.pb_progress)
	ProgressBar  mPbProgress;
	@InjectView(R.id.ll_part_3_progress)
	LinearLayout  mLlPart3Progress;
	@InjectView(R.id.btn_no)
	Button mBtnNo;
	@InjectView(R.id.btn_yes)
	Button mBtnYes;
	@InjectView(R.id.ll_part_4_btns)
	LinearLayout  mLlPart4Btns;
	
	/**
	 * Content held until initViews copies it into the views; unset values stay 0 or null.
	 */
	private int mIconResId;
	private String mIconText;
	
	private CharSequence mVerTitle;
	private String mVerVersion;
	private String mVerInfoContent;
	
	private String mNoText;
	private View.OnClickListener mNoClick;
	
	private String mYesText;
	private View.OnClickListener mYesClick;
	
	public UpgradeDialog(Context context, Style style) {
		super(context, R.style.dc_bt_dialog);
		this.mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Together with the empty onBackPressed, neither an outside touch nor the back key closes
		// the dialog, leaving the button listeners as the way out.
		this.setCanceledOnTouchOutside(false);
		
		initViews();
	}
	
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * setContentView must come before ButterKnife.inject, because the injector requires every view
	 * id to be present in the inflated layout.
	 */
	private void initViews() {
		setContentView(R.layout.upgrade_dialog);
		ButterKnife.inject(this);
		switch (mStyle) {
		case icon_2_buttons:
			_set2Btns();
			_setIcon();
			mLlPart1Icon.setVisibility(View.VISIBLE);
			mLlPart2Details.setVisibility(View.GONE);
			mLlPart3Progress.setVisibility(View.GONE);
			mLlPart4Btns.setVisibility(View.VISIBLE);
			break;
		// Same setup as icon_2_buttons, but the No button is hidden and focus goes to Yes, leaving
		// one button.
		case icon_1_button:
			_setIcon();
			_set2Btns();
			mLlPart1Icon.setVisibility(View.VISIBLE);
			mLlPart2Details.setVisibility(View.GONE);
			mLlPart3Progress.setVisibility(View.GONE);
			mLlPart4Btns.setVisibility(View.VISIBLE);
			mBtnNo.setVisibility(View.GONE);
			mBtnYes.requestFocus();
			break;
		case ver_info_2_buttons:
			_setVerInfo();
			_set2Btns();
			mLlPart1Icon.setVisibility(View.GONE);
			mLlPart2Details.setVisibility(View.VISIBLE);
			mLlPart3Progress.setVisibility(View.GONE);
			mLlPart4Btns.setVisibility(View.VISIBLE);
			mBtnYes.requestFocus();
			break;
		// No button setup is done here because the button row is hidden; the caller drives the bar
		// through setProgress.
		case ver_info_progressbar:
			_setVerInfo();
			mLlPart1Icon.setVisibility(View.GONE);
			mLlPart2Details.setVisibility(View.VISIBLE);
			mLlPart3Progress.setVisibility(View.VISIBLE);
			mLlPart4Btns.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	private void _setIcon() {
		mIvPart1Icon.setImageResource(mIconResId);
		mTvPart1Title.setText(mIconText);
	}
	
	private void _set2Btns() {
		mBtnNo.setText(mNoText);
		mBtnNo.setOnClickListener(mNoClick);
		mBtnYes.setText(mYesText);
		mBtnYes.setOnClickListener(mYesClick);
	}
	
	private void _setVerInfo() {
		mTvPart2Title.setText(mVerTitle);
		// An empty or null version hides the version line entirely; newAskIfUpgradeNonForce relies
		// on this by passing null.
		if (TextUtils.isEmpty(mVerVersion)) {
			mTvPart2Ver.setVisibility(View.GONE);
		} else {
			// Prefixes the version with a fixed label, so "2.1" is shown after that label.
			mTvPart2Ver.setText("最新版本：" + mVerVersion);
		}
		mTvPart2Details.setText(mVerInfoContent);
	}
	
	public UpgradeDialog setProgress(int progress) {
		// A value of 45 shows "45%" and moves the bar to 45; the value is not clamped here.
		mTvProgress.setText(progress + "%");
		mPbProgress.setProgress(progress);
		return this;
	}
	
	public UpgradeDialog setBtnNo(String noText, View.OnClickListener noClick) {
		this.mNoText = noText;
		this.mNoClick = noClick;
		return this;
	}
	
	public UpgradeDialog setBtnYes(String yesText, View.OnClickListener yesClick) {
		this.mYesText = yesText;
		this.mYesClick = yesClick;
		return this;
	}
	
	public UpgradeDialog setIconAndText(int iconResId, String iconText) {
		mIconResId = iconResId;
		mIconText = iconText;
		return this;
	}
	
	public UpgradeDialog setVerInfo(CharSequence verTitle
			, String verVersion, String verInfoContent) {
		mVerTitle = verTitle;
		mVerVersion = verVersion;
		mVerInfoContent = verInfoContent;
		return this;
	}
	
	/**
	 * Forced-upgrade prompt: icon style with two buttons, where the No button carries the quit-app
	 * text and the caller's noClick.
	 */
	public static UpgradeDialog newAskIfUpgradeForce(Context context
			, View.OnClickListener noClick, View.OnClickListener yesClick) {
		return new UpgradeDialog(context, Style.icon_2_buttons)
				.setIconAndText(R.drawable.ic_upgrade_has_new
						, context.getString(R.string.upgrade_force_hint))
				.setBtnNo(context.getString(R.string.upgrade_quit_app), noClick)
				.setBtnYes(context.getString(R.string.upgrade_upgrade_now), yesClick);
	}
	
	/**
	 * Non-forced prompt: version-details style with the version left null, so only the title and
	 * verInfo text show.
	 */
	public static UpgradeDialog newAskIfUpgradeNonForce(Context context, String verInfo
			, View.OnClickListener noClick, View.OnClickListener yesClick) {
		UpgradeDialog dlg = new UpgradeDialog(context, Style.ver_info_2_buttons)
				.setBtnNo(context.getString(R.string.upgrade_not_upgrade_for_now), noClick)
				.setBtnYes(context.getString(R.string.upgrade_upgrade_now), yesClick);
		dlg.setVerInfo(context.getString(R.string.upgrade_has_new), null, verInfo);
		return dlg;
	}
	
	@SuppressWarnings("deprecation")
	public static UpgradeDialog newProgress(Context context, String version, String verInfo) {
		UpgradeDialog dlg = new UpgradeDialog(context, Style.ver_info_progressbar);
		// The two color spans cover characters 0–8 and 9–13, so the upgrade_is_upgrading string
		// must be at least 13 characters long or setSpan throws. SPAN_EXCLUSIVE_INCLUSIVE lets
		// text inserted at a span's end take that span's color.
		SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(R.string.upgrade_is_upgrading));
		sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dialog_text_green)),
				0,//start  
	             8,//end
	             SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dialog_text_orange)),
				9,//start  
	             13,//end
	             SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		dlg.setVerInfo(sb, version, verInfo);
		return dlg;
	}
	
	static UpgradeDialog mTestDlg;
	
	public static void test(final TABaseActivity context) {
	}
	
}
