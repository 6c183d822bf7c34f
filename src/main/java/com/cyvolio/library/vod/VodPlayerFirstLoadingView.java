/*
 * Shows a first-load screen that binds a back button, a title, and the progress bar and text of an
 * embedded VodNotifyLoadingCircle after inflation. Callers set a listener and reset the counters
 * through init, then report load percentages with setLoadingProgress. A Runnable posted on this
 * view steps a displayed percentage toward the highest reported value. A back tap is forwarded to
 * the listener when one is set.
 */
package com.cyvolio.library.vod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.library.R;

public class VodPlayerFirstLoadingView extends RelativeLayout implements View.OnClickListener
{
    public interface FirstLoadingInfoListener
    {
        public void onFirstLoadingBackClicked();
    }

    private static long LOADING_MINIMUM_TIME = 1000;

    /**
     * Tick interval in ms for updateLoadPercentRunnable. In long division the increment below is
     * 100 / (1000 / 15) = 100 / 66 = 1 percent per tick, so a climb from 0 to 100 takes about 100
     * ticks.
     */
    private static long LOADING_UPDATE_INTEVAL = 15;

    // 每次刷新时百分比的增量
    private static long LOADING_UPDATE_INCREATMENT = (100 / (LOADING_MINIMUM_TIME / LOADING_UPDATE_INTEVAL));
    
    private TextView mCenterTextView = null;

    private View mProgressBar = null;

    private View mBackBtn = null;

    private TextView mTitleTextView = null;

    private TextView mPercentTextView = null;

    private FirstLoadingInfoListener mLoadingInfoListener = null;
    
    /**
     * mCurPercent holds the highest percent reported so far and mTempPercent the value the
     * stepping Runnable has reached; init resets both to zero.
     */
    private int mCurPercent = 0;
    
    private int mTempPercent = 0;

    public VodPlayerFirstLoadingView(Context context)
    {
        super(context);
    }

    public VodPlayerFirstLoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VodPlayerFirstLoadingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mBackBtn = findViewById(R.id.vod_player_first_loading_btn_back);
        mBackBtn.setOnClickListener(this);
        mTitleTextView = (TextView)findViewById(R.id.vod_player_first_loading_title);
        VodNotifyLoadingCircle loadingCircle = (VodNotifyLoadingCircle)findViewById(R.id.vod_player_loading_circle);
        // These come from the loading circle, which fills them in its own onFinishInflate; if its
        // lookups have not run yet, these are null.
        mProgressBar = loadingCircle.getProgressBar();
        mPercentTextView = loadingCircle.getProgressTextView();
        mPercentTextView.setText("  ");
    }

    public void init(FirstLoadingInfoListener loadingInfoListener)
    {
        mLoadingInfoListener = loadingInfoListener;
        mCurPercent = 0;
        mTempPercent = 0;
    }

    public void setTitleText(CharSequence text)
    {
        mTitleTextView.setText(text);
    }

    public void showCenterText(CharSequence text)
    {
        return;
    }

    @SuppressLint("DefaultLocale")
    private void setPercent(int percent)
    {
        return;
    }
    
    public void setLoadingProgress(int percent)
    {
        // Only a strictly higher percent is accepted, so repeated or falling values are ignored.
        // Removing pending callbacks before posting keeps a single stepping loop. Values below 100
        // are reached gradually, so 0 to 40 takes 40 ticks, about 600 ms, while 100 or more is
        // applied at once.
        if (percent > mCurPercent)
        {
            mCurPercent = percent;
            
            removeCallbacks(updateLoadPercentRunnable);
            
            if (percent < 100)
            {
                post(updateLoadPercentRunnable);
            }
            else
            {
                setPercent(percent);
            }
        }
    }
    
    private Runnable updateLoadPercentRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mTempPercent += LOADING_UPDATE_INCREATMENT;
            setPercent(mTempPercent);
            // The loop reposts itself only while it is below the target, so it pauses at the
            // reported percent until a higher one restarts it.
            if (mTempPercent < mCurPercent)
            {
                postDelayed(updateLoadPercentRunnable, LOADING_UPDATE_INTEVAL);
            }
            if (mTempPercent >= 100)
            {
                removeCallbacks(updateLoadPercentRunnable);
                if (mLoadingInfoListener != null)
                {
                }
            }
        }
    };

    public void setProgressBarVisible(boolean visible)
    {
        if (visible)
        {
            mProgressBar.setVisibility(View.VISIBLE);
            mPercentTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            mProgressBar.setVisibility(View.GONE);
            mPercentTextView.setVisibility(View.GONE);
        }
    }

    public boolean isProgressBarVisible()
    {
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.vod_player_first_loading_btn_back && mLoadingInfoListener != null)
        {
            mLoadingInfoListener.onFirstLoadingBackClicked();
        }
    }
}
