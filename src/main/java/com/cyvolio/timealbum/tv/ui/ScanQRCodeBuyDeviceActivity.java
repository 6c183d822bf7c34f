/*
 * Shows a fixed set of guide images in a ViewPager with left and right arrow hints. initViews
 * inflates one page per entry in mBackImgRes, loads each image through ImageLoadManager, and hands
 * the list to an inner adapter that adds and removes those same views. onPageSelected compares the
 * new page with the previous one to animate the arrow in the direction of travel, and hides each
 * arrow at its end of the list.
 */
package com.cyvolio.timealbum.tv.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 该页主要的功能是加载了4张购买引导的图片 ，并提供了左右翻动的的功能
 */
public class ScanQRCodeBuyDeviceActivity extends Activity implements ViewPager.OnPageChangeListener {
	
	private View mLeftBtn;
	private View mRightBtn;
	/**
	 * One page is built per entry, and onPageSelected uses the length to find the last page.
	 */
	private String[] mBackImgRes = {"drawable://2130837564",
									"drawable://2130837565",
									"drawable://2130837566",
									"drawable://2130837567"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qrcode_buy_device);
		initViews();
	}	
	
	private void initViews() {
		
		mLeftBtn = findViewById(R.id.iv_leftBtn);
		mRightBtn = findViewById(R.id.iv_rightBtn);
		
		// 加载ViewPager 页面中的内容
		LayoutInflater inflater = LayoutInflater.from(this);
		ArrayList<View> views = new ArrayList<View>();
		for (int i=0; i<mBackImgRes.length; i++ ){
			// Inflated with a null parent so the view stays detached until the adapter adds it to
			// the pager.
			View pageView = inflater.inflate(R.layout.layout_guide_buy_page1, null);
			ImageView iv = (ImageView)pageView.findViewById(R.id.iv_back);
			ImageLoadManager.getInstance().showImageWithUrl(mBackImgRes[i], iv);
			views.add(pageView);
		}
		
		
		/*-----------------------实例化ViewPageAdapter --------------------------*/
		
		PagerAdapter adapter = new  BuyGuideViewPagerAdapter(this, views);
		
		/*--------------------------添加到ViewPager------------------------*/
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(adapter);
		vp.addOnPageChangeListener(this);
		
		
	}	
	  /**
	   * 适配器的实现
	   */
	  public class BuyGuideViewPagerAdapter extends PagerAdapter {
		  
			Context mContext;
			/**
			 * The same view instances are kept for the adapter's lifetime and are added or removed
			 * as the pager asks, never recreated.
			 */
			private List<View> mViews;
			
		  //这里得参数是要ViewPager需要展示的页面数组
			public BuyGuideViewPagerAdapter(Context context, List<View> views) {
				mContext = context;
				mViews = views;
			}
			
		  //从ViewPager上移除一个View
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                          // Removes the stored view for the position rather than the passed
                          // object; they are the same instance because instantiateItem returns
                          // that view.
                          container.removeView(mViews.get(position));
            }
            //返回当前ViewPager中一共有多少个页面
            @Override
            public int getCount() {
            	 if (mViews != null) {
                     return mViews.size();
				}
                   return 0;
            }
            
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity works because instantiateItem returns the page view itself as the key.
                return view == object;
            }
           
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
            	// Adds the stored page view and returns it as the key that isViewFromObject
            	// compares against.
            	container.addView(mViews.get(position), 0);
            	return mViews.get(position); 
            }
	  }
	  
	/**
	 * Starts at -1 so the first selected page compares as moving right.
	 */
	private int mLastSelectedIndex = -1;
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {

		// Moving left to a page other than the first fades in the left arrow; moving right to a
		// page other than the last fades in the right arrow. With four images, going from 2 to 1
		// animates the left arrow, while going from 2 to 3 animates nothing because 3 is the last
		// page.
		if (position < mLastSelectedIndex && position != 0) {
			mLeftBtn.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.vod_control_bar_volum_fade_in));
		} else if (position > mLastSelectedIndex && position != mBackImgRes.length - 1) {
			mRightBtn.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.vod_control_bar_volum_fade_in));
		}
		mLastSelectedIndex = position;

		// Arrows are hidden at the ends so no hint points past the first or last page.
		if (position == 0) {
			mLeftBtn.setVisibility(View.GONE);
		} else {
			mLeftBtn.setVisibility(View.VISIBLE);
		}

		if (position == mBackImgRes.length - 1) {
			mRightBtn.setVisibility(View.GONE);
		} else {
			mRightBtn.setVisibility(View.VISIBLE);
		}
	}
	
}
