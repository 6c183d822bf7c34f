/*
 * A navigation tab with an icon, a background image and a highlight image, inflated from a layout
 * into itself when XML inflation finishes. Callers switch the background and the highlight between
 * visible and invisible and read each state back as 0 or 1.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvolio.timealbum.tv.R;

/**
 * 单个标签导航视图
 */
public class NavItemView extends RelativeLayout {
	private ImageView mImageNavItem;
	private ImageView mImgNavItemBg;
	private ImageView mImgNavHighLight;

	public NavItemView(Context context) {
		this(context, null);

	}

	public NavItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// The fields are set only here, and onFinishInflate runs only for views inflated from XML,
		// so the setters need an XML-inflated instance.
		View root = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_nav_item, this, true);

		mImageNavItem = (ImageView) root.findViewById(R.id.img_nav_item);
		mImgNavItemBg = (ImageView) root.findViewById(R.id.img_navitem_bg);
		mImgNavHighLight = (ImageView) root
				.findViewById(R.id.img_navitem_highlight);
		super.onFinishInflate();
	}

	public void setNavItemImage(int resId) {
		mImageNavItem.setImageResource(resId);
	}

	public ImageView getNavItem() {
		return mImageNavItem;
	}

	/***
	 * 设置导航标签视图背景可见
	 */
	public void setNavItemBgVisible() {
		mImgNavItemBg.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置导航标签视图背景不可见
	 */
	public void setNavItemBgInVisible() {
		// INVISIBLE keeps the image's space, and it is the only state the status getters map to 1.
		mImgNavItemBg.setVisibility(View.INVISIBLE);
	}

	/***
	 * 设置导航标签高亮背景可见
	 */
	public void setNavItemHighLightVisible() {
		mImgNavHighLight.setVisibility(View.VISIBLE);
	}

	/***
	 * 设置导航标签高亮背景不可见
	 */
	public void setNavItemHighLightInVisible() {
		mImgNavHighLight.setVisibility(View.INVISIBLE);
	}

	/**
	 * 获取导航标签背景可见状态
	 * 
	 * @return 0 -->可见 1-->不可见
	 */
	public int getItemBgVisibileStatus() {
		// GONE falls into the last branch and reports 0, the same as VISIBLE.
		int status = mImgNavItemBg.getVisibility();
		if (status == View.VISIBLE) {
			return 0;
		} else if (status == View.INVISIBLE) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 获取高亮背景可见状态
	 * 
	 * @return 0 -->可见 1-->不可见
	 * 
	 */
	public int getHightLightVisibleStatus() {
		// Same mapping as the background: INVISIBLE gives 1, anything else 0.
		int status = mImgNavHighLight.getVisibility();
		if (status == View.VISIBLE) {
			return 0;
		} else if (status == View.INVISIBLE) {
			return 1;
		} else {
			return 0;
		}
	}

}
