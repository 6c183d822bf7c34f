/*
 * Builds one child per adapter item and stacks the children in a single column, top to bottom,
 * each at its own measured size plus margins. setAdapter creates the children, and onLayout reads
 * the adapter count to place them, so an adapter must be set before the first layout pass. A down
 * d-pad press is consumed and reported to the listener.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvolio.library.utils.XLLog;

/**
 * 自定义导航布局
 */
public class NavBarView extends ViewGroup {
	private BaseAdapter mAdapter;

	private String mCurrentPosStr;
	private onNavStrChangeListener mListener;

	public NavBarView(Context context) {
		this(context, null);
	}

	public NavBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * All three overrides give children MarginLayoutParams, which onLayout casts each child's
	 * params to when it reads margins.
	 */
	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = mAdapter.getCount();
		int left = 0;
		int top = 0;
		for (int i = 0; i < count; i++) {

			View childView = getChildAt(i);
			MarginLayoutParams mlp = (MarginLayoutParams) childView
					.getLayoutParams();
			// UNSPECIFIED in both directions lets each child take its own preferred size, whatever
			// this view's bounds are.
			int spceW = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int spceH = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			childView.measure(spceW, spceH);

			int width = childView.getMeasuredWidth();
			int height = childView.getMeasuredHeight();

			// left stays 0 and only top advances, so for a 100x40 child with 5 on every margin at
			// top 0 the box is 5,5 to 110,50 and the next child starts at top 50.
			int lc = left + mlp.leftMargin;
			int tc = top + mlp.topMargin;
			int rc = lc + width + mlp.rightMargin;
			int bc = tc + height + mlp.bottomMargin;
			XLLog.e("NavBarView", "lc-->" + lc + "-tc->" + tc + "-rc->" + rc
					+ "-bc->" + bc);
			childView.layout(lc, tc, rc, bc);

			// 子视图纵向依次排列
			top += mlp.topMargin + mlp.bottomMargin + height;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only DPAD_DOWN is handled here; every other key, DPAD_UP included, goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollToNextChar();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void scrollToNextChar() {
		if (mListener != null) {
			mListener.onNavStrChange("");
		}

	}

	private void scrollToPreviousChar() {
	}

	public void setOnNavStrChangeListener(onNavStrChangeListener listener) {
		mListener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		if (adapter == null) {
			throw new RuntimeException("adapter can not be null");
		}
		if (mAdapter != null) {
			this.removeAllViews();
		}

		this.mAdapter = adapter;
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			this.addView(child);
		}

		this.requestLayout();
	}

	/**
	 * 监听导航条改变的内容标签
	 */
	public interface onNavStrChangeListener {
		public void onNavStrChange(String navStr);
	}

}
