/*
 * A ListView driven entirely by D-pad and key events, where touch input is swallowed and all
 * selection moves go through its own bounds. A number of leading rows can be marked as not
 * selectable, and the upper selection bound can be set directly or, if unset, is taken from the
 * adapter. Up and down keys move the tracked selection within these bounds. Left, right, enter and
 * back keys are forwarded to an optional listener with a position adjusted for the leading rows.
 * setmaxSelectPosition and setInvalidItemCountInFront should be called before setAdapter so the
 * bounds are in place when the first selection is made.
 */
package com.cyvolio.library.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class VodPlayerParamSettingListView extends ListView {
    private OnListViewKeyEventListener mOnListViewKeyEventListener;
    /**
     * Count of leading rows (for example headers) that cannot be selected; it is the lower bound
     * for up navigation and is subtracted from positions passed to the listener.
     */
    private int mInvalidItemCountInFront = 0;
    /**
     * Raw adapter position of the tracked selection, changed only by the overridden setSelection
     * methods when the position is within range.
     */
    private int mCurSelectedItemPosition = 0;
    /**
     * The value -1 means no bound has been set yet. setAdapter then replaces it with the adapter's
     * last index, but only once, so a later adapter with a different count keeps the old bound.
     */
    private int mMaxSelectPosition = -1;

    public interface OnListViewKeyEventListener {
        boolean onLeftKeyClick(AdapterView<?> parent, int position);
        boolean onRightKeyClick(AdapterView<?> parent, int position);
        boolean onEnterKeyClick(AdapterView<?> parent, int position);
        boolean onBackbackKeyClick(AdapterView<?> parent, int position);
        boolean onUpKeyClick(AdapterView<?> parent);
        boolean onDownKeyClick(AdapterView<?> parent);
    }
    
    public void setmaxSelectPosition(int position) {
        this.mMaxSelectPosition = position;
    }
    
    public void setInvalidItemCountInFront(int invalidItemCountInFront) {
        this.mInvalidItemCountInFront = invalidItemCountInFront;
    }

    public void setOnListViewKeyEventListener(OnListViewKeyEventListener onListViewKeyEventListener) {
        this.mOnListViewKeyEventListener = onListViewKeyEventListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mMaxSelectPosition == -1) {
            mMaxSelectPosition = adapter.getCount() - 1;
        }
        super.setAdapter(adapter);
    }

    public VodPlayerParamSettingListView(Context context) {
        this(context, null);
    }

    public VodPlayerParamSettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodPlayerParamSettingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key handled here is consumed on both down and up actions, even when no listener is
        // set. Only the ACTION_DOWN event triggers a listener call, so one press produces one
        // callback. Unhandled keys return false without reaching the superclass.
        boolean ret = true;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
            onUpKeyClick(event);
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            onDownKeyClick(event);
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            if (mOnListViewKeyEventListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Positions reported to the listener are relative to the first selectable row. For
                // example, with 2 invalid leading rows and raw position 5, the listener receives
                // 3.
                ret = mOnListViewKeyEventListener.onEnterKeyClick(this, mCurSelectedItemPosition - mInvalidItemCountInFront);
            }
            break;
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_BUTTON_B:
            if (mOnListViewKeyEventListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                ret = mOnListViewKeyEventListener.onBackbackKeyClick(this, mCurSelectedItemPosition - mInvalidItemCountInFront);
            }
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (mOnListViewKeyEventListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                ret = mOnListViewKeyEventListener.onLeftKeyClick(this, mCurSelectedItemPosition - mInvalidItemCountInFront);
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (mOnListViewKeyEventListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                ret = mOnListViewKeyEventListener.onRightKeyClick(this, mCurSelectedItemPosition - mInvalidItemCountInFront);
            }
            break;
        default:
            ret = false;
            break;
        }
        return ret;
    }

    private void onUpKeyClick(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Moving up stops at the first selectable row, so the leading rows can never become
            // selected.
            if (mCurSelectedItemPosition == mInvalidItemCountInFront) {
            } else {
                setSelectionFromTop(mCurSelectedItemPosition - 1,
                        getSelectedView().getHeight() * mInvalidItemCountInFront);
                if (mOnListViewKeyEventListener != null) {
                    mOnListViewKeyEventListener.onUpKeyClick(this);
                }
            }
        } 
    }

    private void onDownKeyClick(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Moving down stops at the configured maximum, which may be lower than the adapter's
            // last index.
            if (mCurSelectedItemPosition == mMaxSelectPosition) {
            } else {
                setSelectionFromTop(mCurSelectedItemPosition + 1,
                        getSelectedView().getHeight() * mInvalidItemCountInFront);
                if (mOnListViewKeyEventListener != null) {
                    mOnListViewKeyEventListener.onDownKeyClick(this);
                }               
            }
        } 
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        // Positions outside 0..mMaxSelectPosition are ignored completely, so neither the tracked
        // index nor the real list selection changes.
        if (position >= 0 && position <= mMaxSelectPosition) {
            mCurSelectedItemPosition = position;
            super.setSelectionFromTop(position, y);
        }
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position <= mMaxSelectPosition) {
            mCurSelectedItemPosition = position;
            super.setSelection(position);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent mv) {
        // Returning true without calling super consumes every touch event, which disables touch
        // scrolling and tapping.
        return true;
    }
}
