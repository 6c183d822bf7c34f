package com.cyvolio.library.vod;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvolio.library.R;

/**
 * The wheel shown in the middle of the screen while a vertical drag changes the brightness (left
 * half) or the volume (right half). It shows what is being changed and the level in percent.
 */
public class VodCenterProgressView extends ImageProgressWheel {

    public enum CenterProgressType {
        CenterProgress_Brightness,
        CenterProgress_Volume
    }

    private CenterProgressType mType = CenterProgressType.CenterProgress_Volume;

    public VodCenterProgressView(Context context) {
        super(context);
    }

    public VodCenterProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodCenterProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Brightness comes as 0..255, the volume as 0..360. */
    public void init(CenterProgressType type, int progress, int max) {
        mType = type;
        setMaxProcess(max);
        setProgress(progress);
        updateText();
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        updateText();
    }

    private void updateText() {
        if (mType == null) {
            return;
        }
        int percent = Math.round(100f * getProgress() / getMaxProcess());
        int resId = mType == CenterProgressType.CenterProgress_Brightness
                ? R.string.vod_center_progress_brightness : R.string.vod_center_progress_volume;
        setShowText(getContext().getString(resId, percent));
    }
}
