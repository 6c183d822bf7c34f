/*
 * An ImageView that spins about its centre while shown: show makes it visible and starts the
 * rotation, hide stops it and sets GONE, and a flag records which of the two ran last.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 旋转效果
 */
public class RotateImageView extends ImageView {
	/**
	 * 控制旋转的动画效果
	 */
	AnimationSet mImageAnimation;
	/**
	 * 是否已经显示
	 */
	private boolean mShowing = false;

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation();
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimation();
	}

	public RotateImageView(Context context) {
		super(context);
		initAnimation();
	}

	private void initAnimation() {
		// 0 to 359 degrees, restarting forever, about a pivot at half the view's own width and
		// height.
		RotateAnimation rotate = new RotateAnimation(0, 359,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.RESTART);

		// The set's linear interpolator gives constant speed, at one turn per 2000 ms unless
		// setAnimationDuration changes it.
		mImageAnimation = new AnimationSet(true);
		mImageAnimation.setInterpolator(new LinearInterpolator());
		mImageAnimation.addAnimation(rotate);
		mImageAnimation.setDuration(2000);
	}

	public void setAnimationDuration(long durationMillis) {
		mImageAnimation.setDuration(durationMillis);
	}

	public void startRotate() {
		startAnimation(mImageAnimation);
	}

	public void stopRotate() {
		clearAnimation();
	}

	public void hide() {
		stopRotate();
		setVisibility(View.GONE);
		// startRotate and stopRotate leave this flag alone; only show and hide change it.
		mShowing = false;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		startRotate();
		mShowing = true;
	}

	public boolean isShowing() {
		return mShowing;
	}
}
