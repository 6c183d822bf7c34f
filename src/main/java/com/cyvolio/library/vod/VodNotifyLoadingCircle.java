/*
 * Wraps an inflated hint text and circular progress bar in a LinearLayout, exposes both children
 * for other views to drive, and toggles the whole group's visibility with show and hide
 * animations. The two children are looked up only after inflation, so the getters and
 * setProHintStr depend on onFinishInflate having run.
 */
package com.cyvolio.library.vod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.library.R;
import com.cyvolio.library.utils.XLLog;

public class VodNotifyLoadingCircle extends LinearLayout
{
    public static final String TAG = VodNotifyLoadingCircle.class.getSimpleName();
    
    private TextView mProHint;
    private ProgressBar mProgressBar;
    
    @SuppressLint("NewApi")
    public VodNotifyLoadingCircle(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public VodNotifyLoadingCircle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VodNotifyLoadingCircle(Context context)
    {
        super(context);
    }

    public TextView getProgressTextView()
    {
        return mProHint;
    }
    
    public ProgressBar getProgressBar()
    {
        return mProgressBar;
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // Until inflation finishes both fields are null, so getProgressTextView and getProgressBar
        // return null and setProHintStr would fail if called earlier.
        mProHint = (TextView)findViewById(R.id.unified_loading_view_text);
        mProgressBar = (ProgressBar)findViewById(R.id.unified_loading_view_circle);
    }
    
    public void setProHintStr(String hintString)
    {
        mProHint.setText(hintString);
    }
    
    public void show()
    {
        // Checking the current visibility first means repeated show calls do not restart the entry
        // animation.
        if (getVisibility() != View.VISIBLE)
        {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_show));
            setVisibility(View.VISIBLE);
        }
    }
    
    public void hide()
    {
        if (getVisibility() == View.VISIBLE)
        {
            XLLog.d("test", "VodNotifyLoadingCircle setVisibility(View.GONE)");
            // Visibility changes to GONE before the exit animation starts, and the check above
            // skips the animation when the view is already gone or invisible.
            setVisibility(View.GONE);
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_hide));
        }
    }
    
    public boolean isShowing()
    {
        return getVisibility() == VISIBLE;
    }
}
