/*
 * A poster tile showing a scrolling name, a poster loaded through ImageLoadManager, a focus
 * background, a highlight image and a badge with a file count, all inflated from a layout into
 * itself when XML inflation finishes. setVideoImage tries the first image path and, only if that
 * load reports failure, loads the second path into the same ImageView. Callers express focus by
 * toggling the background and the highlight, animate the poster container, and start or stop the
 * name's marquee.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager;

public class RealVideoItemView extends RelativeLayout {
	private MarqueeText mTvVideoName;//视频名称
	private ImageView mImgVideoPoster;//视频海报
	private ImageView mImgVideoBg;//视频焦点背景
	private ImageView mImgSerialFileCountBg;//连播视频个数背景
	private TextView mTvSerialFileCount;//连播视频个数
	private RelativeLayout mVideoPosterLayout;//视频海报容器布局
	private ImageView mImageHighLight;//视频高亮背景

	public RealVideoItemView(Context context) {
		this(context, null);

	}

	public RealVideoItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RealVideoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// Every field is assigned only here, so all methods below need the view to have come from
		// XML inflation.
		View root = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.layout_videoitem_new, this, true);

		mTvVideoName = (MarqueeText) root.findViewById(R.id.tv_videoitem_name);
		mImgVideoPoster = (ImageView) root.findViewById(R.id.img_videoitem);
		mImgVideoBg = (ImageView) root.findViewById(R.id.img_videoitem_bg);
		mImgSerialFileCountBg = (ImageView) root
				.findViewById(R.id.img_serialcount_bg);
		mTvSerialFileCount = (TextView) root
				.findViewById(R.id.tv_seriesfilecount);
		mVideoPosterLayout = (RelativeLayout) root
				.findViewById(R.id.rl_imgposter);
		mImageHighLight = (ImageView) root
				.findViewById(R.id.img_videoitem_highlight);
		super.onFinishInflate();
	}

	/**
	 * An empty or null first path skips loading entirely, so the second path is not tried and the
	 * poster keeps its previous image.
	 */
	public void setVideoImage(String iamgePath, final String oldPath) {
		if (!TextUtils.isEmpty(iamgePath)) {
			com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager
					.getInstance().showImageWithUrl(iamgePath,
							mImgVideoPoster,
							ImageLoadManager.videoOption,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// The fallback load has no listener, so if the second path
									// fails too nothing further is tried.
									ImageLoadManager.getInstance()
											.showImageWithUrl(oldPath,
													mImgVideoPoster,
													ImageLoadManager.videoOption);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
		}

	}

	/**
	 * 设置视频名称
	 * 
	 * @param video_name
	 */
	public void setVideoName(String video_name) {

		mTvVideoName.setText(video_name);
		
	}

	/**
	 * 播放动画
	 */
	 public void playAnimation(Animation animation){
		 // The animation targets the poster container, not this whole tile.
		 mVideoPosterLayout.startAnimation(animation);
	 }
	 /**
	  * 获取视频海报的容器布局
	  */
	 public RelativeLayout getVideoPosterLayout(){
		 return mVideoPosterLayout;
	 }
	 
	/**
	 * 设置视频焦点背景可见
	 */
	public void setVideoItemBgVisible() {
		mImgVideoBg.setVisibility(View.VISIBLE);
		
	}
	/**
	 * 设置视频焦点背景不可见
	 */
	public void setVideoItemBgInVisible() {
		mImgVideoBg.setVisibility(View.INVISIBLE);

	}

	/**
	 * 设置视频高亮背景可见
	 */
	public void setVideoItemHighLightVisible() {
		mImageHighLight.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置视频高亮背景不可见
	 * 
	 */
	public void setVideoItemHighLightInVisible() {
		mImageHighLight.setVisibility(View.INVISIBLE);
	}

	/**
	 * 
	 * 获取视频焦点背景可见状态
	 * @return 0 -->可见 <br>
	 *  1-->不可见
	 */
	public int getItemBgVisibileStatus() {
		// GONE reaches the last branch and reports 0, the same as VISIBLE; only INVISIBLE gives 1.
		int status =  mImgVideoBg.getVisibility();
		if(status == View.VISIBLE){
			return 0;
		}else if( status == View.INVISIBLE){
			return 1;
		}else{
			return 0;
		}
	}

	/**
	 * 
	 * 获取视频高亮背景可见状态
	 * @return 0 -->可见<br>
	 * 1-->不可见
	 */
	public int getItemHighLigthVisibleStatus() {
		// Same mapping for the highlight image.
		int status = mImageHighLight.getVisibility();
		if(status == View.VISIBLE){
			return 0;
		}else if(status == View.INVISIBLE){
			return 1;
		}else{
			return 0;
		}
		
	}

	
	
	/**
	 * 设置连播文件个数背景可见
	 */
	public void setSerialFileCountBgVisible() {
		// The badge background and the count text change visibility as a pair, both here and in
		// the next method.
		mImgSerialFileCountBg.setVisibility(View.VISIBLE);
		mTvSerialFileCount.setVisibility(View.VISIBLE);
		
	}

	/**
	 * 设置连播个数背景不可见
	 */
	public void setSerialFileCountBgInVisible() {
		mImgSerialFileCountBg.setVisibility(View.INVISIBLE);
		mTvSerialFileCount.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置连播个数
	 */
	public void setSerialFileCount(String text) {
		// Only sets the text; a count set while the badge is invisible stays hidden until
		// setSerialFileCountBgVisible is called.
		mTvSerialFileCount.setText(text);
	}
	
	/**
     * 开始滚动文本
     */
    public void startVideoNameTextMarqueue() {
    	
    	// Delegates to the name view's MarqueeText scrolling; stopVideoNameTextMarqueue is its
    	// counterpart.
    	mTvVideoName.startScroll();
    }

    /**
     * 重置滚动文本
     */
    public void stopVideoNameTextMarqueue() {
    	mTvVideoName.stopScroll();
    }

}
