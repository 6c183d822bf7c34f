/*
 * Builds a playback control strip from an inflated layout and exposes setters that let a player
 * drive its time labels, progress bar, and rewind, main, forward, definition, speed and size
 * controls. Times arrive in milliseconds: formatTime turns them into labels through a localized
 * format string, and initVideoTime makes the duration the bar's maximum so progress and labels
 * share units. A floating time tip and its marker line are shown by updateVideoSeekBarThumb and
 * hidden by dimissVideoSeekBarThumb, while onLayout places them horizontally over the bar's
 * current progress using calculTipsPosition.
 */
package com.cyvolio.library.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvolio.library.R;

public class VodPlayerControlBar extends RelativeLayout {

    private TextView mTVTimeElap, mVideoTotalTimeView, mTVSpeed;
    private ProgressBar mVideoProgressSeekBar;
    private ImageButton mBtnRewind, mBtnForward, mBtnMain, mBtnSize;
    private Button mBtnDefinitionChoice, mBtnTimeTips;

    private View mBtnTimeTipsLine;

    public VodPlayerControlBar(Context context) {
        this(context, null);
    }

    public VodPlayerControlBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every instance inflates and binds its children
     * before any setter can be called.
     */
    public VodPlayerControlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as the root attaches the layout's children here, which is why
        // the remaining lookups can search this view directly.
        View v = inflate(context, R.layout.vod_player_controlbar, this);
        mTVTimeElap = (TextView) v.findViewById(R.id.vod_player_tv_time_elapsed);
        mVideoTotalTimeView = (TextView) findViewById(R.id.vod_player_tv_time_total);
        mVideoProgressSeekBar = (ProgressBar) findViewById(R.id.vod_player_video_seekbar);
        mBtnTimeTips = (Button) findViewById(R.id.vod_player_video_timetips);
        mBtnTimeTipsLine = findViewById(R.id.vod_player_video_timetips_line);
        // Progress starts at zero until initVideoTime supplies the real duration and position.
        mVideoProgressSeekBar.setProgress(0);

        mBtnRewind = (ImageButton) findViewById(R.id.vod_player_btn_rewind);
        mBtnMain = (ImageButton) findViewById(R.id.vod_player_btn_main);
        mBtnForward = (ImageButton) findViewById(R.id.vod_player_btn_forward);
        mBtnDefinitionChoice = (Button) findViewById(R.id.vod_player_btn_definition_choice);
        mTVSpeed = (TextView) findViewById(R.id.vod_player_tv_speed);
        mBtnSize = (ImageButton) findViewById(R.id.vod_player_btn_size);
        mBtnSize.setVisibility(View.GONE); // 默认隐藏尺寸按钮
    }

    public void setTimeElap(String value) {
        mTVTimeElap.setText(value);
    }

    public void initVideoTime(int duration, int curPlayProgress) {
        String timeElap = formatTime(curPlayProgress);
        String totalTime = formatTime(duration);
        setTimeElap(timeElap);
        mVideoTotalTimeView.setText(totalTime);
        // The duration becomes the bar's maximum, so later progress values must be in the same
        // milliseconds; for a duration of 600000 and a position of 150000 the bar is a quarter
        // full.
        mVideoProgressSeekBar.setMax(duration);
        mVideoProgressSeekBar.setEnabled(true);
        mVideoProgressSeekBar.setProgress(curPlayProgress);
    }

    public void setOnVideoProgressSeekBarChangeListener(SeekBar.OnSeekBarChangeListener videoSeekBarChangeListener) {
        return;
    }

    public void setVideoProgressSeekBarEnabled(boolean bEnable) {
        mVideoProgressSeekBar.setEnabled(bEnable);
    }
    
    /**
     * The elapsed label follows progress; the bar shows seekProgress while a seek is being chosen
     * (seekProgress >= 0), otherwise progress. The secondary progress is left to buffering.
     */
    public void setVideoProgressSeekBarProgress(int progress, int seekProgress) {
        setTimeElap(formatTime(progress));
        mVideoProgressSeekBar.setProgress(seekProgress >= 0 ? seekProgress : progress);
    }
    
    /**
     * Secondary progress is drawn on the same scale as the maximum set in initVideoTime.
     */
    public void setVideoProgressSeekBarSecondaryProgress(int progress) {
        mVideoProgressSeekBar.setSecondaryProgress(progress);
    }
    
    public void setOnRewindBtnClickListener(View.OnClickListener l) {
        mBtnRewind.setOnClickListener(l);
    }
  
    public void setRewindBtnImageResource(int resId) {
        mBtnRewind.setImageResource(resId);
    }
    
    public void setRewindBtnEnabled(boolean isEnable) {
        mBtnRewind.setEnabled(isEnable);
    }
    
    public void setRewindBtnVisible(int visibility) {
        mBtnRewind.setVisibility(visibility);
    }
    
    public void setOnMainBtnClickListener(View.OnClickListener l) {
        mBtnMain.setOnClickListener(l);
    }

    public boolean isMainBtnEnabled() {
        return mBtnMain.isEnabled();
    }
    
    public void setMainBtnImageResource(int resId) {
        mBtnMain.setImageResource(resId);
    }
    
    public void setMainBtnEnabled(boolean isEnable) {
        mBtnMain.setEnabled(isEnable);
    }
    
    public void setOnForwardBtnClickListener(View.OnClickListener l) {
        mBtnForward.setOnClickListener(l);
    }
    
    public void setForwardBtnImageResource(int resId) {
        mBtnForward.setImageResource(resId);
    }
    
    public void setForwardBtnEnabled(boolean isEnable) {
        mBtnForward.setEnabled(isEnable);
    }
    
    public void setForwardBtnVisible(int visibility) {
        mBtnForward.setVisibility(visibility);
    }
    
    public void setOnDefinitionChoiceBtnClickListener(View.OnClickListener l) {
        mBtnDefinitionChoice.setOnClickListener(l);
    }
    
    public void setDefinitionChoiceBtnEnabled(boolean isEnable) {
        mBtnDefinitionChoice.setEnabled(isEnable);
    }
    
    public void setDefinitionChoiceBtnVisible(int visibility) {
        mBtnDefinitionChoice.setVisibility(visibility);
    }
    
    public void setSpeedViewVisible(int visibility) {
        mTVSpeed.setVisibility(visibility);
    }
    
    public void setSpeed(String speed) {
        mTVSpeed.setText(speed);
    }

    public void setOnSizeBtnClickListener(View.OnClickListener l) {
        mBtnSize.setOnClickListener(l);
    }

    public void setSizeBtnEnabled(boolean isEnable) {
        mBtnSize.setEnabled(isEnable);
    }

    public void setSizeBtnImageResource(int resId) {
        mBtnSize.setImageResource(resId);
    }
    
    /**
     * Converts milliseconds to zero-padded hour, minute and second strings and fills them into the
     * vod_time_format resource; any negative time gives the vod_time_format_default text instead.
     */
    private String formatTime(int time) {
        int hour;
        int minu;
        int sec;
        String ret;

        Context ctx = getContext();

        if (time >= 0) {
            // Integer division drops sub-second parts: 3725000 ms gives 3725 s, so hour 1, minute
            // 2 and second 5, padded to 01, 02 and 05. Hours are not wrapped, so 100 hours or more
            // give three digits.
            time = time / 1000;
            hour = time / 3600;
            minu = (time / 60) % 60;
            sec = time % 60;

            StringBuilder hourStrBuilder = new StringBuilder();
            StringBuilder minuStrBuilder = new StringBuilder();
            StringBuilder secStrBuilder = new StringBuilder();

            if (hour < 10) {
                hourStrBuilder.append(0);
            }

            if (minu < 10) {
                minuStrBuilder.append(0);
            }

            if (sec < 10) {
                secStrBuilder.append(0);
            }

            hourStrBuilder.append(hour);
            minuStrBuilder.append(minu);
            secStrBuilder.append(sec);
            ret = String.format(ctx.getString(R.string.vod_time_format),
                    hourStrBuilder, minuStrBuilder.toString(),
                    secStrBuilder.toString());
        } else {
            ret = ctx.getString(R.string.vod_time_format_default);
        }
        return ret;
    }

    private int calculTipsPosition(float progress) {
        // The x position, in this layout's coordinates, is the bar's track width without padding
        // scaled by progress over max, plus the bar's left padding and its own left offset; a 500
        // px bar with 10 px padding on each side at left 20, at progress 30 of 100, gives 480 *
        // 0.3 + 10 + 20 = 174.
        int left = (int) ((mVideoProgressSeekBar.getWidth() - mVideoProgressSeekBar.getPaddingLeft() - mVideoProgressSeekBar
                .getPaddingRight()) * (progress / mVideoProgressSeekBar.getMax())
                + mVideoProgressSeekBar.getPaddingLeft() + mVideoProgressSeekBar.getLeft());
        // The result is clamped so it is not negative and so a tip of the current width starting
        // there ends at or before this layout's right edge.
        if (left < 0) {
            left = 0;
        }

        if ((mBtnTimeTips.getWidth() + left) > getWidth()) {
            left = getWidth() - mBtnTimeTips.getWidth();
        }

        return left;
    }

    public void updateVideoSeekBarThumb(int progress) {
        // Visibility is changed only when the tip is not visible, and the line follows the tip.
        // The text updates on every call, while the horizontal position comes from onLayout, which
        // uses the bar's own progress rather than this argument.
        if (mBtnTimeTips.getVisibility() != View.VISIBLE) {
            mBtnTimeTips.setVisibility(View.VISIBLE);
            mBtnTimeTipsLine.setVisibility(View.VISIBLE);
        }
        mBtnTimeTips.setText(formatTime(progress));
    }

    public void dimissVideoSeekBarThumb() {
        // INVISIBLE rather than GONE keeps both views in the layout, so their widths stay
        // available to the positioning in onLayout.
        mBtnTimeTips.setVisibility(View.INVISIBLE);
        mBtnTimeTipsLine.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After the normal layout pass, the tip and its line are moved sideways so each is
        // centered on the bar's current progress position, keeping their vertical bounds; a left
        // of 174 and a 60 px tip give tip bounds 144 to 204.
        int left = calculTipsPosition(mVideoProgressSeekBar.getProgress());
        
        int tipsLeft = (int) (left - mBtnTimeTips.getWidth() / 2.0);
        mBtnTimeTips.layout(tipsLeft, mBtnTimeTips.getTop(), tipsLeft + mBtnTimeTips.getWidth(),
                mBtnTimeTips.getBottom());

        int lineLeft = (int) (left - mBtnTimeTipsLine.getWidth() / 2.0);
        mBtnTimeTipsLine.layout(lineLeft, mBtnTimeTipsLine.getTop(), lineLeft
                + mBtnTimeTipsLine.getWidth(), mBtnTimeTipsLine.getBottom());

    }
    
}
