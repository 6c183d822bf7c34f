/*
 * A vertical LinearLayout holding the five-item main menu inflated from layout_mainmenu. Each
 * item's ImageView sends its focus and click events to this view, which passes them on to the
 * listeners set through initListener. On focus gain an item is brought to the front, grows, and
 * shows its background image when the animation ends; on focus loss the image is hidden as the
 * shrink begins. The view also shows or hides the video and photo count labels. Every array is
 * indexed in the same item order: video, photo, dir, qa, about.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.R;

public class MainMenuView extends LinearLayout implements ShadowCallBack,
		View.OnClickListener, View.OnFocusChangeListener {
	private String TAG = MainMenuView.class.getSimpleName();
	private FrameLayout[] frameLayoutViews = new FrameLayout[5];
	private ImageView[] imageViews = new ImageView[5];
	private ImageView[] mImgMainmenuItemBg = new ImageView[5];
	private Context context;
	private OnClickListener onClickListener;
	private OnFocusChangeListener onFocusChangeListener;
	private FrameLayout mRootView;
	private TextView mTvVideoCount, mTvPhotoCount;
	/**
	 * Shared by both focus animations, so setAttributs must be called right before each
	 * createAnimation to set that animation's values.
	 */
	private ScaleAnimEffect animEffect; // 自定义动画
	private ScaleAnimEffect refAnimEffect;
	private RelativeLayout mRlVideoItemWithCount;
	private RelativeLayout mRlPhotoItemWithCount;

	public MainMenuView(Context context) {
		super(context);
		this.context = context;
		animEffect = new ScaleAnimEffect();
		refAnimEffect = new ScaleAnimEffect();
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		// Inflated with no parent and then added, so initView, which comes next, can find the item
		// views through findViewById on this view.
		View inflateView = LayoutInflater.from(this.context).inflate(
				R.layout.layout_mainmenu, null);
		this.addView(inflateView);
		initView();
	}

	/**
	 * Plays the shrink for the item at position, using values that mirror the focus animation, and
	 * hides the item's background image as soon as it starts.
	 */
	private void showLooseFocusAinimation(final int position) {

		animEffect.setAttributs(1.1F, 1.0F, 1.1F, 1.0F, 100);
		Animation animation = animEffect.createAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mImgMainmenuItemBg[position].setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

		});
		// Positions 0 and 1 animate their RelativeLayout wrappers rather than the ImageView, so
		// whatever each wrapper holds scales along with the image.
		if (position == 0) {
			mRlVideoItemWithCount.startAnimation(animation);
		} else if (position == 1) {
			mRlPhotoItemWithCount.startAnimation(animation);
		} else {
			imageViews[position].startAnimation(animation);
		}

		refAnimEffect.setAttributs(1.1F, 1.0F, 1.0F, 1.0F, 100);

	}

	/**
	 * Brings the item's frame to the front so the growing item draws above its siblings, then
	 * plays the grow animation; the background image appears only once the animation ends.
	 */
	private void showOnFocusAnimation(final int position) {
		// requestLayout and invalidate make the new child order take effect on screen.
		mRootView.bringChildToFront(frameLayoutViews[position]);
		mRootView.requestLayout();
		mRootView.invalidate();
		animEffect.setAttributs(1.0F, 1.1F, 1.0F, 1.1F, 100);
		refAnimEffect.setAttributs(1.0F, 1.1F, 1.0F, 1.0F, 100);

		Animation animation = animEffect.createAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mImgMainmenuItemBg[position].setVisibility(View.VISIBLE);
			}
		});
		// Uses the same target choice as the focus-loss animation, so growing and shrinking act on
		// the same view.
		if (position == 0) {
			mRlVideoItemWithCount.startAnimation(animation);
		} else if (position == 1) {
			mRlPhotoItemWithCount.startAnimation(animation);
		} else {
			imageViews[position].startAnimation(animation);
		}

	}

	@Override
	public void destroy() {

	}

	public void initListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initView() {
		// The lookups depend on the layout already being added in the constructor; the array
		// indexes set here define the item order that onFocusChange relies on.
		mRootView = (FrameLayout) findViewById(R.id.layout_mainmenu_item);
		mTvVideoCount = (TextView) findViewById(R.id.tv_mainmenu_item_videocount);
		mTvPhotoCount = (TextView) findViewById(R.id.tv_mainmenu_item_photocount);

		frameLayoutViews[0] = (FrameLayout) findViewById(R.id.layout_video_view);
		frameLayoutViews[1] = (FrameLayout) findViewById(R.id.layout_photo_view);
		frameLayoutViews[2] = (FrameLayout) findViewById(R.id.layout_dir_view);
		frameLayoutViews[3] = (FrameLayout) findViewById(R.id.layout_qa_view);
		frameLayoutViews[4] = (FrameLayout) findViewById(R.id.layout_about_view);

		imageViews[0] = (ImageView) findViewById(R.id.img_video_item);
		mRlVideoItemWithCount = (RelativeLayout) findViewById(R.id.rl_videoitem_withcount);
		imageViews[1] = (ImageView) findViewById(R.id.img_photo_item);
		mRlPhotoItemWithCount = (RelativeLayout) findViewById(R.id.rl_photoitem_withcount);
		imageViews[2] = (ImageView) findViewById(R.id.img_dir_item);
		imageViews[3] = (ImageView) findViewById(R.id.img_qa_item);
		imageViews[4] = (ImageView) findViewById(R.id.img_about_item);

		// Sets right-key navigation from the dir item to the qa item instead of leaving it to the
		// default focus search.
		imageViews[2].setNextFocusRightId(R.id.img_qa_item);

		mImgMainmenuItemBg[0] = (ImageView) findViewById(R.id.img_video_item_bg);
		mImgMainmenuItemBg[1] = (ImageView) findViewById(R.id.img_photo_item_bg);
		mImgMainmenuItemBg[2] = (ImageView) findViewById(R.id.img_dir_item_bg);
		mImgMainmenuItemBg[3] = (ImageView) findViewById(R.id.img_qa_item_bg);
		mImgMainmenuItemBg[4] = (ImageView) findViewById(R.id.img_about_item_bg);

		// Only the ImageViews get listeners, so only they report to onClick and onFocusChange; the
		// frames and wrappers do not.
		for (int i = 0; i < 5; i++) {
			imageViews[i].setOnFocusChangeListener(this);
			imageViews[i].setOnClickListener(this);
		}
	}

	/**
	 * Gives initial focus to the video item, which also starts its focus animation.
	 */
	public void firstItemRequestFocus() {
		imageViews[0].requestFocus();
	}

	@Override
	public void updateData() {

	}

	@Override
	public void onClick(View v) {
		// Clicks are only passed on; with no listener set they are ignored.
		if (null != onClickListener) {
			onClickListener.onClick(v);
		}
	}

	public void setVideoCount(int videoCount) {
		// A count of zero or less hides the label; a positive count shows it again and writes the
		// number followed by a unit suffix.
		if (videoCount <= 0) {
			mTvVideoCount.setVisibility(View.INVISIBLE);
		} else {
			if (mTvVideoCount.getVisibility() == View.INVISIBLE) {
				mTvVideoCount.setVisibility(View.VISIBLE);
			}
			mTvVideoCount.setText(videoCount + "部");
		}
	}

	public void hideVideoCount() {
		mTvVideoCount.setVisibility(View.INVISIBLE);
	}

	/**
	 * Works the same way as setVideoCount but for the photo label.
	 */
	public void setPhotoCount(int photoCount) {
		if (photoCount <= 0) {
			mTvPhotoCount.setVisibility(View.INVISIBLE);
		} else {
			if (mTvPhotoCount.getVisibility() == View.INVISIBLE) {
				mTvPhotoCount.setVisibility(View.VISIBLE);
			}
			mTvPhotoCount.setText(photoCount + "张");
		}
	}

	public void hidePhotoCount() {
		mTvPhotoCount.setVisibility(View.INVISIBLE);
	}

	/**
	 * The focus listener is kept separately from the click listener, and either one may stay null.
	 */
	public void initListener(OnFocusChangeListener onFocusChangeListener) {
		this.onFocusChangeListener = onFocusChangeListener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The external listener is called before the animation starts, for both gaining and losing
		// focus.
		if (null != onFocusChangeListener) {
			onFocusChangeListener.onFocusChange(v, hasFocus);
		}
		// Turns the view id into the item's array index, in the same order used in initView.
		int position = -1;
		switch (v.getId()) {
		case R.id.img_video_item:
			position = 0;
			break;
		case R.id.img_photo_item:
			position = 1;
			break;
		case R.id.img_dir_item:
			position = 2;
			break;
		case R.id.img_qa_item:
			position = 3;
			break;
		case R.id.img_about_item:
			position = 4;
			break;
		default:
			break;
		}

		if (hasFocus) {
			showOnFocusAnimation(position);
			new Message().what = 0;

		} else {
			showLooseFocusAinimation(position);
		}

	}

}
