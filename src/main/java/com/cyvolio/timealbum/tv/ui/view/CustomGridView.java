/*
 * A grid container that lays out one view per adapter item in rows of a fixed column count and
 * reports item clicks and focus changes with the item's adapter position. Item 0 is measured once
 * to give the size of every cell, and onMeasure uses that size to work out the grid's width and
 * height when they are not exact. onLayout creates the item views on the first pass and reuses
 * existing children by index after that. It then groups them into rows in mAllViews, places each
 * one, and attaches the click and focus callbacks. setAdapter clears the old children so the next
 * layout builds views from the new adapter.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvolio.timealbum.tv.R;

import java.util.ArrayList;
import java.util.List;

public class CustomGridView<T> extends ViewGroup {
    private static final String TAG = CustomGridView.class.getSimpleName();
    /**
     * Each of these three fields is filled only when its attribute appears in XML or its setter is
     * called; otherwise it stays 0.
     */
    private int mColumnNum;
    private int mVerticalSpace;
    private int mHorizontalSpace;
    /**
     * Rows of item views, rebuilt from scratch on each onLayout; index line holds the items from
     * line*mColumnNum up to the end of that row.
     */
    private List<List<View>> mAllViews = new ArrayList<>();
    private OnItemSelectedListener mOnItemSelectedListener;
    private OnItemClickListener mOnItemClickListener;
    private BaseAdapter mAdapter;
    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomGridView, defStyleAttr, 0);
        // getIndexCount covers only the attributes actually set, so the fallback values 2 and 8
        // are never used for an attribute that is absent.
        int n  = typedArray.getIndexCount();
        for(int i = 0; i < n; i++){
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.CustomGridView_columnNum:
                    mColumnNum = typedArray.getInt(attr, 2);
                    break;
                case R.styleable.CustomGridView_horizontalSpace:
                    mHorizontalSpace = typedArray.getDimensionPixelSize(attr, 8);
                    break;
                case R.styleable.CustomGridView_verticalSpace:
                    mVerticalSpace = typedArray.getDimensionPixelSize(attr, 8);
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();
    }

    public CustomGridView(Context context) {
        this(context, null);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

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
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling super first ensures a measured size is recorded even when there is no adapter or
        // no items and the method returns early.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(mAdapter == null || mAdapter.getCount() == 0){
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = mAdapter.getCount();
        // A fresh view for item 0, measured with no constraints, supplies the cell size for the
        // whole grid; every item is assumed to be that size.
        View child = mAdapter.getView(0, null, this);
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(w, h);
        int width, height;
        // AT_MOST is treated like UNSPECIFIED: the size comes from the content and is not limited
        // to widthSize. For example, 3 columns, a cell width of 100 and a spacing of 8 give 3*100
        // + 2*8 = 316.
        if(widthMode == MeasureSpec.EXACTLY){
            width = widthSize;
        }else{
            int cWidth = child.getMeasuredWidth();
            width = cWidth * mColumnNum + mHorizontalSpace * (mColumnNum - 1);
        }
        if(heightMode == MeasureSpec.EXACTLY){
            height = heightSize;
        }else{
            int lines;
            // Rounds up so that a partial last row counts. For example, 7 items in 3 columns give
            // 2 + 1 = 3 lines; with a cell height of 50 and a spacing of 8 that is 150 + 16 = 166.
            if(childCount % mColumnNum == 0){
                lines = childCount / mColumnNum;
            }else{
                lines = childCount / mColumnNum + 1;
            }
            int cHeight = child.getMeasuredHeight();
            height = cHeight * lines + mVerticalSpace * (lines - 1);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.e(TAG, "onLayout");
        if(mAdapter == null || mAdapter.getCount() == 0){
            return;
        }
        mAllViews.clear();
        List<View> viewsPerLine = new ArrayList<>();
        int lineNums;
        int childCount = mAdapter.getCount();
        if(childCount % mColumnNum == 0){
            lineNums = childCount / mColumnNum;
        }else{
            lineNums = childCount / mColumnNum + 1;
        }
        // Cells are placed using item 0's unconstrained size, not each child's own measurement.
        View child = mAdapter.getView(0, null, this);
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(w, h);
        int cWidth = child.getMeasuredWidth();
        int cHeight = child.getMeasuredHeight();
        for(int i = 0; i < childCount; i++){
            // Item views are made on the first layout after setAdapter; later layouts place the
            // same views again.
            View cView = i < getChildCount() ? getChildAt(i) : mAdapter.getView(i, null, this);
            // A new row starts at every multiple of the column count after the first item. For
            // example, 5 items in 2 columns give the rows [0,1], [2,3] and [4].
            if(i % mColumnNum == 0 && i != 0){
                mAllViews.add(viewsPerLine);
                viewsPerLine = new ArrayList<>();
            }
            cView.measure(w, h);
            // Only views created in this pass have no parent; reused children are already attached
            // and must not be added twice.
            if (cView.getParent() == null) {
                addView(cView);
            }
            viewsPerLine.add(cView);
        }
        // Adds the last row, which may be partial and is never added inside the loop.
        mAllViews.add(viewsPerLine);
        int left = 0, top = 0;
        for(int line = 0; line < lineNums; line++){
            List<View> lineViews = mAllViews.get(line);
            for(int j = 0; j < lineViews.size(); j++){
                final View view = lineViews.get(j);
                // Focusable cells let D-pad focus land on them, which triggers the selected and
                // unselected callbacks below.
                view.setFocusable(true);
                view.layout(left, top, left + cWidth, top + cHeight);
                left += cWidth + mHorizontalSpace;
                final int position = mColumnNum * line + j;
                // The listeners are replaced on every layout; each one captures its own final
                // position.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnItemClickListener != null){
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    }
                });
                view.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(mOnItemSelectedListener != null){
                            if(hasFocus){
                                mOnItemSelectedListener.onItemSelected(v, position);
                            }else{
                                mOnItemSelectedListener.onItemUnSelected(v, position);
                            }
                        }
                    }
                });
            }
            left = 0;
            top = top + cHeight + mVerticalSpace;
        }
    }

    /**
     * These setters do not request a layout, so a new value takes effect only on the next measure
     * or layout pass.
     */
    public void setColumnNum(int columnNum){
        mColumnNum = columnNum;
    }
    public void setHorizontalSpace(int horizontalSpace){
        mHorizontalSpace = horizontalSpace;
    }
    public void setVerticalSpace(int verticalSpace){
        mVerticalSpace = verticalSpace;
    }

    /**item选中监听*/
    public void setOnItemSelectedListener(OnItemSelectedListener listener){
        mOnItemSelectedListener = listener;
    }
    public interface OnItemSelectedListener{
        /**item选中回调*/
        void onItemSelected(View view, int position);
        /**item非选中回调*/
        void onItemUnSelected(View view, int position);
    }

    /**item点击事件监听*/
    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }
    public interface OnItemClickListener{
        /**item点击事件回调*/
        void onItemClick(View view, int position);
    }

    /**
     * A null adapter throws. Replacing an adapter removes the current children, because onLayout
     * would otherwise reuse them by index for the new adapter's items.
     */
    public void setAdapter(BaseAdapter adapter){
        if(adapter == null){
            throw new RuntimeException("adapter can not be null");
        }
        if(mAdapter != null){
            removeAllViews();
        }
        mAdapter = adapter;
        requestLayout();
    }


}
