/*
 * Hosts the video-on-demand player screen. After inflation it looks up its child views: the
 * surface parent, top and bottom control bars, volume wheel, centre progress indicators,
 * first-loading panel and setting bar. The caller then wires listeners through initListener and
 * drives the display with the show, hide and update methods. One lock state gates interaction: a
 * lock can only be taken from the unlocked state, and only its matching release call frees it,
 * re-enabling the controls it disabled. Timed hides of the control bars and volume bar are posted
 * on the view's own queue, while onCreate and onDestroy start and stop a clock refresh on a
 * separate Handler.
 */
package com.cyvolio.library.vod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.library.R;
import com.cyvolio.library.dialog.AlarmDialog;
import com.cyvolio.library.dialog.OneButtonDialog;
import com.cyvolio.library.utils.XLLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public final class VodPlayerView extends RelativeLayout {
	private static final int LOCK_BAR_HIDE_DELAY = 3000;
	/**
	 * Delay in milliseconds before mHideControlBarRunnable hides the bars once
	 * autoHideControlBar(true) is called; each new call restarts the countdown.
	 */
	private static final int CONTROL_BAR_HIDE_DELAY = 5000;
    public static final String TAG = VodPlayerView.class.getSimpleName();
    
    /**
     * Values accepted by setPlayStatusBtnStatus: INVISIBLE hides the centre status button, and the
     * other three choose its icon.
     */
    public static final int PLAYBTNSTATUS_INVISIBLE = 0;
    public static final int PLAYBTNSTATUS_FASTREWARD = 1;
    public static final int PLAYBTNSTATUS_FASTFORWARD = 2;
    public static final int PLAYBTNSTATUS_PAUSE = 3;
    /**
     * Last value passed to setPlayStatusBtnStatus; setVolProgress reads it to decide whether the
     * pause icon must come back after the volume bar hides.
     */
    private int mPlayBtnStatus;         // 当前的外面的播放按钮的状态
    /**
     * Last play/pause state given to the main button while it was enabled; setMainButtonEnable
     * uses it to pick the greyed play or pause image and to restore the normal image on re-enable.
     */
    private boolean mIsMainBtnPlay;    // 播放按钮显示的是播放还是暂停态的背景
    
    private ImageView mPlayStatusBtn;
    
    private View mVolumeControlView;
    private View mVolume;
    private ImageProgressWheel mAudioSeekBar;
    private ImageView mAudioIndicator;
    private VodPlayerControlBar mControlBarView;
    private VodPlayerTopBar mTopBarView;
    
    private View mPlayerLayout;
    private VodCenterProgressView mCenterProgressView;
    private VodCenterProgressWithTextView mCenterProgressWithTextView;
    private ImageProgressWheel mVodNotifyLoadingCircle;
    private TextView mCpuLogView;
    private ViewGroup mSurfaceParent;
    private SurfaceView mSurfaceView;
    private AlarmDialog mXLTwoButtonDialog;
    private OneButtonDialog mXLOneButtonDialog;
    
    private VodPlayerFirstLoadingView mFirstLoadingView; 
    
    private TouchListenerProxy mTouchListenerProxy;
    private VodPlayerSettingBar mSettingBarView;
    
    /**
     * Which lock currently holds the controls. Each lock setter moves only from Locking_None to
     * its own state and back, so a second lock request while another is held is ignored.
     */
    public enum ViewLockState
    {
    	Locking_None,
    	Locking_FirstLoading,
    	Locking_PlayError,
    	Locking_LockButton,
    	Locking_LockBottomBar,
    }
    
    private ViewLockState mViewLockState = ViewLockState.Locking_None;
    
    public ViewLockState getLockState()
    {
    	return mViewLockState;
    }
    
    /**
     * Takes or releases the first-loading lock. Taking it detaches the touch proxy from the player
     * layout and disables seek, previous, next, main and size buttons. Releasing restores the
     * proxy and re-enables them, with previous/next following the current episode through
     * setPrevNextBtnEnable. A call made while a different lock is held changes nothing.
     */
    public void setFirstLoadingLock(boolean isLock, VodPlayerParams currentParam)
    {
    	XLLog.d(TAG, "func setFirstLoadingLock, mViewLockState " + mViewLockState);
    	if (isLock)
    	{
    		if (mViewLockState == ViewLockState.Locking_None)
    		{
    			XLLog.d(TAG, "setFirstLoadingLock Locking_FirstLoading");
    			mViewLockState = ViewLockState.Locking_FirstLoading;
    			// With a null listener, touches on the player layout no longer reach the gesture
    			// handler until the lock is released.
    			mPlayerLayout.setOnTouchListener(null);
    			mControlBarView.setVideoProgressSeekBarEnabled(false);
    			setPriviousButtonEnable(false);
    			setNextButtonEnable(false);
    			setMainButtonEnable(false);
    			mControlBarView.setSizeBtnEnabled(false);
    		}
    	}
    	else
    	{
    		if (mViewLockState == ViewLockState.Locking_FirstLoading)
    		{
    			XLLog.d(TAG, "setFirstLoadingLock Locking_None");
    			mViewLockState = ViewLockState.Locking_None;
    			// Relies on initListener having run; before that mTouchListenerProxy is null and
    			// gestures stay detached.
    			mPlayerLayout.setOnTouchListener(mTouchListenerProxy);
    			mControlBarView.setVideoProgressSeekBarEnabled(true);
    			setPrevNextBtnEnable(currentParam);
    			setMainButtonEnable(true);
    			mControlBarView.setSizeBtnEnabled(true);
    		}
    	}
    }
    
    /**
     * Lock for the play-error state. Unlike first loading it leaves the previous, next and main
     * buttons as they are, so only gestures, seeking and the size button are blocked.
     */
    public void setPlayErrorLock(boolean isLock)
    {
    	XLLog.d(TAG, "func setPlayErrorLock , mViewLockState " + mViewLockState);
    	if (isLock)
    	{
	    	if (mViewLockState == ViewLockState.Locking_None)
	    	{
	    		XLLog.d(TAG, "setPlayErrorLock Locking_PlayError");
    			mViewLockState = ViewLockState.Locking_PlayError;
    			mPlayerLayout.setOnTouchListener(null);
	    		mControlBarView.setVideoProgressSeekBarEnabled(false);
	    		mControlBarView.setSizeBtnEnabled(false);
	    	}

    	}
    	else
    	{
	    	if (mViewLockState == ViewLockState.Locking_PlayError)
	    	{
	    		XLLog.d(TAG, "setPlayErrorLock Locking_None");
	    		mViewLockState = ViewLockState.Locking_None;
	    		mPlayerLayout.setOnTouchListener(mTouchListenerProxy);
	    		mControlBarView.setVideoProgressSeekBarEnabled(true);
	    		mControlBarView.setSizeBtnEnabled(true);
	    	}
    	}
    }
    
    /**
     * Lock taken through the lock button. The touch listener stays attached, so gestures still
     * arrive, but the volume wheel is disabled along with seek, previous, next, main and size
     * buttons. Release re-enables them the same way the first-loading lock does.
     */
    private void setScreenLock(boolean isLock, VodPlayerParams currentParam)
    {
    	XLLog.d(TAG, "func setScreenLock, mViewLockState " + mViewLockState);
    	if (isLock)
    	{
    		if (mViewLockState == ViewLockState.Locking_None)
    		{
    			mViewLockState = ViewLockState.Locking_LockButton;
    			mAudioSeekBar.setEnabled(false);
    			mControlBarView.setVideoProgressSeekBarEnabled(false);
    			setPriviousButtonEnable(false);
    			setNextButtonEnable(false);
    			setMainButtonEnable(false);
    			mControlBarView.setSizeBtnEnabled(false);
    		}
    	}
    	else
    	{
    		if (mViewLockState == ViewLockState.Locking_LockButton)
    		{
    			mViewLockState = ViewLockState.Locking_None;
    			mAudioSeekBar.setEnabled(true);
    			mControlBarView.setVideoProgressSeekBarEnabled(true);
    			setPrevNextBtnEnable(currentParam);
    			setMainButtonEnable(true);
    			mControlBarView.setSizeBtnEnabled(true);
    		}
    	}
    }
    
    /**
     * Blocks the same buttons as the screen lock, but leaves gestures and the volume wheel
     * enabled.
     */
    public void setBottomBarLock(boolean isLock, VodPlayerParams currentParam)
    {
    	XLLog.d(TAG, "func setBottomBarLock, mViewLockState " + mViewLockState);
    	if (isLock)
    	{
    		if (mViewLockState == ViewLockState.Locking_None)
    		{
    			XLLog.d(TAG, "setBottomBarLock Locking_LockBottomBar");
    			mViewLockState = ViewLockState.Locking_LockBottomBar;
    			mControlBarView.setVideoProgressSeekBarEnabled(false);
    			setPriviousButtonEnable(false);
    			setNextButtonEnable(false);
    			setMainButtonEnable(false);
    			mControlBarView.setSizeBtnEnabled(false);
    		}
    	}
    	else
    	{
    		if (mViewLockState == ViewLockState.Locking_LockBottomBar)
    		{
    			XLLog.d(TAG, "setBottomBarLock Locking_None");
    			mViewLockState = ViewLockState.Locking_None;
    			mControlBarView.setVideoProgressSeekBarEnabled(true);
    			setPrevNextBtnEnable(currentParam);
    			setMainButtonEnable(true);
    			mControlBarView.setSizeBtnEnabled(true);
    		}
    	}
    }
    
    /**
     * Releases the first-loading, play-error and button locks in turn. Each setter acts only on
     * its own state, so at most one of the three calls changes anything. A bottom-bar lock is left
     * as it is.
     */
    public void clearAllLocks(VodPlayerParams currentParam)
    {
    	XLLog.d(TAG, "func clearAllLocks");
    	setFirstLoadingLock(false, currentParam);
    	setPlayErrorLock(false);
    	setScreenLock(false, currentParam);
    }
    
    /**
     * From unlocked, hides the bars and then locks. From the button lock, unlocks and then shows
     * the bars without auto-hide. Any other lock state makes this a no-op. Toasts appear only when
     * the context is a VodPlayerActivity.
     */
    public void switchScreenLock(VodPlayerParams currentParam) 
    {
    	XLLog.d(TAG, "func switchScreenLock");
    	if (mViewLockState == ViewLockState.Locking_None)
    	{
    		hideControlBar(true);
    		setScreenLock(true, currentParam);
    		if(getContext() instanceof VodPlayerActivity){
    		    ((VodPlayerActivity) getContext()).showToast(R.string.vod_toast_play_lock, Toast.LENGTH_LONG);
    		}
    	}
    	else if (mViewLockState == ViewLockState.Locking_LockButton)
    	{
    		// Unlocking must come first, because showControlBar returns early with a hint toast
    		// while the state is still Locking_LockButton.
    		setScreenLock(false, currentParam);
    		this.showControlBar(false);
    		if(getContext() instanceof VodPlayerActivity){
                ((VodPlayerActivity) getContext()).showToast(R.string.vod_toast_play_unlock, Toast.LENGTH_LONG);
            }
    	}
    }
    
    /**
     * Created in onCreate for the periodic clock refresh and cleared in onDestroy, so onDestroy
     * needs onCreate to have run first.
     */
    private Handler mHandler;
    /**
     * Thread that finished inflation; setMainButtonPlay compares against it to decide whether to
     * post itself instead of running directly.
     */
    private Thread mUiThread;
    
    public VodPlayerView(Context context) {
        super(context);
    }
    
    public VodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Runs once inflation is done, so every id looked up here must exist in the layout; the
     * current thread is recorded as the UI thread.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUiThread = Thread.currentThread();
        
        mPlayStatusBtn = (ImageView)findViewById(R.id.vod_player_btn_status);
        
        mAudioSeekBar = (ImageProgressWheel)findViewById(R.id.vod_player_volume_seekbar);
        mAudioIndicator = (ImageView)findViewById(R.id.vod_player_volume_indicator);
        mControlBarView = (VodPlayerControlBar)findViewById(R.id.vod_player_bottom_bar);
        mTopBarView = (VodPlayerTopBar)findViewById(R.id.vod_player_top_bar);
        mVolumeControlView = (View)findViewById(R.id.vod_player_volume_bar);
  
        mSurfaceParent = (ViewGroup) findViewById(R.id.vod_player_surfaceparent);
        
        mCenterProgressView =  (VodCenterProgressView)findViewById(R.id.vod_center_progress_view);
        mCenterProgressWithTextView = (VodCenterProgressWithTextView)findViewById(R.id.vod_center_progress_with_text_view);
        mVodNotifyLoadingCircle = (ImageProgressWheel)findViewById(R.id.vod_player_loading_progress);
        // The loading wheel's range is 0 to 100, which matches the clamp in
        // updateCircleLoadingPercent.
        mVodNotifyLoadingCircle.setMaxProcess(100);
        
        mPlayerLayout = (View)findViewById(R.id.vod_player_layout);
        mFirstLoadingView = (VodPlayerFirstLoadingView)findViewById(R.id.vod_player_first_loading_view);
        mSettingBarView = (VodPlayerSettingBar)findViewById(R.id.vod_player_setting_bar);
        mCpuLogView = (TextView)findViewById(R.id.tv_CpuLogView);
    }
    
    /** 初始化监听器, 上面控件的监听器都在这里设置 */
    public void initListener(int audioProgress, String curTime, VodPlayerParams currentParam,
            View.OnClickListener btnListener, 
            TouchListenerProxy.ProxyTouchListener surfaceTouchListener, 
            SeekBar.OnSeekBarChangeListener videoSeekBarChangeListener,
            OnVodPlayerParamsListener onVodPlayerParamsListener) {    	
    	// Local sources get a disabled definition button and never receive its click listener;
    	// other sources get the listener. The speed view is hidden in both branches and can be
    	// shown later through setSpeedViewVisible.
    	if (currentParam != null && VodUtil.isLocalSourceType(currentParam.mVodSourceType))
    	{
    		mControlBarView.setDefinitionChoiceBtnEnabled(false);
    		mControlBarView.setSpeedViewVisible(View.GONE);
    	}
    	else
    	{
    		mControlBarView.setOnDefinitionChoiceBtnClickListener(btnListener);
    		mControlBarView.setSpeedViewVisible(View.GONE);
    	}
        mTopBarView.setOnBackBtnClickListener(btnListener);
        mControlBarView.setOnForwardBtnClickListener(btnListener);
        mControlBarView.setOnRewindBtnClickListener(btnListener);
        mControlBarView.setOnMainBtnClickListener(btnListener);
        mControlBarView.setOnSizeBtnClickListener(btnListener);
        
        // The proxy forwards touches on the player layout to surfaceTouchListener. The lock
        // setters detach and reattach this same instance, so it must exist before any lock is
        // released.
        mTouchListenerProxy = new TouchListenerProxy();
        mTouchListenerProxy.setDispatcherTouchListener(surfaceTouchListener);
        mPlayerLayout.setOnTouchListener(mTouchListenerProxy);
        
        mControlBarView.setOnVideoProgressSeekBarChangeListener(videoSeekBarChangeListener);
        
        // A starting volume of 0 or below selects the silent indicator state.
        mAudioSeekBar.setProgress(audioProgress);
        if (audioProgress <= 0) {
        	setVolBtnBgSilence(true);
        } else {
        	setVolBtnBgSilence(false);
        }
        
        // Consuming every touch on the bottom bar keeps swipes on it from reaching the gesture
        // handler of the player layout underneath.
        mControlBarView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//不让手势穿透控制条
				return true;
			}
		});
        
        // Same touch consumption for the volume bar, so dragging the volume does not also trigger
        // player gestures.
        mVolumeControlView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//不让手势穿透控制条
				return true;
			}
		});
        
        mSettingBarView.setOnVodPlayerParamsChangedListener(onVodPlayerParamsListener);
    }
        
    public SurfaceHolder getSurfaceHolder() {
        // Returns null until createSurfaceView has run, and again after removeSurfaceView.
        return mSurfaceView != null ? mSurfaceView.getHolder() : null;
    }
    
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }
        
    /**
     * Adds a full-size SurfaceView to the surface parent only when none exists. It returns true
     * when a new surface was added and false when one was already there, so repeated calls never
     * stack surfaces.
     */
    public boolean createSurfaceView() {
    	XLLog.d(TAG, "createSurfaceView");
        boolean ret = false;
        if (mSurfaceView == null) {
            mSurfaceView = new SurfaceView(getContext());
            mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            mSurfaceParent.addView(mSurfaceView);
            ret = true;
        }
        
        return ret;
    }
    
    public void removeSurfaceView() {
    	XLLog.d(TAG, "func removeSurfaceView");
        if (mSurfaceView != null) {
            // Clears every child of the surface parent, not only the surface view, then drops the
            // reference so the next createSurfaceView builds a fresh surface.
            mSurfaceParent.removeAllViews();
            mSurfaceView = null;
        }
    }
    
    /******************************************************************************************************
     * 
     * 各个中间区域显示View的显示或者隐藏，初始化
     */
    
    /** 显示第一次加载信息  */
    public void showFirstLoading(int resId, VodPlayerFirstLoadingView.FirstLoadingInfoListener firstLoadingInfoListener) {
        CharSequence text = getContext().getResources().getText(resId);
        showFirstLoading(text, firstLoadingInfoListener);
    }
    
    public void showFirstLoading(CharSequence text, VodPlayerFirstLoadingView.FirstLoadingInfoListener firstLoadingInfoListener) {
        // The show animation plays only when the panel was GONE, so repeated calls just update the
        // title and listener.
        if (mFirstLoadingView.getVisibility() == GONE) {
        	mFirstLoadingView.setVisibility(VISIBLE);
        	mFirstLoadingView.setProgressBarVisible(true);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_show);
            mFirstLoadingView.startAnimation(animation);
        }
        // Reset on every call, even when the panel was already visible.
        mFirstLoadingStartShowTime = System.currentTimeMillis();
        mFirstLoadingView.setTitleText(text);
        mFirstLoadingView.init(firstLoadingInfoListener);
    }
    
    public void showFirstLoadingError(String errMsg) {
    	 // Hiding the progress bar is what marks the panel as an error; isFirstLoadingErrorShown
    	 // tests exactly this.
    	 mFirstLoadingView.setProgressBarVisible(false);
    	 mFirstLoadingView.showCenterText(errMsg);
    }
    
    public void setFirstLoadingProgress(int percent) {
    	// Ignored while the panel is hidden.
    	if (mFirstLoadingView.getVisibility() == VISIBLE) {
        	mFirstLoadingView.setLoadingProgress(percent);
        }   	
    }
    
    public boolean isFirstLoadingErrorShown() {
    	// True only while the panel is visible and its progress bar has been hidden, as
    	// showFirstLoadingError does.
    	return isFirstLoadingShown() && !mFirstLoadingView.isProgressBarVisible();
    }
    
    public boolean isFirstLoadingShown() {
        return mFirstLoadingView.getVisibility() == VISIBLE ? true : false;
    }
    
    /** 隐藏第一次加载信息  */
    public void hideFirstLoading() {
        if (mFirstLoadingView.getVisibility() == VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_hide);
            mFirstLoadingView.startAnimation(animation);
            // The hide animation starts and the view becomes GONE at once, without waiting for the
            // animation to end.
            mFirstLoadingView.setVisibility(GONE);
        }
    }

    /**
     * Wall-clock milliseconds of the last showFirstLoading call; 0 before the first one.
     */
    private long mFirstLoadingStartShowTime;
	
	public long getFirstLoadingStartShowTime() {
		return mFirstLoadingStartShowTime;
	}
    
    /** 显示圆形进度条 */
    public void showCircleLoading(int messageId) {
        // The message and the reset to 0 apply only when the wheel is not yet visible; a second
        // call while it is shown keeps the current text and progress.
        if (mVodNotifyLoadingCircle.getVisibility() != View.VISIBLE) {
            mVodNotifyLoadingCircle.setShowText(getContext().getString(messageId));
            mVodNotifyLoadingCircle.setVisibility(View.VISIBLE);
            mVodNotifyLoadingCircle.setProgress(0);
        }
    }
    
    /** 更新圆形进度条 */
    @SuppressLint("DefaultLocale")
	public void updateCircleLoadingPercent(int percent) {
        if (mVodNotifyLoadingCircle.getVisibility() == View.VISIBLE) {
        	// Clamps out-of-range values: 130 shows "100%" and -5 shows "0%". Nothing happens
        	// while the wheel is hidden.
        	if (percent < 0) {
				percent = 0;
			} else if (percent > 100){
				percent = 100;
			}
            String perStr = String.format("%d%%", percent);
            mVodNotifyLoadingCircle.setShowText(perStr);
            mVodNotifyLoadingCircle.setProgress(percent);
        }
    }
    
    /** 隐藏圆形进度条 */
    public void hideCircleLoading() {
        XLLog.d(TAG, "func hideLoading");
        if (mVodNotifyLoadingCircle != null) {
        	mVodNotifyLoadingCircle.setVisibility(View.GONE);
        }
    }
    
    /**
     * 显示屏幕中央显示的圆形进度条
     * @param type
     * @param progress
     * @param max
     */
    public void showCenterProgressView(VodCenterProgressView.CenterProgressType type, int progress, int max) {
        XLLog.d(TAG, "func showCenterProgressView");
        // Type, progress and max apply only when the view is first shown; later values go through
        // updateCenterProgressView.
        if (mCenterProgressView.getVisibility() != View.VISIBLE) {
        	mCenterProgressView.init(type, progress, max);
            mCenterProgressView.setVisibility(View.VISIBLE);
            mCenterProgressView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_show));
        }
    }
    
    /**
     * 显示屏幕中央显示的圆形进度条+文字
     * @param progress
     * @param max
     */
    public void showCenterProgressWithTextView(int progress, int max){
    	XLLog.d(TAG, "func showCenterProgressWithTextView");
    	if(mCenterProgressWithTextView.getVisibility() != View.VISIBLE){
    		// formatTime reads progress as milliseconds, so 90000 becomes hour "00", minute "01"
    		// and second "30" in the time format.
    		String timeText = formatTime(progress);
    		mCenterProgressWithTextView.init(progress, max, timeText);
    		mCenterProgressWithTextView.setVisibility(View.VISIBLE);
    		mCenterProgressWithTextView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_show));
    	}
    }
    
    /**
     * 隐藏中央圆形进度条
     */
    public void hideCenterProgressView() {
    	XLLog.d(TAG, "func hideCenterProgressView");
    	// Hides both centre indicators, each one only if it is visible, so each hide animation
    	// plays at most once.
    	if(mCenterProgressView.getVisibility() == View.VISIBLE) {
        	mCenterProgressView.setVisibility(View.GONE);
            mCenterProgressView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_hide));
        }
        if (mCenterProgressWithTextView.getVisibility() == View.VISIBLE) {
        	mCenterProgressWithTextView.setVisibility(View.GONE);
        	mCenterProgressWithTextView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_notify_hide));
        }      
    }
    
    public boolean isCenterProgressViewShown() {
    	return (mCenterProgressView != null && mCenterProgressView.getVisibility() == View.VISIBLE) 
    			|| (mCenterProgressWithTextView != null && mCenterProgressWithTextView.getVisibility() == View.VISIBLE);
    }
    
    
    /*****************************************************************************************************
     * 
     * 逻辑View的显示与隐藏
     */
    
    /** 设置中间的播放按钮的状态  */
    public void setPlayStatusBtnStatus(final int nStatus) {
        // Stored before the switch, so an unknown value is recorded but changes nothing on screen.
        mPlayBtnStatus = nStatus;
        switch (mPlayBtnStatus) {
            case PLAYBTNSTATUS_INVISIBLE:
                if (mPlayStatusBtn.getVisibility() == View.VISIBLE) {
                    mPlayStatusBtn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_volum_fade_out));
                    mPlayStatusBtn.setVisibility(View.GONE);
                }
                break;
            case PLAYBTNSTATUS_FASTREWARD:
            	// Showing any status icon first hides the volume bar and cancels its pending hide,
            	// so the two are never shown together.
            	hideVolumeControlView();
                if (mPlayStatusBtn.getVisibility() != View.VISIBLE) {
                	mPlayStatusBtn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_volum_fade_in));
                	mPlayStatusBtn.setVisibility(View.VISIBLE);
                }
                mPlayStatusBtn.setImageResource(R.drawable.icon_vodplayer_status_reward);
                break;
            case PLAYBTNSTATUS_FASTFORWARD:
            	hideVolumeControlView();
            	if (mPlayStatusBtn.getVisibility() != View.VISIBLE){
                	mPlayStatusBtn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_volum_fade_in));
                	mPlayStatusBtn.setVisibility(View.VISIBLE);
                }
                mPlayStatusBtn.setImageResource(R.drawable.icon_vodplayer_status_forward);
            	break;
            case PLAYBTNSTATUS_PAUSE:
            	hideVolumeControlView();
            	if (mPlayStatusBtn.getVisibility() != View.VISIBLE){
                	mPlayStatusBtn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_volum_fade_in));
                	mPlayStatusBtn.setVisibility(View.VISIBLE);
                }
                mPlayStatusBtn.setImageResource(R.drawable.icon_vodplayer_status_pause);
            	break;
        }
    }
    
    /** 可在任意线程调用，设置播放按钮为播放( true ) 或者暂停( false ) 状态 */
    public void setMainButtonPlay(final boolean isPlay) {
        // Called off the UI thread, it posts itself to the view's queue and returns; the posted
        // call then runs on the UI thread and takes the normal path below.
        if ( Thread.currentThread() != mUiThread ) {
            post(new Runnable() {
            @Override
                public void run() {
                    setMainButtonPlay( isPlay );
                }
            });
            return;
        }
        
    	// While the main button is disabled the requested state is neither applied nor stored;
    	// mIsMainBtnPlay keeps its earlier value.
    	if (mControlBarView.isMainBtnEnabled())
    	{
    		mIsMainBtnPlay = isPlay;
    		if (isPlay) {
    			mControlBarView.setMainBtnImageResource(R.drawable.vod_player_btn_play_selector);
    		} else {
    			mControlBarView.setMainBtnImageResource(R.drawable.vod_player_btn_pause_selector);
    		}
    	}
    }
    
    /** 判断当前的网络流量提醒对话框是否处于显示状态 */
    public boolean isNetworkDialogShowing() {
        return ( mXLTwoButtonDialog != null && mXLTwoButtonDialog.isShowing() );
    }
    
    /** 展示网络流量提醒对话框 */
    public void showAlarmDialog(String contentStr,
    		String leftBtnStr, String rightBtnStr,
    		DialogInterface.OnClickListener lListener, DialogInterface.OnClickListener rListener,
    		DialogInterface.OnCancelListener cListener) {
    	// One dialog instance is reused; each call resets its content, buttons and listeners.
    	if (mXLTwoButtonDialog == null) {
    		mXLTwoButtonDialog = new AlarmDialog(getContext());
        }
    	
    	// Not cancelable by default, and an outside touch never cancels it. Only a non-null cancel
    	// listener makes it cancelable through the back key.
    	mXLTwoButtonDialog.setCancelable(false);
    	mXLTwoButtonDialog.setCanceledOnTouchOutside(false);
        mXLTwoButtonDialog.setContent(contentStr);
        mXLTwoButtonDialog.setLeftBtnStr(leftBtnStr);
        mXLTwoButtonDialog.setLeftBtnListener(lListener);
        mXLTwoButtonDialog.setRightBtnStr(rightBtnStr);
        mXLTwoButtonDialog.setRightBtnListener(rListener);
        if (cListener != null) {
            mXLTwoButtonDialog.setOnCancelListener(cListener);
            mXLTwoButtonDialog.setCancelable(true);
        }

        // When shown, the window width is set to half the screen width, for example 960 px on a
        // 1920 px wide screen. The cast of getContext() to Activity requires the view to be hosted
        // in an Activity.
        mXLTwoButtonDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				Dialog shownDialog = (Dialog) dialog;
				WindowManager.LayoutParams lp = shownDialog.getWindow().getAttributes();
				int screenWidth =  ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
				lp.width = (int)(screenWidth * 0.5);
				shownDialog.getWindow().setAttributes(lp);
			}
		});
        
        // If the dialog is already showing, the new content is applied to it without calling show
        // again.
        if (!mXLTwoButtonDialog.isShowing()) {
        	mXLTwoButtonDialog.show();
        }
    }
    
    /**
     * Same pattern as showAlarmDialog, with a single bottom button: one reused instance,
     * cancelable only with a cancel listener, half screen width when shown.
     */
    public void showOneButtonDialog(String contentStr,
    		String buttonStr,
    		DialogInterface.OnClickListener bListener,
    		DialogInterface.OnCancelListener cListener) {
    	if (mXLOneButtonDialog == null) {
    		mXLOneButtonDialog = new OneButtonDialog(getContext());
        }
    	
    	mXLOneButtonDialog.setCancelable(false);
    	mXLOneButtonDialog.setCanceledOnTouchOutside(false);
        mXLOneButtonDialog.setContent(contentStr);
        mXLOneButtonDialog.setBottomBtnStr(buttonStr);
        mXLOneButtonDialog.setBottomBtnListener(bListener);
        if (cListener != null)
        {
        	mXLOneButtonDialog.setOnCancelListener(cListener);
        	mXLOneButtonDialog.setCancelable(true);
        }
        
        mXLOneButtonDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				Dialog shownDialog = (Dialog) dialog;
				WindowManager.LayoutParams lp = shownDialog.getWindow().getAttributes();
				int screenWidth =  ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
				lp.width = (int)(screenWidth * 0.5);
				shownDialog.getWindow().setAttributes(lp);
			}
		});
        
        if (!mXLOneButtonDialog.isShowing()) {
        	mXLOneButtonDialog.show();
        }
    }
    
    /**
     * 清晰度显示
     */
    public void showDefinitionChoice(boolean needShow, boolean state){
    	// The state flag matters only when the button is shown; hiding uses GONE, so the button
    	// takes no space.
    	if(needShow){
    		mControlBarView.setDefinitionChoiceBtnVisible(View.VISIBLE);
    		if(state){
    			mControlBarView.setDefinitionChoiceBtnEnabled(true);
    		}else{
    			mControlBarView.setDefinitionChoiceBtnEnabled(false);
    		}
    	}else{
    		mControlBarView.setDefinitionChoiceBtnVisible(View.GONE);
    	}
    }

    /**  设置音量按钮为静音或者非静音状态， true = 静音， false = 非静音 */
    public void setVolBtnBgSilence( boolean isSilence ) {
    	if (isSilence) {
    		mAudioIndicator.setImageResource(R.drawable.icon_vodplayer_volume);
    	} else {
    		mAudioIndicator.setImageResource(R.drawable.icon_vodplayer_volume);
    	}
    }
    
    /**
     * Posted by setVolProgress to hide the volume bar after 2000 ms. If the pause icon was up when
     * the bar appeared, it puts the pause icon back and then clears the flag, so the next run
     * starts without it.
     */
    public class HideVolumeBarRunnable implements Runnable {
		boolean bNeedShowPauseStatus = false;
		@Override
		public void run() {
			hideVolumeControlView();
			
			if (bNeedShowPauseStatus){
				setPlayStatusBtnStatus(PLAYBTNSTATUS_PAUSE);
				bNeedShowPauseStatus = false;
			}
		}
		public void setNeedShowPauseStatus(boolean b){bNeedShowPauseStatus = b;}
    };
    private HideVolumeBarRunnable mHideVolumeBarRunnable = new HideVolumeBarRunnable();
    private void hideVolumeControlView(){
    	//先加掉hideVolumeControlView，防止重复组发，导致动画不正常
		removeCallbacks(mHideVolumeBarRunnable);
		if (mVolumeControlView.getVisibility() == View.VISIBLE){
			mVolumeControlView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_volum_fade_out));
			// INVISIBLE keeps the bar's layout space, unlike GONE.
			mVolumeControlView.setVisibility(View.INVISIBLE);
		}
    }
    /** 设置音量进度条的位置  */
    public void setVolProgress(int progress) {
		// The first call shows the bar, hides the status icon, remembers whether pause was
		// displayed and arms the 2000 ms hide. Later calls while the bar is visible only restart
		// the timer, so the bar stays up as long as the volume keeps changing.
		if (mVolumeControlView.getVisibility() != View.VISIBLE){
			mVolumeControlView.setVisibility(View.VISIBLE);
			// Must be read before setPlayStatusBtnStatus(PLAYBTNSTATUS_INVISIBLE) below overwrites
			// mPlayBtnStatus.
			if (mPlayBtnStatus == PLAYBTNSTATUS_PAUSE){
				mHideVolumeBarRunnable.setNeedShowPauseStatus(true);
			}else {
				mHideVolumeBarRunnable.setNeedShowPauseStatus(false);
			}
			postDelayed(mHideVolumeBarRunnable, 2000);
			setPlayStatusBtnStatus(PLAYBTNSTATUS_INVISIBLE);//音量刷新的时候，隐藏掉其他的状态
		}else {
			//重新开始计时隐藏音量条
			removeCallbacks(mHideVolumeBarRunnable);
			postDelayed(mHideVolumeBarRunnable, 2000);
		}
    	
        mAudioSeekBar.setProgress(progress);
    }
    
    /**
     * 更新中央进度条的状态
     * @param progress
     */
    public void updateCenterProgressView(int progress) {
    	// Ignored while the view is hidden; showCenterProgressView must come first.
    	if (mCenterProgressView.getVisibility() == View.VISIBLE) {
    		mCenterProgressView.setProgress(progress);
        }
    }
    
    /**
     * 更新带文字描述的中央进度条
     * @param progress
     */
    public void updateCenterProgressWithText(int progress){
    	// Ignored while hidden; the text is rebuilt from progress in milliseconds each time.
    	if (mCenterProgressWithTextView.getVisibility() == View.VISIBLE) {
    		String timeText = formatTime(progress);
    		mCenterProgressWithTextView.setProgress(progress);
    		mCenterProgressWithTextView.setText(timeText);
        }
    }
    
    public void initTitle(VodPlayerParams currentVodPlayerParams) {
        XLLog.d(TAG, "func initTitle");
        // A null params object, a null episode or an empty title all give an empty title in the
        // top bar.
        if (currentVodPlayerParams != null && currentVodPlayerParams.getCurrentEpisode() != null 
        		&& !TextUtils.isEmpty(currentVodPlayerParams.getCurrentEpisode().mTitle)) {
            StringBuilder builder = new StringBuilder();

            switch (currentVodPlayerParams.mVodSourceType) {
	    		// For local sources, everything up to the last '/' is removed and the shorter
	    		// title is written back into the episode, so later calls see only the file name.
	    		// For example, "a/b/clip.mp4" becomes "clip.mp4".
	    		case local_appinner:
	    		case local_system:
		    		if (currentVodPlayerParams.getCurrentEpisode().mTitle.contains("/"))
		    		{
		    			//去除标题名字中带有的文件路径信息
		    			int index = currentVodPlayerParams.getCurrentEpisode().mTitle.lastIndexOf("/") + 1;
		        		 // The index is lastIndexOf plus 1 and this branch runs only when a '/' is
		        		 // present, so it lies between 1 and the length; a trailing '/' leaves an
		        		 // empty title.
		        		 if (index >= 0 && index <= currentVodPlayerParams.getCurrentEpisode().mTitle.length()) {
		                     currentVodPlayerParams.getCurrentEpisode().mTitle = 
		                    		 currentVodPlayerParams.getCurrentEpisode().mTitle.substring(index);
		                 }                 
		    		}
	    		default:
	    			break;
    		}
            
    		// Drops the text from the last '.' onward, so "clip.v2.mp4" becomes "clip.v2".
    		if (currentVodPlayerParams.getCurrentEpisode().mTitle.contains("."))
    		{
    			builder.append(
            			currentVodPlayerParams.getCurrentEpisode().mTitle
            					.substring(0, currentVodPlayerParams.getCurrentEpisode().mTitle.lastIndexOf(".")));
    		}
    		else
    		{
    			builder.append(currentVodPlayerParams.getCurrentEpisode().mTitle);
    		}
    		
    		String title = builder.toString();
    		// Removes one leading dot: ".a.mp4" becomes ".a" above and then "a" here.
    		if (title.startsWith(".")) title = title.substring(1);
            mTopBarView.setTitleViewText(title);
        } else {
            mTopBarView.setTitleViewText("");
        }
    }
    
    /**  设置上一集按钮是否可用， true为可用， 反之不可用 */
    public void setPriviousButtonEnable(boolean enable) {
    	// Swaps between the active selector and the greyed image, then sets the enabled state; the
    	// lock setters call this with false.
    	XLLog.d(TAG, "func setPriviousButtonEnable " + enable);
    	if (enable)
    	{
    		mControlBarView.setRewindBtnImageResource(R.drawable.vod_player_btn_rewind_selector);
    	}
    	else
    	{
    		mControlBarView.setRewindBtnImageResource(R.drawable.vod_player_btn_prev_none);
    	}
    	mControlBarView.setRewindBtnEnabled(enable);    	
    }
    
    /**  设置下一集按钮是否可用， true为可用， 反之不可用 */
    public void setNextButtonEnable(boolean enable) {
    	XLLog.d(TAG, "func setNextButtonEnable " + enable);
    	if (enable)
    	{
    		mControlBarView.setForwardBtnImageResource(R.drawable.vod_player_btn_forward_selector);
    	}
    	else
    	{
    		mControlBarView.setForwardBtnImageResource(R.drawable.vod_player_btn_next_none);
    	}
    	mControlBarView.setForwardBtnEnabled(enable);
    } 
    
    public void setPrevNextBtnEnable(VodPlayerParams currentVodPlayerParams) {
        XLLog.d(TAG, "func setPrevNextBtnEnable");
        // A null params object or episode leaves both buttons as they are.
        if (currentVodPlayerParams != null && currentVodPlayerParams.getCurrentEpisode() != null) {        
            boolean havePrev = currentVodPlayerParams.getCurrentEpisode().mHavePrev;
    		boolean haveNext = currentVodPlayerParams.getCurrentEpisode().mHaveNext;
    		setPriviousButtonEnable(havePrev);
    		setNextButtonEnable(haveNext);
        }
    }
    
    /**  设置播放按钮是否可用， true为可用， 反之不可用 */
    public void setMainButtonEnable(boolean enable) {
    	XLLog.d(TAG, "func setMainButtonEnable " + enable);
    	// Enabling comes before the image update because setMainButtonPlay changes images only
    	// while the button is enabled. When disabling, the greyed play or pause image follows
    	// mIsMainBtnPlay.
    	mControlBarView.setMainBtnEnabled(enable);
    	if (!enable) {
	    	if(mIsMainBtnPlay) {
	    		mControlBarView.setMainBtnImageResource(R.drawable.vod_player_btn_play_none);
	    	}
	    	else {
	    		mControlBarView.setMainBtnImageResource(R.drawable.vod_player_btn_pause_none);
	    	}
    	} else {
    		setMainButtonPlay(mIsMainBtnPlay);
    	}
    }
    
    /**  设置上一集 下一集 按钮是否可见 */
    public void setPrevNextBtnVisibility(boolean isVisible) {
    	XLLog.d(TAG, "func setPrevNextBtnVisibility");
        if (isVisible) {
        	mControlBarView.setRewindBtnVisible(View.VISIBLE);
            mControlBarView.setForwardBtnVisible(View.VISIBLE);
        } else {
        	mControlBarView.setRewindBtnVisible(View.GONE);
            mControlBarView.setForwardBtnVisible(View.GONE);
        } 
    }
    
    /** 判断是否显示控制条 */
    public boolean isControlBarVisible() {
        return mControlBarView.getVisibility() == View.VISIBLE;
    }
    
    /** 显示顶部和底部控制条 */
    public void showControlBar(boolean needAutoHide) {
    	// Cancels any pending hide first. Under the button lock it only shows an unlock hint and
    	// the bars stay hidden. Otherwise it slides both bars in if they are hidden and re-arms
    	// the auto-hide when asked.
    	autoHideControlBar(false);
    	
		if (mViewLockState == ViewLockState.Locking_LockButton)
		{
			if(getContext() instanceof VodPlayerActivity){
			    ((VodPlayerActivity) getContext()).showToast(R.string.vod_toast_play_unlock_tips, Toast.LENGTH_LONG);
			}
			return;
		}
    	
		if (mControlBarView.getVisibility() != View.VISIBLE) {
    		mTopBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_top_in));
            mControlBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_bottom_in));
            mControlBarView.setVisibility(View.VISIBLE);
            mTopBarView.setVisibility(View.VISIBLE);
    	}
        autoHideControlBar(needAutoHide);
    }
    
    /** 隐藏控制条 */
    public void hideControlBar(boolean isFromLockButton) {
    	XLLog.d(TAG, "func hideControlBar");
    	// Cancelling the pending hide keeps a queued runnable from firing later on bars that were
    	// hidden here.
    	autoHideControlBar(false);
    	
        if (mControlBarView.getVisibility() == VISIBLE) {
            mControlBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_bottom_out));
            mTopBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_top_out));
            mControlBarView.setVisibility(View.GONE);
            mTopBarView.setVisibility(View.GONE);
        }
    }
    
    public void switchControlBarVisibleAutoHide() 
    {
		// Tap toggle: visible bars hide at once, and hidden bars show with the auto-hide armed.
		if (isControlBarVisible()) {
			hideControlBar(false);
		} else {
			showControlBar(true);
		}
    }
    
    public boolean isSettingViewBarVisible() {
        return mSettingBarView.getVisibility() == View.VISIBLE;
    }
    
    /** 切换设置view的显示与隐藏	 */
    public void showSettingBar() {
    	// Works as a toggle. A hidden bar slides in and resets to its default page; a visible bar
    	// slides out, becomes INVISIBLE and gives up focus.
    	if (mSettingBarView.getVisibility() != View.VISIBLE) {
            mSettingBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_left_in));
            mSettingBarView.setVisibility(View.VISIBLE);
            mSettingBarView.setShowDefault();
    	} else if (mSettingBarView.getVisibility() == View.VISIBLE) {
            mSettingBarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vod_control_bar_left_out));
            mSettingBarView.setVisibility(View.INVISIBLE);
            mSettingBarView.clearFocus();
    	}
    }
    
    /**  显示播放控制条时，设计成自动隐藏 */
	public void autoHideControlBar(boolean isAutoHide) {
    	// The pending hide is always removed first, so repeated calls restart the
    	// CONTROL_BAR_HIDE_DELAY countdown instead of queuing several hides.
    	if (isAutoHide) {
    		removeCallbacks(mHideControlBarRunnable);
    		postDelayed(mHideControlBarRunnable, CONTROL_BAR_HIDE_DELAY);
    	}
    	else {
    		removeCallbacks(mHideControlBarRunnable);
    	}
    }
    
    private Runnable mHideControlBarRunnable = new Runnable() 
    {
		@Override
		public void run() {
			hideControlBar(false);
		}
    };
    /** 设置播放画面全屏、窗口化状态
     * @param isFullScreen 是否全屏显示 
     * @param width 窗口播放的宽高
     * @param height 窗口播放的宽高 */
    public void setScreenSize( boolean isFullScreen, int width, int height ) {
    	// Without a surface nothing changes, the size icon included.
    	if (mSurfaceView != null)
    	{
	    	if ( isFullScreen ) {
	    		mControlBarView.setSizeBtnImageResource(R.drawable.vod_player_btn_size_suite_selector);
	        } else {
	        	mControlBarView.setSizeBtnImageResource(R.drawable.vod_player_btn_size_full_selector);
	        }
	    	 
            // A non-positive width or height keeps the surface's current layout size; only the
            // icon is updated.
            if ( width > 0 && height > 0  ){
				ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
				layoutParams.width = width;
				layoutParams.height = height;
				mSurfaceView.setLayoutParams(layoutParams);
            }
    	}
    }
    
    /** 刷新播放信息 */
    public void mediaPlayerPrepared(int curPlayProgress, int allPlayProgress)
    {
    	// Sets the total and current time on the bottom bar. Starting from 0 arms the auto-hide; a
    	// resume at any other position leaves the bar timer untouched.
    	mControlBarView.initVideoTime(allPlayProgress, curPlayProgress);
    	if (curPlayProgress == 0)
    	{
    		autoHideControlBar(true);
    	}
    }
    
    /** 刷新播放信息 */
    public void updateProgress(int progress, int seekProgress, int speed) {
    	mControlBarView.setVideoProgressSeekBarProgress(progress, seekProgress);
    	// A negative speed leaves the speed text unchanged.
    	if(speed >= 0){
    		mControlBarView.setSpeed(formatSpeed(speed));
    	}
    }
    
    /**
     * 设置下载速度框是否可见
     * @param visible
     */
    public void setSpeedViewVisible(boolean visible){
    	if(visible){
    		mControlBarView.setSpeedViewVisible(View.VISIBLE);
   	 	}else{
   	 		mControlBarView.setSpeedViewVisible(View.GONE);
   	 	}
    }
    
    /**
     * 更新SecondaryProgress
     * @param secondProgress
     */
    public void updateSecondProgress(int secondProgress){
    	mControlBarView.setVideoProgressSeekBarSecondaryProgress(secondProgress);
    }
    
    /**
     * 更新缩略图,在拖动进度时调用
     * @param progress
     */
    public void updateVideoSeekBarThumb(int progress){
    	mControlBarView.updateVideoSeekBarThumb(progress);
    }
    
    public void dimissVideoSeekBarThumb(){
    	mControlBarView.dimissVideoSeekBarThumb();
    }
    
    /**
     * Divides by 1024 for the KB figure and caps it at 4096; 1024 or more is shown in MB. For
     * example, 3145728 gives 3072 KB and then 3 MB, shown as "3". speed/1024 is integer division,
     * so 1536 gives 1.
     */
    private String formatSpeed(int speed){
    	String speedStr ;
    	double speedKb = 0;
    	if(speed > 0){ 
    		speedKb = speed/1024;
    	}
    	if(speedKb > 4*1024){
    		speedKb = 4*1024;
    	}
    	DecimalFormat df =new DecimalFormat("0.#");
    	if(speedKb >= 1024){
    		double speedMb = speedKb/1024d;
    		speedStr = String.format(getResources().getString(R.string.vod_speed_format_mb), df.format(speedMb));
    	} else {
    		speedStr = String.format(getResources().getString(R.string.vod_speed_format_kb), df.format(speedKb));
    	}
    	return speedStr;
    }

    public void onCreate() {
    	// Starts the clock loop: the runnable runs at once and then re-posts itself every 30000 ms
    	// on mHandler until onDestroy clears the handler.
    	mHandler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	mTopBarView.setCurTime(VodUtil.getTimeString());
                mHandler.postDelayed(this, 30000);
            }
        };
        mHandler.postDelayed(runnable, 0);
    }
    
    /**
     * Previous CPU snapshot and process CPU time, so each call reports usage over the interval
     * since the last call; the first call only records them.
     */
    Map<String, Long> lastCpuInfo;
    long lastAppCpuTime = -1;
    
    private void logCpuAndMemoryInfo()
    {
        StringBuilder report = new StringBuilder();
        // The interval total stays at 1 only on the first call, when no rate is computed from it.
        long totalCPUTime = 1;
        
        Map<String, Long>  cpuInfo = VodUtil.getCpuUseInfo();
        if (lastCpuInfo == null)
        {
            lastCpuInfo = cpuInfo;
            report.append("");
        }
        else
        {
            long totalCputime2 = cpuInfo.get("CPU");
            long totalCputime1 = lastCpuInfo.get("CPU");
            totalCPUTime = totalCputime2 - totalCputime1;
            
            long idle2 = cpuInfo.get("IDLE");
            long idle1 = lastCpuInfo.get("IDLE");
            
            // Busy share of the interval: a CPU delta of 1000 with an idle delta of 750 gives
            // 0.25, shown as 25%.
            double rate = ((double) totalCPUTime - (idle2 - idle1)) / (double) totalCPUTime;
            lastCpuInfo = cpuInfo;
            report.append(String.format("总的CPU占用率：%d%%\n", (int) (rate * 100)));
        }
        
        long appCpuTime = VodUtil.getProcessCupTime();
        if (lastAppCpuTime == -1)
        {
            lastAppCpuTime = appCpuTime;
        }
        else 
        {
            // The process CPU delta over the same total delta: 100 out of 1000 is shown as 10%.
            double rate = (double) (appCpuTime - lastAppCpuTime) / (double) totalCPUTime;
            lastAppCpuTime = appCpuTime;
            report.append(String.format("当前应用CPU占用率：%d%%\n", (int) (rate * 100)));
        }
        
        report.append(VodUtil.getMemorySize(getContext()));
        mCpuLogView.setText(report.toString());
    }
    
    public void onDestroy() {
    	// Removes the clock runnable and anything else on mHandler; mHandler is null unless
    	// onCreate ran. Hides posted on the view itself, for the control bar and volume bar, are
    	// not removed here.
    	mHandler.removeCallbacksAndMessages(null);
	}
    
    /**
     * Callbacks the setting bar uses to list and switch audio tracks and subtitles; they are
     * passed in through initListener.
     */
    public interface OnVodPlayerParamsListener 
    {
    	/**获取选项的总长度，音轨长度*/
    	int getAudioTrackList(ArrayList<String> listAudioName);
    	
    	/**获取字幕列表*/
    	int getInnerSubtitles(ArrayList<String> list);
    	
		/**返回当前的字幕是否是打开状态*/
		boolean isSubtitleOpen();
    	
    	/**选择字幕的流*/
    	boolean onSelectInnerSubtitle(int nPos);
    	
    	/**玩家点击了关闭字幕，处理关闭字幕事件*/
    	boolean onCloseSubTitle();
    	
    	/**玩家点击了切换音轨*/
    	boolean onAudioTrackChanged(int nPos);
    };

	/**
	 * Converts milliseconds to hours, minutes and seconds, each padded to two digits, and fills
	 * vod_time_format with them. For example, 3725000 ms is 3725 s, giving "01", "02" and "05".
	 * Hours above 99 print all their digits, and a negative time returns the default time string.
	 */
	private String formatTime(int time) {
		int hour = 0;
		int minu = 0;
		int sec = 0;
		Context ctx = getContext();
		if (time >= 0) {
			int seconds = time / 1000;
			hour = seconds / 3600;
			minu = seconds / 60 % 60;
			sec = seconds % 60;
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
			return String.format(ctx.getString(R.string.vod_time_format), hourStrBuilder,
					minuStrBuilder.toString(), secStrBuilder.toString());
		}
		return ctx.getString(R.string.vod_time_format_default);
	}
}
