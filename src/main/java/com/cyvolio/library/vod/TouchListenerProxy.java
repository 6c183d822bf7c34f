/*
 * Passes each event to a GestureDetector, built on first use, for taps, and in the same pass
 * tracks drags from the raw coordinates. The state is the operate type plus the down and last
 * positions. ACTION_DOWN resets them, and the first MOVE beyond the slop picks the type and calls
 * onTouchMoveStart. Each later MOVE reports the current and previous points, and UP or CANCEL ends
 * the drag with onTouchMoveUp.
 */
package com.cyvolio.library.vod;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the raw touches on the player surface into player gestures: single tap, double tap, and a
 * drag that is horizontal (seek), or vertical on the left half (brightness) or on the right half
 * (volume). The kind of drag is fixed once the finger has moved past the touch slop and holds until
 * the finger is lifted.
 */
public class TouchListenerProxy implements View.OnTouchListener {

    public enum TouchOperateType {
        /**
         * Covers both "no touch" and a touch that has not yet moved past the slop.
         */
        touch_none,
        touch_moveHorizontal,
        touch_moveVerticalLeft,
        touch_moveVerticalRight
    }

    public interface ProxyTouchListener {
        void onTouchSingleTap();

        void onTouchDoubleTap();

        void onTouchMoveStart(TouchOperateType type);

        void onTouchMoveUp(TouchOperateType type);

        void onTouchMoveHorizontal(float curX, float curY, float lastX, float lastY);

        void onTouchMoveVerticalLeft(float curX, float curY, float lastX, float lastY);

        void onTouchMoveVerticalRight(float curX, float curY, float lastX, float lastY);
    }

    private ProxyTouchListener mDispatcher = null;
    private GestureDetector mGestureDetector = null;
    /**
     * Zero until the detector is built from the context of the first view touched.
     */
    private int mTouchSlop = 0;

    private TouchOperateType mOperateType = TouchOperateType.touch_none;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    public TouchListenerProxy() {
    }

    public void setDispatcherTouchListener(ProxyTouchListener listener) {
        mDispatcher = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no dispatcher the event is left to the view's own handling, and no state is
        // touched.
        if (mDispatcher == null) {
            return false;
        }
        // Built here because the proxy has no context until a view is touched.
        if (mGestureDetector == null) {
            initGestureDetector(v.getContext());
        }
        // Taps go through the detector, which waits out the double-tap timeout before reporting
        // a single tap. A drag is never a tap.
        mGestureDetector.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing the type here keeps a new gesture from inheriting the previous one,
                // even if that gesture's UP was never seen.
                mOperateType = TouchOperateType.touch_none;
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mOperateType == TouchOperateType.touch_none) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    // For example, with a slop of 8, a finger that has moved 5 px across and 3 px
                    // down is still undecided and nothing is sent.
                    if (dx <= mTouchSlop && dy <= mTouchSlop) {
                        break;
                    }
                    // Ties go to horizontal. The half is chosen by where the finger went down, not
                    // where it is now; on a 1000 px wide view, a down at x 400 is left.
                    if (dx >= dy) {
                        mOperateType = TouchOperateType.touch_moveHorizontal;
                    } else if (mDownX < v.getWidth() / 2f) {
                        mOperateType = TouchOperateType.touch_moveVerticalLeft;
                    } else {
                        mOperateType = TouchOperateType.touch_moveVerticalRight;
                    }
                    // Start is reported before the first move. That move measures from the last
                    // stored point, which is still the down point, so the distance covered inside
                    // the slop is not lost.
                    mDispatcher.onTouchMoveStart(mOperateType);
                }
                dispatchMove(x, y);
                // Updated after dispatch, so each callback gets the previous move's point as lastX
                // and lastY.
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOperateType != TouchOperateType.touch_none) {
                    // Passes on the type that was active and then clears it, so onTouchMoveUp runs
                    // once per drag and never for a tap.
                    TouchOperateType type = mOperateType;
                    mOperateType = TouchOperateType.touch_none;
                    mDispatcher.onTouchMoveUp(type);
                }
                break;
            default:
                break;
        }
        // Consuming every event, DOWN included, keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

    private void dispatchMove(float x, float y) {
        switch (mOperateType) {
            case touch_moveHorizontal:
                mDispatcher.onTouchMoveHorizontal(x, y, mLastX, mLastY);
                break;
            case touch_moveVerticalLeft:
                mDispatcher.onTouchMoveVerticalLeft(x, y, mLastX, mLastY);
                break;
            case touch_moveVerticalRight:
                mDispatcher.onTouchMoveVerticalRight(x, y, mLastX, mLastY);
                break;
            default:
                break;
        }
    }

    private void initGestureDetector(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This runs later, from the detector's handler, so the dispatcher is checked again
                // because it may have changed in the meantime.
                if (mDispatcher != null) {
                    mDispatcher.onTouchSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDispatcher != null) {
                    mDispatcher.onTouchDoubleTap();
                }
                return true;
            }
        });
    }
}
