/*
 * A poster tile with a scrolling name, a poster image and a focus background, inflated from its
 * layout into itself when XML inflation finishes. Toggling the focus background also turns the
 * name's marquee ellipsizing on or off, so the focus look and the scrolling text change together.
 * The poster is loaded by URL through ImageLoadManager, with a fixed drawable URI tried if that
 * call throws.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager;

/**
 * 连播中海报视图view
 */
public class SerialRealVideoItemView extends RelativeLayout {
	private MarqueeText mTvVideoName;
	private ImageView mImgVideoPoster;
	private ImageView mImgVideoBg;
	private RelativeLayout mLayoutPoster;// 海报视图容器布局
	public SerialRealVideoItemView(Context context) {
		this(context, null);

	}

	public SerialRealVideoItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SerialRealVideoItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		View root = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_serialvideoitem_new, this, true);

		mTvVideoName = (MarqueeText) root.findViewById(R.id.tv_serialvideoitem_name);
		mImgVideoPoster = (ImageView) root.findViewById(R.id.img_serialvideoitem);
		mImgVideoBg = (ImageView) root.findViewById(R.id.img_serialvideoitem_bg);
		mLayoutPoster = (RelativeLayout) root.findViewById(R.id.rl_serialvideoitem_layout);
		super.onFinishInflate();
	}

	public void setVideoImage(String iamgePath) {
		// An empty or null path loads nothing and leaves the previous poster in place.
		if (!TextUtils.isEmpty(iamgePath)) {
			try {
				com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager
						.getInstance().showImageWithUrl(iamgePath,
								mImgVideoPoster,
								ImageLoadManager.serialvideoOption);
			} catch (Exception e) {
				// Only an exception thrown directly by showImageWithUrl reaches this branch, which
				// loads the fixed drawable URI with the same options.
				e.printStackTrace();
				com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager
						.getInstance().showImageWithUrl(
								"drawable://2130837618",
								mImgVideoPoster,
								ImageLoadManager.serialvideoOption);
			}
		}

	}

	/**
	 * 获取海报视图的容器布局
	 */
	public View getSerialVideoItemImagePosterLayout(){
		// Returned as a plain View, though the field is a RelativeLayout.
		return mLayoutPoster;
	}
	/**
	 * 设置视频焦点名字
	 * 
	 * @param video_name
	 */
	public void setVideoName(String video_name) {

		mTvVideoName.setText(video_name);
		
	}

	/**
	 * 播放动画
	 */
	public void playAnimation(Animation animation) {
		// Unlike RealVideoItemView, the animation runs on the poster image itself, not on its
		// container.
		mImgVideoPoster.startAnimation(animation);

	}

	/**
	 * 设置视频焦点背景可见
	 */
	public void setVideoItemBgVisible() {
		mImgVideoBg.setVisibility(View.VISIBLE);
		// MARQUEE ellipsizing lets the name scroll; the invisible path sets null, which removes
		// ellipsizing.
		mTvVideoName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	/**
	 * 设置视频焦点背景不可见
	 */
	public void setVideoItemBgInVisible() {
		mImgVideoBg.setVisibility(View.INVISIBLE);
		mTvVideoName.setEllipsize(null);

	}

	/**
	 * 获取视频焦点背景可见状态
	 * 
	 * @return 0 -->可见 1-->不可见
	 */
	public int getItemBgVisibileStatus() {
		// GONE reports 0 like VISIBLE; only INVISIBLE returns 1.
		int status = mImgVideoBg.getVisibility();
		if (status == View.VISIBLE) {
			return 0;
		} else if (status == View.INVISIBLE) {

			return 1;
		} else {
			return 0;
		}
	}

	/**
     * 开始滚动文本
     */
    public void startVideoNameTextMarqueue() {
    	
    	mTvVideoName.startScroll();
    }

    /**
     * 重置滚动文本
     */
    public void stopVideoNameTextMarqueue() {
    	mTvVideoName.stopScroll();
    }

}
