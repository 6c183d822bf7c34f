package com.cyvolio.library.vod;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel shown in the middle of the screen during a horizontal seek drag: the ring is the
 * target position within the video (both in ms), the text the target time.
 */
public class VodCenterProgressWithTextView extends ImageProgressWheel {

    public VodCenterProgressWithTextView(Context context) {
        super(context);
    }

    public VodCenterProgressWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodCenterProgressWithTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(int progress, int max, String timeText) {
        setMaxProcess(max);
        setProgress(progress);
        setText(timeText);
    }

    public void setText(String text) {
        setShowText(text);
    }
}
