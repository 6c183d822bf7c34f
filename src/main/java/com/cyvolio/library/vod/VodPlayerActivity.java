/*
 * Plays one on-demand video episode at a time in a full-screen activity, driving a
 * MediaPlayerProxy from the intent's VodPlayerParams and reflecting its state in a VodPlayerView.
 * onCreate parses and checks the parameters, builds the views and handler, and sets the play URL
 * through startupThroughSourceType. onResume creates the player, and checkReadyToPlay then sets
 * the data source and calls prepareAsync under a 20-second timeout. Several player callbacks
 * forward message codes to mUIHandler, whose callback updates the view, starts playback once
 * prepared, handles errors and moves between episodes. A Timer posts the position every second,
 * mPlayCMD carries the intended play action across onPause and onResume, and touch and key input
 * seek and change brightness or volume.
 */
package com.cyvolio.library.vod;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.cyvolio.library.R;
import com.cyvolio.library.broadcast.GlobalBroadcast;
import com.cyvolio.library.broadcast.NetworkStateListener;
import com.cyvolio.library.utils.NetHelper;
import com.cyvolio.library.utils.ScreenUtils;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.library.vod.TouchListenerProxy.TouchOperateType;
import com.cyvolio.library.vod.VodCenterProgressView.CenterProgressType;
import com.cyvolio.library.vod.VodPlayerFirstLoadingView.FirstLoadingInfoListener;
import com.cyvolio.library.vod.VodPlayerView.OnVodPlayerParamsListener;
import com.cyvolio.library.vod.VodPlayerView.ViewLockState;
import com.cyvolio.library.vod.protocol.EpisodeInfo;
import com.cyvolio.mediaplayer.MediaPlayerProxy;
import com.cyvolio.mediaplayer.MediaPlayerProxy.MediaPlayerType;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class VodPlayerActivity extends Activity{	
	private static final String TAG = VodPlayerActivity.class.getName();
	
	/**
	 * Scale for the volume progress bar: stream volume is mapped onto 0..360, e.g. volume 7 of max
	 * 15 gives (7/15)*360 = 168.
	 */
	public static  int  AUDIO_PROGRESS_BAR_MAX = 360;
    /**
     * Bit OR-ed into mCurPrepareState by setPlayUrl when a non-null URL is set, and cleared for a
     * null URL; checkReadyToPlay starts the player only while this bit is set.
     */
    private static int  PREPARE_STATE_URL_READY = 0x02; //准备状态：url 已就绪

	public static final String INTENT_KEY_VOD_PLAYER_PARAMS = "intent_key_vod_player_params";	//加载intent参数时候用到

	private String mSelectedEpisodeUrl; 												//当前选中剧集的url
	/**
	 * Two back presses within this many milliseconds finish the activity; the first press only
	 * shows a toast (see showQuiteToast).
	 */
	private static final long QuiteInteval = 3000;									//按返回键退出时的时间间隔
	/**
	 * Bit set of preparation steps; PREPARE_STATE_URL_READY is the only bit this class sets or
	 * tests.
	 */
	private int mCurPrepareState = 0x00;											//mediaPlayer 准备阶段
	private int mVideoDuration = 0;
	/**
	 * Last known play position in ms: loaded from history in onPrepared, refreshed by timer
	 * updates and after each seek, and used as the starting point for D-pad seeking.
	 */
	private int mCurPlayPos = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mCurAudioProgress = 0;
	
	/** 尺寸类型问题 */
	public static final int SURFACE_SIZE_TYPE_FULL= 1;
	public static final int SURFACE_SIZE_TYPE_SUITE= 2;
	/**
	 * Toggled between FULL and SUITE by changeVideoScreenSize; the prepared handler always applies
	 * SUITE first, so each new video starts fitted.
	 */
	private int mCurSurfaceSizeType = SURFACE_SIZE_TYPE_SUITE;
	
	/**
	 * Brightness gestures work in 1..255; setScreenBrightness divides by this value to get the
	 * window's 0..1 brightness fraction.
	 */
	public static final int SYSTEM_BRIGHTNESS_MAX = 255;
	
	private Toast mToast = null;
	private VodPlayerParams  		mVodPlayerParams = null;
	private String			 		mCurPlayingUrl = null;
    
	/**
	 * While true, the main play button and the center key do nothing; seek completion and
	 * resetPlayer clear it.
	 */
	private boolean 				isSeeking = false;							//在播放点播视频，调节进度条
	/**
	 * Set while the seek bar is dragged, during a horizontal swipe and during D-pad seeking; a
	 * touch or key seek that is already running is continued instead of restarted.
	 */
	private boolean                 isTrackingTouching = false;                 //手指正在滑动
	/**
	 * Target position in ms of a D-pad seek, or -1 when none; every timer update passes it to
	 * updateProgress, and mSeekRunnable resets it after seeking.
	 */
	private int                     mTrackingSrcPosition = -1;                  //滑动前的位置
	private boolean 				mIsOnPausing = false;
	private boolean                 isBuffering = false;
	
    private static final int REQUEST_SPEED_INTERVAL = 10;
	
	/**
	 * Posted with mPrepareTimeoutRunnable right after prepareAsync and removed in onPrepared, so a
	 * player that has not prepared within 20 s is reported as a play error.
	 */
	private static final int VOD_PREPARE_TIME_OUT_DELAY = 20000;				//准备超时时间
	private static final int REQUEST_CODE_WIFI_SETTING = 1;
	
	private static final String BUNDLE_KEY_PROGRESS = "bundle_key_progress";
	private static final String BUDLE_KEY_SPEED = "bundle_key_speed";
	private static final String BUNDLE_KEY_TIME = "bundle_key_time";

 		
	/**
	 * Timer period for position updates; the first update comes 500 ms after startUpdateTimerTask.
	 */
	private static final int UPDATE_INTERVAL = 1000;
	/**
	 * Set by onPause when the activity pauses while the first-loading view is shown, and consumed
	 * once by initAfterActivityResume.
	 */
	private boolean mFirstLoadingOnPause = false;
	/**
	 * Result of the parameter check in onCreate; resume, pause, activity results and destroy work
	 * all depend on it, because with invalid parameters the views, handler and broadcast listener
	 * are never set up.
	 */
	private boolean mPlayParamsValid = false;
	/**
	 * End margin in ms: positions within the last 2000 ms count as finished, seeks are clamped to
	 * duration minus 2000, and a saved position in that tail restarts from 0.
	 */
	private static final int FINISH_DELAY = 2000;
	private static final int AUTIO_PLAY_NEXT_TOAST_INTEVAL = 5000;
	
	/**
	 * What the activity should do with the player next. Play_Prepare_Start is the default and lets
	 * mStartPlayOnPreparedRunnable start playback; onPause sets Play_OnResume_Start when it paused
	 * a playing video so onResume restarts it, Play_Prepare when paused during first loading so
	 * preparation finishes without starting, and Play_None otherwise.
	 */
	private enum MediaPlayerPlayCMD {
		Play_None,				//do nothing
		Play_Prepare,			//set source,  prepare
		Play_Prepare_Start,		//set source,  prepare , start
		Play_OnResume_Start		//start
	}
	private MediaPlayerPlayCMD mPlayCMD = MediaPlayerPlayCMD.Play_Prepare_Start;
	
	private VodPlayerView mVodPlayerView = null;									//主界面
	/**
	 * Created in initHandlerAndBroadcast with mTaskOperateMessageListener and set back to null in
	 * onDestroy; it is still null when onCreate rejects the parameters, which is why
	 * handlePlayError and finishDelay check it.
	 */
	private Handler mUIHandler = null;
	private MediaPlayerProxy          mMediaPlayer = null;						    //播放器   
	
	/**
	 * Values of Message.what handled by mTaskOperateMessageListener; HANDLE_MSG_ON_SLICED_SUCCESS
	 * expects a VodPlayerParams in obj and HANDLE_MSG_PLAY_ERROR a string resource id in arg1.
	 */
	private static final int HANDLE_MSG_UPDATE = 77892;
	private static final int HANDLE_MSG_MEDIAPLAYER_PREPARED = 77893;
	private static final int HANDLE_MSG_ON_ERROR = 77894;
	private static final int HANDLE_MSG_ON_SLICED_SUCCESS = 77895;
	private static final int HANDLE_MSG_ON_SLICED_FAILED = 77896;
	private static final int HANDLE_MSG_PLAY_NEXT = 77897;
	private static final int HANDLE_MSG_PLAY_ERROR = 77898;
	private static final int HANDLE_MSG_SEEK_COMPLETE = 77899;
	
	/**
	 * Created together with mUpdateTimerTask by startUpdateTimerTask only when null, so repeated
	 * calls never stack timers; stopUpdateTimerTask cancels both and nulls them.
	 */
	private Timer mTimer = null;
	private UpdateTimerTask mUpdateTimerTask = null;
	/**
	 * Shortest time the first-loading view stays up: if it has been shown for 300 ms when the
	 * player is prepared, playback starts 700 ms later.
	 */
	private static final long FIRST_LOADING_SHOW_MINIMUM_TIME = 1000;	
	// 准备超时
	private Runnable mPrepareTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			XLLog.d(TAG,"mPrepareTimeoutRunnable : timeout , playError");
			handlePlayError(R.string.vod_toast_prepare_time_out);
		}
	};
	
    /*************** 监听回调 *****************/
	
	private FirstLoadingInfoListener mOnFirstLoadingInfoListener = new FirstLoadingInfoListener() {
	    @Override
	    public void onFirstLoadingBackClicked() {
	        finish();
	    }
	};
	
	// 媒体播放器准备
	private OnPreparedListener mOnPreparedListener = new OnPreparedListener(){
		@Override
		public void onPrepared(MediaPlayer mp){
			XLLog.d(TAG, "mOnPreparedListener : onPrepared , mp = " + mp);
			mUIHandler.removeCallbacks(mPrepareTimeoutRunnable);
			if(null != mp ) {
				mVideoDuration = mp.getDuration();
			}
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			XLLog.i(TAG, "mVideoWidth=" + mVideoWidth + "  mVideoHeight=" + mVideoHeight +" mCurPlayPos=" + mCurPlayPos);
			
			//获取播放器上一次选择的声道
			int lastAudioTrackPosition = VodUtil.getInstance().getHistoryAudioTrack(VodPlayerActivity.this, mCurPlayingUrl);
			mMediaPlayer.setCurAudioTrackIndex(lastAudioTrackPosition);
			
			//获取播放器上一次选则打开字幕
			int lastSubtitleIndex = VodUtil.getInstance().getHistorySubtitleIndex(VodPlayerActivity.this, mCurPlayingUrl);
			if (lastSubtitleIndex == -1) {
				//关闭字幕
				mMediaPlayer.closeSubtitle();
			}else {
				//打开字幕
				mMediaPlayer.setInnerSubtitle(lastSubtitleIndex);
			}
			
			mCurPlayPos = VodUtil.getInstance().loadPlayHistory(VodPlayerActivity.this, mVodPlayerParams.getCurrentEpisode());
			XLLog.i(TAG, "last play position mCurPlayPos=" + mCurPlayPos);
			
			// The duration is stored on the episode because the timer's end check and the saved
			// history both read it from there.
			mVodPlayerParams.getCurrentEpisode().mDuration = mVideoDuration;
			//读取结束时间，如果超过了文件时长，重新播放
			if (mCurPlayPos >= (mVodPlayerParams.getCurrentEpisode().mDuration - FINISH_DELAY) || mCurPlayPos < 1000) {
			    mCurPlayPos = 0;
			}
			XLLog.i(TAG, "mCurPlayPos = " + mCurPlayPos);
			//跳转到指定位置
			if(mCurPlayPos > 0 ) {
				seekToPlayer(mCurPlayPos);
			}
			
			mVodPlayerView.setBottomBarLock(false, mVodPlayerParams);
			
			mUIHandler.sendEmptyMessage(HANDLE_MSG_MEDIAPLAYER_PREPARED);
		}
	};
	
	// 普通消息
	private OnInfoListener mOnInfoListener = new OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
		    XLLog.d(TAG, "onInfo : mp = " + mp + " , what = " + what + " , extra = " + extra + " mPlayerState = ");
			boolean result = false;
			switch (what) {
            // Buffering start shows the circle loading only for online sources and marks
            // isBuffering; startPlayer also clears the flag.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!VodUtil.isLocalSourceType(mVodPlayerParams.mVodSourceType)) {
                    mVodPlayerView.showCircleLoading(R.string.vod_player_notify_loading_text);
                }
                isBuffering = true;
                result = true;
                break;
            // When the network alarm dialog is up the player is kept paused; otherwise the control
            // bar's auto-hide is armed again.
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (mVodPlayerView.isNetworkDialogShowing()) {
                    pausePlayer();
                }
                else {
                    mVodPlayerView.autoHideControlBar(true);
                }
                mVodPlayerView.hideCircleLoading();
                result = true;
                isBuffering = false;
                break;
            // Proxy-specific readiness percent; extra is shown plus one, so 0 appears as 1.
            case MediaPlayerProxy.MEDIA_INFO_READY_PLAY_PERCENT:
                //当获取到网络连接速率事件响应
                if (mVodPlayerView != null) {
                    mVodPlayerView.
                    updateCircleLoadingPercent(extra + 1);				
                }
                
                result = true;
                break;
            default:
		        break;
			}
			return result;
		}
	};
	
	//缓冲
	private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		    XLLog.d(TAG, "onBufferingUpdate : mp = " + mp + " percent=" + percent);
			if (mp != null) {
				try {
					int duration = mp.getDuration();
					// Dividing first keeps the product within int range: duration 123456 ms and
					// percent 50 give 1234 * 50 = 61700 ms of secondary progress.
					int secondPro = (duration/100) * percent;
					mVodPlayerView.updateSecondProgress(secondPro);
				} catch(Exception e) {
				    XLLog.d(TAG, "onBufferingUpdate error " + e.getMessage());
				    XLLog.d(TAG, "MPState " + ((MediaPlayerProxy)mp).getState());
					e.printStackTrace();
				}
			}
		}
	};
	
	//隐藏缓冲view
    private OnSeekCompleteListener mOnMediaplayerSeekCompleteListener = new OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            XLLog.d(TAG, "onSeekComplete : mp = " + mp);
            // Handled on the main thread, where the loading circle is hidden and isSeeking is
            // cleared.
            mUIHandler.sendEmptyMessage(HANDLE_MSG_SEEK_COMPLETE);
        }
    };
	
	// 视屏尺寸改变
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener = new OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {			
			XLLog.d(TAG, "onVideoSizeChanged : mp = " + mp  + " , width = " + width + " , height = " + height);
			
		}
	};
	
	//播放完毕
	private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
		    XLLog.d(TAG, "OnCompletionListener : onCompletion");
		    
		    
		    EpisodeInfo curEpisodeInfo = mVodPlayerParams.getCurrentEpisode();
		    curEpisodeInfo.mCurPlayPos = 0;
		    mCurPlayPos = 0;
			VodUtil.getInstance().savePlayHistory(VodPlayerActivity.this, curEpisodeInfo, mVodPlayerParams.mVodSourceType);
			stopPlayer();
			
			if (curEpisodeInfo.mHaveNext) {
			    
				mVodPlayerView.showControlBar(false);
			    mVodPlayerView.showAlarmDialog("影片已播放完成", "返回",
			    "播放下一集", 
				new DialogInterface.OnClickListener () { 
                
	                public void onClick (DialogInterface dialog, int which) { 
	                    finish();
	                }
	            },
	            new DialogInterface.OnClickListener () { 
                
	                public void onClick (DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                    mUIHandler.sendEmptyMessage(HANDLE_MSG_PLAY_NEXT);
	                }   
	            },
	            new OnCancelListener() {
	                @Override
	                public void onCancel(DialogInterface dialog) {
	                    finish();
	                }
	            });
			} else {
				mVodPlayerView.showControlBar(false);
				mVodPlayerView.showOneButtonDialog("影片已播放完成",
						"返回",
						new DialogInterface.OnClickListener () { 
                        public void onClick (DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }
				);
			}
		}
	};
	
	/**
	 * Lets the proxy ask for a fresh surface, which replaces the view's surface, and fixes the
	 * player type to the soft player.
	 */
	private MediaPlayerProxy.Callback mMediaPlayerCallback = new MediaPlayerProxy.Callback() {
		public SurfaceView onRecreateSurface() {
            XLLog.d(TAG, "func onRecreateSurface enter");
			releaseSurfaceView();
            return createSurfaceView();
		}
		public MediaPlayerType onGetPlayerType() {
		    return MediaPlayerType.MediaPlayer_SoftPlayer;
		}
	};
	
	// 出错
	private OnErrorListener mOnErrorListener = new OnErrorListener() {		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
		    XLLog.d(TAG, "mOnErrorListener : onError , what = " + what + " , extra = " + extra);
			// Handled on the main thread as HANDLE_MSG_ON_ERROR; per the
			// MediaPlayer.OnErrorListener contract, returning true marks the error as handled.
			mUIHandler.sendEmptyMessage(HANDLE_MSG_ON_ERROR);
			
			return true;
		}
	};
	
    private View.OnClickListener mOnBtnClickListener = new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            if (v.getId() == R.id.vod_player_btn_main) {

	                XLLog.d(TAG, "onClick vod_player_btn_main");
	                
	                //更新播放状态图标
	                if(isSeeking) {
	                    XLLog.d(TAG, "onClick isSeeking true");
	                    return;
	                }
	                
	                if (mVodPlayerView.getLockState() == ViewLockState.Locking_PlayError) {
                        playRetry();
                    } else if(isPlaying()) {
	                    pausePlayer();
	                } else {
	                    startPlayer("mOnBtnClickListener");
				}
			} else if (v.getId() == R.id.vod_player_btn_definition_choice) { 
				// Selecting a definition only resets the play command and restarts the control
				// bar's auto-hide countdown.
				mPlayCMD = MediaPlayerPlayCMD.Play_Prepare_Start;
				
				mVodPlayerView.autoHideControlBar(false);
				
				mVodPlayerView.autoHideControlBar(true);
			} else if (v.getId() == R.id.vod_player_btn_back) { 
				finish();		
			} else if (v.getId() == R.id.vod_player_btn_forward) {
			    XLLog.d(TAG, "next btn clicked");
			    mVodPlayerView.autoHideControlBar(true);
			    pausePlayer();
			    playNext();
			} else if (v.getId() == R.id.vod_player_btn_rewind) {
			    XLLog.d(TAG, "prev btn clicked");
			    mVodPlayerView.autoHideControlBar(true);
			    playPre();
			} else if (v.getId() == R.id.vod_player_btn_size) {
			    changeVideoScreenSize(); 
			}
		}
    };
    
    /**
     * Gesture state is captured in onTouchMoveStart and advanced on each move; a horizontal seek
     * is applied only in onTouchMoveUp, while brightness and volume change on every move.
     */
    TouchListenerProxy.ProxyTouchListener mOnSurfaceViewTouchListener = new TouchListenerProxy.ProxyTouchListener(){
    	private int mCurPosition = -1;
    	private int mDuration = -1;
    	private float mCurBrightness = 0;
		private float mMaxAudio = 0;
		private float mCurAudio = 0;
		
		private float mSeekMsPerPix = 0; //ms per pix
		private float mVolumeStepPerPix = 0;
		private float mBrightnessStepPerPix = 0;
		
		private AudioManager mAudioManager = null;
	    private float mScreenHeight = 0;
	    private float mScreenWidth = 0;
    	
		@Override
		public void onTouchSingleTap() {
			XLLog.d(TAG, "SurfaceViewTouchListener onTouchSingleTap");
			if (mVodPlayerView != null) {
				mVodPlayerView.switchControlBarVisibleAutoHide();
			}
		}
		
		@Override
		public void onTouchDoubleTap() {
			XLLog.d(TAG, "SurfaceViewTouchListener onTouchDoubleTap");
			if (mVodPlayerView.getLockState() == ViewLockState.Locking_LockButton) {
				mVodPlayerView.switchControlBarVisibleAutoHide();
			} else {
				changeVideoScreenSize();
			}
		}
		
		@Override
		public void onTouchMoveStart(TouchListenerProxy.TouchOperateType type) {
			XLLog.d(TAG, "SurfaceViewTouchListener onTouchMoveStart");
			if (mVodPlayerView != null) {
			    if (mVodPlayerView.getLockState() == ViewLockState.Locking_LockButton) {
		            mVodPlayerView.switchControlBarVisibleAutoHide();
		        } else if(mVodPlayerView.getLockState() == ViewLockState.Locking_LockBottomBar){
		            return;
		        } else {
		            mVodPlayerView.hideControlBar(false);
			        
			        mScreenHeight = VodUtil.getScreenHeight(VodPlayerActivity.this);
			        mScreenWidth = VodUtil.getScreenWidth(VodPlayerActivity.this);
			        // A horizontal swipe starts a seek from the player's current position; both
			        // fields stay -1 when there is no player or reading fails, and the move
			        // handlers then ignore the swipe.
			        if(type == TouchOperateType.touch_moveHorizontal) { //seek			
			        	// 特殊处理手指正在滑动，然后又滑动
			            isTrackingTouching = true;
			        	mCurPosition = -1;
			        	mDuration = -1;
			        	if(mMediaPlayer != null) {
				        	try{
				        		mCurPosition = mMediaPlayer.getCurrentPosition();
				        		mDuration = mMediaPlayer.getDuration();
				        		// A swipe across the full screen width moves 20% of the duration:
				        		// 3600000 ms over 1920 px gives 375 ms per pixel, so 100 px right
				        		// is 37.5 s.
				        		mSeekMsPerPix = (float)mDuration * 0.2f / mScreenWidth;		        		
				        		mVodPlayerView.showCenterProgressWithTextView(mCurPosition, mDuration);
				        	} catch(Exception e) {
				        	    XLLog.d(TAG, e.getMessage());
				        		e.printStackTrace();
				        	}
			        	}
			        } else if(type == TouchOperateType.touch_moveVerticalLeft) {
			        	// The system brightness is read only on the first gesture, while
			        	// mCurBrightness is still 0; later gestures continue from the value last
			        	// applied. The step is 255 per screen height, e.g. about 0.236 per pixel
			        	// on a 1080 px screen.
			        	if(mCurBrightness == 0) {
        	            	mCurBrightness = getScreenBrightness(VodPlayerActivity.this);
        	            	mBrightnessStepPerPix = SYSTEM_BRIGHTNESS_MAX / mScreenHeight;
        	            }
        	            mVodPlayerView.showCenterProgressView(CenterProgressType.CenterProgress_Brightness,(int)mCurBrightness, SYSTEM_BRIGHTNESS_MAX);
        	            XLLog.d(TAG, "Brightness init: " + mCurBrightness);
			        } else if(type == TouchOperateType.touch_moveVerticalRight) {
			        	// The AudioManager, maximum volume and per-pixel step are cached on the
			        	// first gesture; the current volume is reread each time because the volume
			        	// keys change it through setStreamVolume.
			        	if(mAudioManager == null) {
			        		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							mMaxAudio = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
							mVolumeStepPerPix = mMaxAudio / mScreenHeight;
							XLLog.d(TAG, "SurfaceViewTouchListener mVolumeStepPerPix:" + mVolumeStepPerPix);
			        	}
						mCurAudio = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	
						mCurAudioProgress = (int) ((mCurAudio / mMaxAudio) * AUDIO_PROGRESS_BAR_MAX);
						
	                    mVodPlayerView.showCenterProgressView(CenterProgressType.CenterProgress_Volume, mCurAudioProgress, AUDIO_PROGRESS_BAR_MAX);
	                    XLLog.d(TAG, "Audio init: cur " + mCurAudio + " max " + mMaxAudio);
	                }
				}
	        }
		}
		
		@Override
		public void onTouchMoveUp(TouchListenerProxy.TouchOperateType type) {
			XLLog.d(TAG, "SurfaceViewTouchListener onTouchMoveUp");
			// Cleared before the lock check so the flag never stays set after a gesture that ends
			// under a lock.
			isTrackingTouching = false;
		    if(mVodPlayerView.getLockState() == ViewLockState.Locking_LockButton
		            || mVodPlayerView.getLockState() == ViewLockState.Locking_LockBottomBar) {
		    	return;
		    }
		    
		    // Only a horizontal seek is applied on release, and only when its start position was
		    // read; brightness and volume were already updated during the move.
		    if(mVodPlayerView.isCenterProgressViewShown()){
		        if(type == TouchOperateType.touch_moveHorizontal) { //seek			
		        	if(mCurPosition != -1 && mDuration != -1) {
		        		seekToPlayer(mCurPosition);
		        	}
		        } else if(type == TouchOperateType.touch_moveVerticalLeft) {
		        	
		        } else if(type == TouchOperateType.touch_moveVerticalRight) {
		        	
				}
				mVodPlayerView.hideCenterProgressView();
			}
		}

		@Override
		public void onTouchMoveHorizontal(float curX, float curY, float lastX, float lastY) {
		    if(mVodPlayerView.getLockState() == ViewLockState.Locking_LockButton
		            || mVodPlayerView.getLockState() == ViewLockState.Locking_LockBottomBar) {
		        return;
		    }
		    if(mCurPosition == -1 || mDuration == -1) {
		        return;
		    }
	
		    // Moving right is positive; the float delta is truncated when added to the int
		    // position, which is then clamped to 0..mDuration.
		    float distancePix = curX - lastX;
		    float delta = distancePix * mSeekMsPerPix;
		    XLLog.d(TAG, "SurfaceViewTouchListener delta : " + delta);
		    mCurPosition += delta;
		    
		    mCurPosition = mCurPosition < 0 ? 0: mCurPosition;
		    mCurPosition = mCurPosition > mDuration ? mDuration: mCurPosition;
		    mVodPlayerView.updateCenterProgressWithText(mCurPosition);
		}
		
		@Override
		public void onTouchMoveVerticalLeft(float curX, float curY, float lastX, float lastY) {
			if(mVodPlayerView.getLockState() == ViewLockState.Locking_LockButton
		            || mVodPlayerView.getLockState() == ViewLockState.Locking_LockBottomBar) {
				return;
			}
			// Moving up gives a positive delta; the value is clamped to 1..255 and applied to this
			// window only through setScreenBrightness, not to the system setting.
			float distancePix = lastY - curY;
			float delta = distancePix * mBrightnessStepPerPix;
			mCurBrightness += delta;
			if(mCurBrightness < 1f) {
				mCurBrightness = 1f;
			}
			if(mCurBrightness > SYSTEM_BRIGHTNESS_MAX) {
				mCurBrightness = SYSTEM_BRIGHTNESS_MAX;
			}
			setScreenBrightness((int)mCurBrightness, VodPlayerActivity.this);
			mVodPlayerView.updateCenterProgressView((int)mCurBrightness);
	
		}
		
		@Override
		public void onTouchMoveVerticalRight(float curX, float curY, float lastX, float lastY) {
			if(mVodPlayerView.getLockState() == ViewLockState.Locking_LockButton
		            || mVodPlayerView.getLockState() == ViewLockState.Locking_LockBottomBar) {
				return;
			}
			
			// Moving up raises mCurAudio, clamped to 0..mMaxAudio, and the progress becomes
			// (mCurAudio / mMaxAudio) * 360 for the volume bar and center view.
			float distancePix = lastY - curY;
			float delta = distancePix * mVolumeStepPerPix;
			mCurAudio += delta;

	        if (mCurAudio < 0) {
	            mCurAudio = 0;
	        }
	
	        if (mCurAudio > mMaxAudio) {
	            mCurAudio = mMaxAudio;
	        }
	        mCurAudioProgress = (int) ((mCurAudio / mMaxAudio) * AUDIO_PROGRESS_BAR_MAX); 
	        mVodPlayerView.setVolProgress(mCurAudioProgress);
	        mVodPlayerView.updateCenterProgressView(mCurAudioProgress);
	        XLLog.d(TAG, "Audio mCurAudio : " + mCurAudio);
		}
    };
	
	//拖动视屏进度条事件回调
	private OnSeekBarChangeListener mOnSeekBarVideoChangeListener = new OnSeekBarChangeListener() {
	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {
	        isTrackingTouching = false;
	        mVodPlayerView.autoHideControlBar(true);
	        if(mMediaPlayer != null) {
	            int pos = seekBar.getProgress();
	            seekToPlayer(pos);
	        }
	        mVodPlayerView.dimissVideoSeekBarThumb();
	    }
	
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
	        isTrackingTouching = true;
	        mVodPlayerView.autoHideControlBar(false);
	        mVodPlayerView.updateVideoSeekBarThumb(seekBar.getProgress());
	    }
	
	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        if (fromUser) {
                mVodPlayerView.updateVideoSeekBarThumb(progress);
            }
	    }
	};
	
    /**
     * The view asks for subtitle and audio track lists and reports choices; selections are stored
     * per playing URL so onPrepared restores them next time. With no player, list queries return
     * index 0, selections return false and isSubtitleOpen returns true.
     */
    private OnVodPlayerParamsListener mOnVodPlayerParamsListener = new OnVodPlayerParamsListener() {
		@Override
		public int getInnerSubtitles(ArrayList<String> innerSubtitles) {
			int innerSubtitleIndex = 0;
			if (innerSubtitles != null && mMediaPlayer != null) {
				innerSubtitles.addAll(mMediaPlayer.getSubtitleList());
				innerSubtitleIndex = mMediaPlayer.getInnerSubtitleIndex();
			}
			return innerSubtitleIndex;
		}

		@Override
		public int getAudioTrackList(ArrayList<String> audioTrackList) {
			int curAudioTrackIndex = 0 ;
			if (audioTrackList != null && mMediaPlayer != null) {
				audioTrackList.addAll(mMediaPlayer.getAudioTrackList());
				curAudioTrackIndex =  mMediaPlayer.getCurAudioTrackIndex();
			}
			return curAudioTrackIndex;
		}
		
		@Override
		public boolean onSelectInnerSubtitle(int position) {
			boolean handled = false; 
			if (mMediaPlayer != null) {
				handled = true;
				//打开字幕
				mMediaPlayer.openSubtitle();
				mMediaPlayer.setInnerSubtitle(position);
				VodUtil.getInstance().setHistorySubtitleIndex(VodPlayerActivity.this, mCurPlayingUrl, position);
			}
			return handled;
		}
		
		@Override
		public boolean onCloseSubTitle() {
			boolean handled = false; 
			if (mMediaPlayer != null) {
				handled = true;
				//隐藏字幕
				mMediaPlayer.closeSubtitle();
				//字幕索引，-1 表示关闭
				VodUtil.getInstance().setHistorySubtitleIndex(VodPlayerActivity.this, mCurPlayingUrl, -1);
			}
			return handled;
		}
		
		@Override
		public boolean onAudioTrackChanged(int position) {
			boolean handled = false;
			if (mMediaPlayer != null) {
				handled = true;
				//打开某个音频
				mMediaPlayer.setCurAudioTrackIndex(position);
				VodUtil.getInstance().setHistoryAudioTrack(VodPlayerActivity.this, mCurPlayingUrl, position);
			}
			return handled;
		}
		@Override
		public boolean isSubtitleOpen() {
			return (mMediaPlayer == null || mMediaPlayer.isSubtitleOpen());
		}
    };
    
	private Handler.Callback mTaskOperateMessageListener = new Handler.Callback() {
		// Runs on the main thread and processes every message posted to mUIHandler, so all view
		// updates from player and timer events happen here; it always returns true.
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case HANDLE_MSG_UPDATE :
				    Bundle data = msg.getData();
				    if(data != null ) {
				        int progress = data.getInt(BUNDLE_KEY_PROGRESS);
				        // A progress of 0 keeps the last known position; a missing speed is passed
				        // as -1.
				        if(progress > 0) {
				        	mCurPlayPos = progress;
				        }
				        //更新当前播放进度时间记录
				        EpisodeInfo curEpisodeInfo = mVodPlayerParams.getCurrentEpisode();
				        curEpisodeInfo.mCurPlayPos = mCurPlayPos;
				        //更新ui
				        int speed = data.getInt(BUDLE_KEY_SPEED,-1);
				        mVodPlayerView.updateProgress(mCurPlayPos, mTrackingSrcPosition, speed);

					    //播放到最后2秒，按播放完成处理
				        if (mCurPlayPos >= mVodPlayerParams.getCurrentEpisode().mDuration - FINISH_DELAY) {
				            mOnCompletionListener.onCompletion(null);
				        }
				    }
					break;
				case HANDLE_MSG_MEDIAPLAYER_PREPARED:	//播放器准备		
				    mVodPlayerView.mediaPlayerPrepared(mCurPlayPos, mVideoDuration);
				    mVodPlayerView.setFirstLoadingLock(false, mVodPlayerParams);
				    setSurfaceViewScale(SURFACE_SIZE_TYPE_SUITE);

				    mVodPlayerView.setFirstLoadingProgress(100);
				    
				    // 特殊处理，第一次loading最短显示时间为FIRST_LOADING_SHOW_MINIMUM_TIME
				    long delt = System.currentTimeMillis() 
		    				- mVodPlayerView.getFirstLoadingStartShowTime();
				    if(mVodPlayerView.isFirstLoadingShown() 
				            && delt < FIRST_LOADING_SHOW_MINIMUM_TIME ) {
                        long delay = FIRST_LOADING_SHOW_MINIMUM_TIME - delt;
                        mUIHandler.postDelayed(mStartPlayOnPreparedRunnable, delay);
				    } else {
				        mStartPlayOnPreparedRunnable.run();
				    }
					break;
				case HANDLE_MSG_ON_ERROR:
                    // Listeners are cleared and the timer stopped first so no further callbacks or
                    // position updates arrive while the error is shown.
                    clearMediaPlayerListeners();
				    stopUpdateTimerTask();
					handlePlayError(R.string.vod_toast_play_error);
					break;
				case HANDLE_MSG_ON_SLICED_SUCCESS: //分片成功
					// Replaces the parameters, keeps mSelectedEpisodeUrl in step with the new
					// current episode, then resets the player and restarts setup without a network
					// check.
					if(msg.obj instanceof VodPlayerParams) {
					    mVodPlayerParams = (VodPlayerParams) msg.obj;
					    mVodPlayerView.initTitle(mVodPlayerParams);			    
					    if (mSelectedEpisodeUrl != null 
							    && mVodPlayerParams.getCurrentEpisode() != null 
							    && !mSelectedEpisodeUrl.equals(mVodPlayerParams.getCurrentEpisode().mUrl)) {
							mSelectedEpisodeUrl = mVodPlayerParams.getCurrentEpisode().mUrl;
						}					    
					    
					    resetPlayer();
					    startupThroughSourceType(false);
					}
					break;
				case HANDLE_MSG_ON_SLICED_FAILED:
					XLLog.d(TAG, "onSlicedFailed runOnUiThread");
				    mVodPlayerView.setBottomBarLock(false, mVodPlayerParams);
					mVodPlayerView.hideCircleLoading();
					showToast(R.string.vod_toast_url_error,Toast.LENGTH_LONG);
					break;
				case HANDLE_MSG_PLAY_NEXT:
				    playNext();
				    break;
				case HANDLE_MSG_PLAY_ERROR:
				    int resId = msg.arg1;
				    handlePlayError(resId);
				    break;
				case HANDLE_MSG_SEEK_COMPLETE:
                    // The control bar auto-hides again unless the network dialog is showing.
                    if(!mVodPlayerView.isNetworkDialogShowing()) {
                        mVodPlayerView.autoHideControlBar(true);
                    }
                    mVodPlayerView.hideCircleLoading();
                    isSeeking = false;
                    break;
				default:
					break;
			}
			return true;
		}
    };
	
    private Runnable mStartPlayOnPreparedRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts only when no network dialog is up and the command is still
            // Play_Prepare_Start, so a pause during first loading (Play_Prepare) leaves the player
            // prepared but stopped; loading views are hidden either way.
            if ((!mVodPlayerView.isNetworkDialogShowing()) && mPlayCMD == MediaPlayerPlayCMD.Play_Prepare_Start) {
                startPlayer("mStartPlayOnPreparedRunnable run");
            }
            mVodPlayerView.hideFirstLoading();
            mVodPlayerView.hideCircleLoading();
        }
    };
    
	private NetworkStateListener mXLBroadcastListener = new NetworkStateListener(){
		@Override
		public void onNetworkStateChange(Intent intent) {
	        XLLog.d(TAG, "onNetworkStateChange : ");
	        // Only online source types react; a change whose reason is "dataEnabled" is ignored,
	        // and any other change is rechecked on the main thread through mUIHandler.
	        if(mVodPlayerParams != null) {
    	        switch (mVodPlayerParams.mVodSourceType) {
    	            case normal:
    	            case webpage:
    	            case lixian:
    	            case vod_history:
    	            case cloudlist:
                        String extraReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                        if("dataEnabled".equals(extraReason)) {
                            return;
                        }
                	    mUIHandler.post(new Runnable() {
                	        @Override
                	        public void run() {
                	            checkNetworkEnvironmentPlaying();
                	        }
                	    });
    	                break;
    	            default:
    	                break;
    	        }
	        }
		}
	};
	
	private Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            XLLog.d(TAG, "mFinishRunnable, finish()");
            finish();
        }
	};
	
    private long mLastKeyTime = 0;
    
    /**
     * Posted 1500 ms after the last D-pad key release; seeks to the accumulated target, starts
     * playback if stopped, and clears the tracking state and thumb.
     */
    private Runnable mSeekRunnable = new Runnable() {
        @Override
        public void run() {
            if(isTrackingTouching && mTrackingSrcPosition >= 0) {
                mVodPlayerView.setPlayStatusBtnStatus(VodPlayerView.PLAYBTNSTATUS_INVISIBLE);
                seekToPlayer(mTrackingSrcPosition);
                if(!isPlaying()) {
                    startPlayer("mSeekRunnable");
                }
                isTrackingTouching = false;
                mTrackingSrcPosition = -1;
                mVodPlayerView.dimissVideoSeekBarThumb();
            }
        }
    };
    /**
     * Volume progress on the 0..360 scale, last set by init, gestures or volume keys.
     */
    public int getAudioProgress() {
    	return mCurAudioProgress;
    }
    
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XLLog.d(TAG, "func onCreate !");
        
        setContentView(R.layout.vod_player_activity2);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        boolean isVideoValid = false;
        
        mVodPlayerParams = parseIntentData(getIntent());
        // play param check
        isVideoValid = checkVideoInfo(mVodPlayerParams);
        if(!isVideoValid) {
            XLLog.d(TAG, "onCreate isVideoValid==false error, playError");
            handlePlayError(R.string.vod_toast_url_error);
            mPlayParamsValid = false;
        } else {
            mPlayParamsValid = true;
            initViews();
            initHandlerAndBroadcast();
            startupThroughSourceType(true);
        }
    }
    
    /**
     * Runs before startupThroughSourceType, whose paths use mUIHandler for timeouts and errors;
     * the broadcast listener is unregistered in onDestroy.
     */
    private void initHandlerAndBroadcast() {
        mUIHandler = new Handler(mTaskOperateMessageListener);
        GlobalBroadcast.registerBroadcastListener(mXLBroadcastListener);
    }
    
    /**
     * Local sources skip the first-loading view; online ones show it with the episode title, a
     * leading dot removed, e.g. ".clip.mp4" becomes "clip.mp4". The initial volume progress is
     * computed from the music stream before the listeners are wired.
     */
    private void initViews() {
        mVodPlayerView = (VodPlayerView)findViewById(R.id.vod_player_layout);
        mVodPlayerView.onCreate();

        if (mVodPlayerParams != null && mVodPlayerParams.mVodSourceType != null
                && VodUtil.isLocalSourceType(mVodPlayerParams.mVodSourceType)) {
           mVodPlayerView.hideFirstLoading();
        } else {
            String titleString = "";
            if (mVodPlayerParams != null && mVodPlayerParams.getCurrentEpisode() != null) {
                titleString = mVodPlayerParams.getCurrentEpisode().mTitle;
                if(titleString != null && titleString.startsWith(".")){
                    titleString = titleString.substring(1);
                }			
            }
            mVodPlayerView.showFirstLoading(titleString, mOnFirstLoadingInfoListener);
        }

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int curAudio = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxAudio = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mCurAudioProgress = (int)((float)curAudio / (float)maxAudio * AUDIO_PROGRESS_BAR_MAX); 
		                
            XLLog.d(TAG, "curAudio : " + curAudio + " mCurAudioProgress : " 
                    + mCurAudioProgress);
        }

        mVodPlayerView.initListener(mCurAudioProgress, VodUtil.getTimeString(), 
                mVodPlayerParams, mOnBtnClickListener,
                mOnSurfaceViewTouchListener, mOnSeekBarVideoChangeListener,
                mOnVodPlayerParamsListener);
        
        mVodPlayerView.initTitle(mVodPlayerParams);
        // checkVideoInfo has already guaranteed a current episode here.
        mSelectedEpisodeUrl = mVodPlayerParams.getCurrentEpisode().mUrl;
        
        mVodPlayerView.hideControlBar(false);
    }

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    XLLog.d(TAG, "onResume!");
        mIsOnPausing = false;
        if(mPlayParamsValid) {
    	    initAfterActivityResume();
        }
	}
	
	/**
	 * A player is created only on the first resume or after release; a new player is prepared at
	 * once when the URL is already set. Play_OnResume_Start restarts a video paused by onPause,
	 * and the update timer is restarted because onPause stopped it.
	 */
	private void initAfterActivityResume() {


        XLLog.d(TAG, "func initAfterActivityResume enter");

        boolean isNewMediaPlayer = createMediaPlayer();
        
        if(isNewMediaPlayer) {
            checkReadyToPlay();
        }

        if(mPlayCMD == MediaPlayerPlayCMD.Play_OnResume_Start) {
            startPlayer("initAfterActivityResume 1");
        }
        
        // 首次加载期间被暂停：未准备好则准备后播放，否则直接恢复播放
        if(mFirstLoadingOnPause) {
            mFirstLoadingOnPause = false;
            // Neither prepared nor paused means preparation is still pending, so the start is left
            // to mStartPlayOnPreparedRunnable; otherwise playback starts now and no further
            // command remains.
            if(!isPrepared() && !isPaused()) {
                mPlayCMD = MediaPlayerPlayCMD.Play_Prepare_Start;
            } else {
                startPlayer("initAfterActivityResume 2");
                mPlayCMD = MediaPlayerPlayCMD.Play_None;
            }
        }
        startUpdateTimerTask();
        XLLog.d(TAG, "func initAfterActivityResume exit");
	}
	
	/**
     * 解析传递过来的参数
     */
    private VodPlayerParams parseIntentData(Intent intent) {
        VodPlayerParams params = null;
        if(intent != null) {
        	Serializable serVodPlayerParams = intent.getSerializableExtra(INTENT_KEY_VOD_PLAYER_PARAMS);
        	if (serVodPlayerParams != null) {
        		params = (VodPlayerParams) serVodPlayerParams;
        	}
            // 如果是文件的话通过action打开
            else if(Intent.ACTION_VIEW.equals(intent.getAction())
                    && intent.getDataString() != null) {
                try {
                    URI fileUri = new URI(intent.getDataString());
                    params = VodPlayerParamFactory.getParamFromLocalPath(fileUri.getPath(), true);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                
            } else {
                params = VodUtil.getInstance().getVodPlayerParams();
            }
        }
        return params;
    }
    
    /**
     * 属性范围校验
     */
    private boolean checkVideoInfo(VodPlayerParams params) {
        boolean result = false;
        
        // Valid means a current episode exists, the count is above 0 and the URL is non-empty.
        if (params != null && params.getCurrentEpisode() != null && params.getEpisodeCount() > 0) {
                EpisodeInfo ep = params.getCurrentEpisode();	
                if(!TextUtils.isEmpty(ep.mUrl)) {										
                    result = true;
            } else {
                XLLog.d(TAG, "ep.mUrl : " + ep.mUrl);
            }
        }
        if(params == null) {
            XLLog.d(TAG, "params null");
        } else if(params.getCurrentEpisode() == null) {
            XLLog.d(TAG, "getCurrentEpisode null");
        } else if(params.getEpisodeCount() <= 0) {
            XLLog.d(TAG, "getEpisodeCount <= 0");
        }
        XLLog.d(TAG, "func checkVideoInfo : result = " + result);
        return result;
    }
    
    //区分类型启动分片
    private void startupThroughSourceType(boolean isNeedCheckNetwork) {
        XLLog.d(TAG, "func startupThroughSourceType");
        
        mPlayCMD = MediaPlayerPlayCMD.Play_Prepare_Start;
		switch(mVodPlayerParams.mVodSourceType){
			case local_appinner:
			case local_system:
				mVodPlayerView.setFirstLoadingProgress(50);
				setPlayUrl((mVodPlayerParams.getCurrentEpisode()).mUrl);
                checkReadyToPlay();
        		break;
			case normal: 		
			case webpage:		
			case lixian:		
			case vod_history:	
			case cloudlist: 	
                mVodPlayerView.setFirstLoadingLock(true, mVodPlayerParams);
                mVodPlayerView.showDefinitionChoice(false, false);
				if(isNeedCheckNetwork) {
                    checkNetworkEnvironmentStart();
				}else {
                    getOnlineVideoUrl();
				}
				break;
			default : XLLog.d(TAG, "error, startupThroughSourceType mVodSourceType, default ");
				break;
		}
	}
	
	private void checkNetworkEnvironmentStart() {
        if (NetHelper.isNetworkAvailable(getApplicationContext())) {
                getOnlineVideoUrl();
		} else {
            getOnlineVideoUrl();
		}
	}
	
	/**
	 * Acts only when no network is available and Wi-Fi is off, and shows the dialog only once at a
	 * time. Playback is paused; if the activity is paused, the command becomes Play_None so
	 * onResume does not restart it. The left button resumes unless first loading is still shown,
	 * and the right one finishes after a delay.
	 */
	private void checkNetworkEnvironmentPlaying() {
		if(!NetHelper.isNetworkAvailable(getApplicationContext())
                && !NetHelper.isWifi(getApplicationContext())) {
		    if(!mVodPlayerView.isNetworkDialogShowing()) {
                XLLog.d(TAG, "func checkNetworkEnvironmentPlaying start");
                pausePlayer();
                if(mIsOnPausing) {
                    mPlayCMD = MediaPlayerPlayCMD.Play_None;
                }
                
                String contentStr;
                String leftBtnStr;
                String rightBtnStr;
                
                if (NetHelper.isMobileNet(getApplicationContext())) {
                    XLLog.d(TAG, "func checkNetworkEnvironmentPlaying isMobileNetwork true");
                    contentStr = getString(R.string.vod_wifi_notify_changed_tag);
                    leftBtnStr = getString(R.string.vod_wifi_notify_changed_left);
                    rightBtnStr = getString(R.string.vod_wifi_notify_changed_right);
                } else {
                    XLLog.d(TAG, "func checkNetworkEnvironmentPlaying isMobileNetwork false");
                    contentStr = getString(R.string.vod_wifi_notify_tag_no_mobile);
                    leftBtnStr = getString(R.string.vod_wifi_notify_btn_i_know);
                    rightBtnStr = getString(R.string.vod_wifi_notify_btn_exit);
                }
                
                DialogInterface.OnClickListener lListener = new DialogInterface.OnClickListener () { 
                    
                    public void onClick (DialogInterface dialog, int which) { 
                        dialog.dismiss();
                            if(!mVodPlayerView.isFirstLoadingShown()) {
                                startPlayer("DialogInterface.OnClickListener");
                            }
                    }   
                };
                DialogInterface.OnClickListener rListener = new DialogInterface.OnClickListener () { 
                    
                    public void onClick (DialogInterface dialog, int which) {
                        XLLog.d(TAG, "checkNetworkEnvironmentPlaying, finishDelay");
                        dialog.dismiss();
                        showToast(R.string.vod_toast_finishing, Toast.LENGTH_LONG);
                        finishDelay(FINISH_DELAY);
                    }   
                };
                
                mVodPlayerView.showAlarmDialog(contentStr, leftBtnStr, rightBtnStr, lListener, rListener, null);
		    }
		}
	}
	
	/**
	 * The URL is recorded as the last played URL even when null; a null URL clears the ready bit
	 * and reports a URL error.
	 */
	private void setPlayUrl(String url) {
        XLLog.d(TAG, "func setPlayUrl : " + url);
		mCurPlayingUrl = url;
		if(url != null) {	//url 已就绪
	        mVodPlayerView.setFirstLoadingProgress(80);
			mCurPrepareState |= PREPARE_STATE_URL_READY;
		} else {
			mCurPrepareState &= ~PREPARE_STATE_URL_READY;
			
			handlePlayError(R.string.vod_toast_url_error);
		}
		VodUtil.getInstance().setLastPlayVideoUrl(this, mCurPlayingUrl);
	}
	
    /**
     * Also removes the proxy callback, so a player left running sends nothing more to this
     * activity.
     */
    private void clearMediaPlayerListeners() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.setCallback(null);
        }
    }
	
	/**
	 * Returns true only when a player was created now, which is when the caller must prepare it;
	 * an existing player is left untouched.
	 */
	private boolean createMediaPlayer() {
        XLLog.d(TAG, "func createMediaPlayer enter");
        boolean isNewMediaPlayer = false;
        if (mMediaPlayer == null) {

            mMediaPlayer = new MediaPlayerProxy();
            mMediaPlayer.setCallback(mMediaPlayerCallback);
            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(
                    mOnBufferingUpdateListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnSeekCompleteListener(mOnMediaplayerSeekCompleteListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            
            isNewMediaPlayer = true;
        } else {
            isNewMediaPlayer = false;
        }
        return isNewMediaPlayer;
    }
	
	/**
	 * Listeners are cleared before release so the activity receives no callbacks from a player
	 * being torn down.
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
		    clearMediaPlayerListeners();
		    mMediaPlayer.release();
		    mMediaPlayer = null;
		}
	}
	
	private SurfaceView createSurfaceView() {
	    XLLog.d(TAG, "func createSurfaceView enter");
	    mVodPlayerView.createSurfaceView();
        return mVodPlayerView.getSurfaceView();
	}
	
	private void releaseSurfaceView() {
        XLLog.d(TAG, "func releaseSurfaceView enter");
        mVodPlayerView.removeSurfaceView();
	}
		
	private void checkReadyToPlay() {
		XLLog.d(TAG, "func checkReadyToPlay enter， mCurPrepareState " + mCurPrepareState);
		if((mCurPrepareState & PREPARE_STATE_URL_READY) > 0) {			
			startMediaPlayer();
		}
		XLLog.d(TAG, "func checkReadyToPlay exit");
	}
		
	/**
	 * The order matters: data source, a fresh surface attached to the player, the update timer,
	 * prepareAsync, then the prepare timeout. Any exception is reported as HANDLE_MSG_ON_ERROR on
	 * the main thread.
	 */
	private void startMediaPlayer() {
        XLLog.d(TAG, "func startMediaPlayer");
        if (mMediaPlayer == null) {
            XLLog.d(TAG, "func startMediaPlayer mMediaPlayer == null exit");
            return;
        }
        try {
			
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(mCurPlayingUrl);
			
			// 重新创建surface
			releaseSurfaceView();
			SurfaceView sv = createSurfaceView();
			if (null != sv) {
			    mMediaPlayer.setDisplay(sv, "createMediaPlayer");
			}
			startUpdateTimerTask();
			
			mMediaPlayer.prepareAsync();
			
			mUIHandler.removeCallbacks(mPrepareTimeoutRunnable);
			mUIHandler.postDelayed(mPrepareTimeoutRunnable, VOD_PREPARE_TIME_OUT_DELAY);
		} catch (Exception e) {
			XLLog.d(TAG, "func startMediaPlayer setDataSource exception : " + e.getMessage());
			e.printStackTrace();
			
			mUIHandler.sendEmptyMessage(HANDLE_MSG_ON_ERROR);
		}
		
		XLLog.d(TAG, "func startMediaPlayer exit");
	}
	
	/**
	 * Only a sliced episode has its URL set here; otherwise this method sets no URL.
	 */
	private void getOnlineVideoUrl() {
        XLLog.d(TAG, "func getOnlineVideoUrl");
        mVodPlayerView.setFirstLoadingProgress(20);
	    if(mVodPlayerParams != null && mVodPlayerParams.getCurrentEpisode() != null) {
            EpisodeInfo ep = mVodPlayerParams.getCurrentEpisode();
            if(ep.mSliced) {
                String url = ep.mUrl;

                setPlayUrl(url);
                checkReadyToPlay();
            }
	    }
	}
	
	/**
	 * Falls back to 130 when the system setting cannot be read.
	 */
	public static int getScreenBrightness(Context context) {
	    int value = 130;
	    try {
	        value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
	    } catch (SettingNotFoundException e) {
	        XLLog.d(TAG, e.getMessage());
	        e.printStackTrace();
	    }
	    return value;
	}
	
	/**
	 * A value of 128 becomes 128 / 255, about 0.502, as this window's brightness.
	 */
	public static void setScreenBrightness(int value, Activity activity) {
	    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
	    float brightness = value/ (float) SYSTEM_BRIGHTNESS_MAX;
	    params.screenBrightness = brightness;
	    activity.getWindow().setAttributes(params);
	}
	
	private void startUpdateTimerTask() {
	    XLLog.d(TAG, "func startUpdateTimerTask");
	    
        if (mTimer == null) {
            XLLog.d(TAG, "UpdateTimerTask created");
            
            mTimer = new Timer();
            mUpdateTimerTask = new UpdateTimerTask();
            mTimer.scheduleAtFixedRate(mUpdateTimerTask, 500, UPDATE_INTERVAL);
        }
	}
	
	private void stopUpdateTimerTask() {
        XLLog.d(TAG, "func stopUpdateTimerTask");
        if (mUpdateTimerTask != null) {
            XLLog.d(TAG, "UpdateTimerTask stopped");
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
	}
	
	/**
	 * Runs on the Timer thread; updatePlayPosition only reads the player and posts a message,
	 * leaving all view work to mUIHandler.
	 */
	private class UpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            updatePlayPosition();
        }    
    }
	
	/**
	 * Sends nothing while not playing; the download speed is added only for online sources.
	 */
	private void updatePlayPosition() {
		if(mMediaPlayer != null && isPlaying()) {
			int curPosition = mMediaPlayer.getCurrentPosition();
			Bundle data = new Bundle();									
			
			Message msg = mUIHandler.obtainMessage();											
			msg.what = HANDLE_MSG_UPDATE;									
			data.putInt(BUNDLE_KEY_PROGRESS, curPosition);
			if (!VodUtil.isLocalSourceType(mVodPlayerParams.mVodSourceType)) {
                data.putInt(BUDLE_KEY_SPEED, mMediaPlayer.getDataSourceSpeed());
            } 
			msg.setData(data);
			msg.sendToTarget();     
		}
	}
	
	/**
	 * Does nothing without a next episode. Otherwise it resets the progress display, advances the
	 * parameters, replaces the player and restarts setup with a network check.
	 */
	private void playNext() {
	    XLLog.d(TAG, "func playNext");
	    // 获取下一集
	    EpisodeInfo curEpisodeInfo = mVodPlayerParams.getCurrentEpisode();
	    if(curEpisodeInfo.mHaveNext) {
	        mVodPlayerView.updateProgress(0, 0, -1);
            mVodPlayerParams.getNextEpisode();
            releaseMediaPlayer();
            mUIHandler.removeMessages(HANDLE_MSG_UPDATE);   // a progress update still queued is the last episode's
            createMediaPlayer();
            startupThroughSourceType(true);
            mVodPlayerView.showCircleLoading(R.string.vod_player_notify_loading_text);
            mVodPlayerView.initTitle(mVodPlayerParams);
	    }
	}
	
	/**
	 * Does nothing without a previous episode; otherwise it locks the bottom bar, steps the
	 * episode index back by one and replaces the player as playNext does.
	 */
	private void playPre() {
        XLLog.d(TAG, "func playPre");
        EpisodeInfo curEpisodeInfo = mVodPlayerParams.getCurrentEpisode();
        XLLog.d(TAG, "havePre " + curEpisodeInfo.mHavePrev);
        if(curEpisodeInfo.mHavePrev) {	        
            pausePlayer();
            mVodPlayerView.setBottomBarLock(true, mVodPlayerParams);
            mVodPlayerView.hideCenterProgressView();
            mVodPlayerView.showCircleLoading(R.string.vod_toast_play_loading_previous_tips);
            mVodPlayerParams.mCurEP--;
            releaseMediaPlayer();
            mUIHandler.removeMessages(HANDLE_MSG_UPDATE);
            createMediaPlayer();
            startupThroughSourceType(true);
            mVodPlayerView.initTitle(mVodPlayerParams);
        }
	}
	
	/**
	 * Reuses the same player after reset and restarts setup without a network check.
	 */
	private void playRetry() {
	    XLLog.d(TAG, "func playRetry");
	    
	    resetPlayer();
        showToast(R.string.vod_player_notify_loading_text,Toast.LENGTH_LONG);
        startupThroughSourceType(false);
	}
	
	/**
	 * With duration 600000, a request of 599500 is clamped to 598000 and a negative one to 0. The
	 * position read back after seekTo is stored on the episode and saved to history; false is
	 * returned without a player or when the player throws.
	 */
	private boolean seekToPlayer(int msec) {
		boolean result = false;
		if(mMediaPlayer != null) {
			try{
				int duration = mMediaPlayer.getDuration();
				if (msec > duration - FINISH_DELAY) {
			        msec = duration - FINISH_DELAY;
			    }
				msec = (msec < 0) ? 0 : msec; 
			    mMediaPlayer.seekTo(msec);
			    mCurPlayPos = mMediaPlayer.getCurrentPosition();//记录seek后的位置
			    mVodPlayerParams.getCurrentEpisode().mCurPlayPos = mCurPlayPos;
			    VodUtil.getInstance().savePlayHistory(VodPlayerActivity.this, mVodPlayerParams.getCurrentEpisode(), mVodPlayerParams.mVodSourceType);
			    
			    result = true;
			} catch(Exception e) {
                XLLog.d(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
		
		return result;
	}
		
	/**
	 * Screen dimensions are swapped in portrait so width is the long side. FULL keeps the screen
	 * size; SUITE shrinks one side to the video's aspect, e.g. a 1440x1080 video on 1920x1080
	 * gives 1440*1080 < 1920*1080, so width becomes 1080*1440/1080 = 1440.
	 */
	private void setSurfaceViewScale(int scaleType){
		boolean fullSize = true;
		
		int width = ScreenUtils.getScreenWidth();
		int height = ScreenUtils.getScreenHeight();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	        int temp = width;
	        width = height;
	        height = temp;
	    }
		
		switch (scaleType) {
			case SURFACE_SIZE_TYPE_FULL:
				mCurSurfaceSizeType = SURFACE_SIZE_TYPE_FULL;
	            break;
			case SURFACE_SIZE_TYPE_SUITE:
				mCurSurfaceSizeType = SURFACE_SIZE_TYPE_SUITE;
	          
	            if (mVideoWidth > 0 && mVideoHeight > 0) {
		            if (mVideoWidth * height  > width * mVideoHeight) {
		                height = width * mVideoHeight / mVideoWidth;
		                
		            } else if (mVideoWidth * height  < width * mVideoHeight) {
		                width = height * mVideoWidth / mVideoHeight;
		                
		            }
                }
	            break;
		}
		
		if (width > 0 && height > 0) {
			if (mCurSurfaceSizeType == SURFACE_SIZE_TYPE_FULL) {
				fullSize = true;
		    } else {
				fullSize = false;
		    }
			
			if (mMediaPlayer != null) {
			    mMediaPlayer.changeVideoSize(width, height);
			}		
			
			mVodPlayerView.setScreenSize(fullSize, width, height);
		}
	}
	
	/**
	 * True when there is no player or its state is before PREPARED.
	 */
	private boolean isFirstBuffering() {
		boolean result = true;
		if(mMediaPlayer != null) {
			if (mMediaPlayer.getState() < MediaPlayerProxy.MPS.PREPARED ) {
				result = true;
			} else {
				result = false;
			}
		}		
		return result;
	}
	
	//mediaplayer 是否处于播放状态，ture - playing，false - non playing
	private boolean isPlaying() {
		boolean result = false;
		if(mMediaPlayer != null) {
			
			try {
				result = mMediaPlayer.isPlaying();
			} catch(IllegalStateException ise) {
				result = false;
				ise.printStackTrace();
			}			
		}		
		return result;
	}
	
	private boolean isPaused() {
		boolean result = false;
		if(mMediaPlayer != null) {
			if (mMediaPlayer.getState() == MediaPlayerProxy.MPS.PAUSED ) {
				result = true;
			} else {
				result = false;
			}
		}		
		return result;
	}

	private boolean isPrepared() {
		boolean result = false;
		if(mMediaPlayer != null) {
			if (mMediaPlayer.getState() == MediaPlayerProxy.MPS.PREPARED ) {
				result = true;
			} else {
				result = false;
			}
		}		
		return result;
	}

	/**
	 * The reason string is only logged; success hides the play-status button and clears
	 * isBuffering.
	 */
	private boolean startPlayer(String reason) {
        XLLog.d(TAG, "func startPlayer entere fref=" + reason);
		boolean result = false;
		if(mMediaPlayer != null) {
    		try{
                mMediaPlayer.start();
                
                isBuffering = false;
                
                //更新播放状态图标
                mVodPlayerView.setPlayStatusBtnStatus(VodPlayerView.PLAYBTNSTATUS_INVISIBLE);
                
                result = true;
    		} catch(Exception e) {
    		    XLLog.d(TAG, e.getMessage());
    			e.printStackTrace();
    		}
		}
		return result;
	}

	/**
	 * Pauses only a playing player; onPause passes false so no pause icon appears while the
	 * activity is in the background.
	 */
	private boolean pausePlayer(boolean bShowPauseStatusBtn) {
	    XLLog.i(TAG, "pausePlayer enter");
		boolean result = false;
		
		try{
			if(mMediaPlayer != null && isPlaying()) {	
			    XLLog.i(TAG, "mMediaPlayer != null && isPlaying()");
				mMediaPlayer.pause();
				if(bShowPauseStatusBtn) {
                    //更新播放状态图标
                    mVodPlayerView.setPlayStatusBtnStatus(VodPlayerView.PLAYBTNSTATUS_PAUSE);					
                }
				result = true;
			} else {
			    XLLog.i(TAG, "not mMediaPlayer != null && isPlaying()");
			}
		} catch(Exception e) {
		    XLLog.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	private boolean pausePlayer() {
	    return pausePlayer(true);
	}
	
	/**
	 * Exceptions from stop are logged and ignored.
	 */
	private void stopPlayer() {
		try{
			if(mMediaPlayer != null) {		
				mMediaPlayer.stop();
			}
		} catch(Exception e) {
		    XLLog.d(TAG, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears isSeeking before reset so controls are not left blocked by an earlier seek.
	 */
	private void resetPlayer() {
		if(mMediaPlayer != null) {
            XLLog.d(TAG, "func resetPlayer");
			try{
				isSeeking = false;
				mMediaPlayer.reset();
			} catch(Exception e) {
			    XLLog.d(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * Returns 0 without a player or when the player throws.
	 */
	private int getMediaPlayerDuration() {
		int duration = 0;
		if(mMediaPlayer != null) {
            XLLog.d(TAG, "func getMediaPlayerDuration");
			try{
			    duration = mMediaPlayer.getDuration();
			} catch(Exception e) {
			    XLLog.d(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
		return duration;
	}
	
    /**
     * The control bar's auto-hide countdown restarts around the switch between fit and full size.
     */
    private void changeVideoScreenSize() {
        mVodPlayerView.autoHideControlBar(false);
        if (mCurSurfaceSizeType == SURFACE_SIZE_TYPE_FULL) {
            setSurfaceViewScale(SURFACE_SIZE_TYPE_SUITE);
        } else if (mCurSurfaceSizeType == SURFACE_SIZE_TYPE_SUITE) {
            setSurfaceViewScale(SURFACE_SIZE_TYPE_FULL);
        }
        mVodPlayerView.autoHideControlBar(true);
        
    }
	
	//延时关闭窗口
	private void finishDelay(int delay) {
		XLLog.d(TAG, "func finishDelay");
		if(null != mUIHandler) {
			mUIHandler.removeCallbacks(mFinishRunnable);
			mUIHandler.postDelayed(mFinishRunnable, FINISH_DELAY);
		} else {
			finish();
		}
	}
	
    private void handlePlayError(int resId) {
        handlePlayError(getResources().getString(resId));
    }
    
	/**
	 * Shows the error in the first-loading view and drops every pending handler task, including
	 * the prepare timeout and a delayed start. The activity stays open only while that error view
	 * is shown; otherwise, or with no view at all, it toasts the message and finishes.
	 */
	private void handlePlayError(String errMsg) {
		XLLog.d(TAG, "func handlePlayError " + errMsg);
		if (mVodPlayerView != null ) {
			mVodPlayerView.setFirstLoadingProgress(0);
				mVodPlayerView.showFirstLoadingError(errMsg);
		}
		clearMediaPlayerListeners();
		if(mUIHandler != null) {
			mUIHandler.removeCallbacksAndMessages(null);
		}
		if (mVodPlayerView == null || !mVodPlayerView.isFirstLoadingErrorShown()) {
		    showToast(errMsg, Toast.LENGTH_LONG);
		    finish();			
		}		
	}
		
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {		
		XLLog.d(TAG, "func onActivityResult : requestCode = " + requestCode);
        if(mPlayParamsValid) {
    		switch (requestCode) {
    			case REQUEST_CODE_WIFI_SETTING:
    			    checkNetworkEnvironmentStart();
    				break;
    			default:
    				super.onActivityResult(requestCode, resultCode, data);
    				break;
    		}
        }
	}
	
	/**
	 * A press at 0 ms shows the toast, one at 2500 ms finishes, and one at 4000 ms shows the toast
	 * again and restarts the interval.
	 */
	private void showQuiteToast() {
		long curTime = System.currentTimeMillis();
		if(curTime - mLastKeyTime > QuiteInteval) {
	        showToast(R.string.vod_toast_key_back_quit, Toast.LENGTH_LONG);
	        mLastKeyTime = curTime;
		} else {
			finish();
		}
	}
    
    public void showToast(int resId, int duration) {
        CharSequence text = getText(resId);
        showToast(text, duration);
    }
    
    /**
     * A single toast is reused so a new message replaces the shown one; its first creation always
     * uses LENGTH_LONG, later calls the given duration.
     */
    public void showToast(CharSequence text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        } else {
            mToast.setDuration(duration);
            mToast.setText(text);
        }
        mToast.show();
    }
    
    private void cancelToast() {
        if(mToast != null){
            mToast.cancel();
        }
    }

	
	/**
	 * Back is handled in dispatchKeyEvent, which sees the event first.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) { // 屏蔽系统Back键
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	XLLog.i(TAG," before event.getAction()" + event.getAction()  + "event.getKeyCode()" +event.getKeyCode());
    	boolean handled = false;
	    if (mVodPlayerView.isSettingViewBarVisible() && super.dispatchKeyEvent(event)) {
        	handled = true;
	    }else {
	    	XLLog.i(TAG," after event.getAction()" + event.getAction() + "event.getKeyCode()" +event.getKeyCode());
		    switch (event.getKeyCode()) {
		        case KeyEvent.KEYCODE_DPAD_RIGHT:
		        case KeyEvent.KEYCODE_DPAD_LEFT: // LEFT 为箭头向左
		        	handled = handleDirectiionKeyEvent(event);
		        	break;
		        //音量控制
		        case KeyEvent.KEYCODE_VOLUME_DOWN:
		        case KeyEvent.KEYCODE_VOLUME_UP:
		        case KeyEvent.KEYCODE_BUTTON_L2:
		        case KeyEvent.KEYCODE_BUTTON_R2:	                
		        	handled = handleVolumeKeyEvent(event);
		            break;
		        case KeyEvent.KEYCODE_DPAD_CENTER: // 滚轮键 开始／暂停  
		        case KeyEvent.KEYCODE_ENTER:
		        	handled = handleCenterKeyEvent(event);
		            break;	 
	            // key_down设置按钮
		        case KeyEvent.KEYCODE_MENU: // 菜单键  定义 
		        case KeyEvent.KEYCODE_BUTTON_START:
		            if (event.getAction() == KeyEvent.ACTION_DOWN) {
		            	mVodPlayerView.showSettingBar();
		            }
		            handled = true;
		            break;
		        case KeyEvent.KEYCODE_BUTTON_B:// 返回
		        case KeyEvent.KEYCODE_BACK:
		        	 handled = handleBackKeyEvent(event);
		            break;  
                default:                                        
                    break;
		    }
	    }
	    
        return handled;
    }
    
    /**
     * Acts only on key down and always consumes the key: it toggles the setting bar or the locked
     * control bar, finishes during first loading, and otherwise asks for a second press.
     */
    private boolean handleBackKeyEvent(KeyEvent event) {
    	if (event.getAction() == KeyEvent.ACTION_DOWN) { // 返回按键处理
            if (mVodPlayerView.isSettingViewBarVisible()) { // 设置界面显示  自定义设置界面
            	mVodPlayerView.showSettingBar();
            } else if (mVodPlayerView.getLockState() == ViewLockState.Locking_LockButton) {
                if(mVodPlayerView.isControlBarVisible()){
                	mVodPlayerView.hideControlBar(false);
                } else {
                	mVodPlayerView.showControlBar(true);
                }
            }
            else {
                if (mVodPlayerView.isFirstLoadingShown()) {
                    // 首次加载界面显示时直接退出，而不是toast
                    finish();
                } else {
                    // toast提示退出
                    showQuiteToast();
                }
            }
        }
    	return true;
    }
    
    /**
     * Only the first key down (repeat count 0) toggles play or pause, and not while seeking or
     * tracking; the key is always consumed.
     */
    private boolean handleCenterKeyEvent(KeyEvent event) {
    	 if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if(!isSeeking && !isTrackingTouching) {
                // 如果播放出错尝试重新播放
                if (mVodPlayerView.getLockState() == ViewLockState.Locking_PlayError) {
                    playRetry();
                } else {
                    if(isPlaying()) {
                        pausePlayer();
                        mVodPlayerView.showControlBar(false);
                    } else {
                        startPlayer("handleCenterKeyEvent");
                        mVodPlayerView.showControlBar(true);
                    }
                }
            }
        }
    	 return true;
    }
    
    /**
     * Each key down moves the target 10 s; from the eleventh repeat each adds 2 s more, capped at
     * 60 s, e.g. repeat 15 gives 20 s and repeat 40 gives 60 s. The target starts from mCurPlayPos
     * and is clamped to 0..duration minus 5000. Each key up reposts mSeekRunnable 1500 ms later,
     * so rapid presses accumulate into one seek.
     */
    private boolean handleDirectiionKeyEvent(KeyEvent event) {
    	boolean bHandled = true;
    	int nPositionOffset = 10 * 1000;
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int nRepeatCount = event.getRepeatCount(); // 快进速度基数 
            if (nRepeatCount > 10) {
                // 超过10次重复后每次累加2秒，最多60秒
                nPositionOffset += (nRepeatCount - 10) * 2 * 1000;
                nPositionOffset = nPositionOffset > 60 * 1000 ? 60 * 1000 : nPositionOffset;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {  //LEFT 为箭头向左
            	nPositionOffset = -nPositionOffset;
            }
            
            if (!isTrackingTouching) {
            	isTrackingTouching = true;
            	mTrackingSrcPosition = mCurPlayPos;
            }
            
            mTrackingSrcPosition = mTrackingSrcPosition + nPositionOffset;
            mTrackingSrcPosition = mTrackingSrcPosition > 0 ? mTrackingSrcPosition : 0;
            mTrackingSrcPosition = mTrackingSrcPosition < (mVideoDuration - 5 * 1000) ? mTrackingSrcPosition : (mVideoDuration - 5 * 1000);
            
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            	mVodPlayerView.setPlayStatusBtnStatus(VodPlayerView.PLAYBTNSTATUS_FASTREWARD);
            } else {
            	mVodPlayerView.setPlayStatusBtnStatus(VodPlayerView.PLAYBTNSTATUS_FASTFORWARD);
            }
            
            mVodPlayerView.updateProgress(mCurPlayPos, mTrackingSrcPosition, -1);
            mVodPlayerView.showControlBar(true);
            mVodPlayerView.updateVideoSeekBarThumb(mTrackingSrcPosition);
        } else {
        	mUIHandler.removeCallbacks(mSeekRunnable);
        	mUIHandler.postDelayed(mSeekRunnable, 1500);
        }
        bHandled = true;
    	return bHandled;
    }
    
    /**
     * Each key down moves the music stream by maxVol / 12 in integer steps, e.g. 1 step for a
     * maximum of 15, clamped to 0..maxVol; the key is always consumed.
     */
    private boolean handleVolumeKeyEvent(KeyEvent event) {
    	// 加减号，音量设置
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_R2:
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) || (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2)) {
                        curVol -= maxVol / 12;
                    } else if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) || (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R2)) {
                        curVol += maxVol / 12;
                    }
                    curVol = curVol > maxVol ? maxVol : curVol;
                    curVol = curVol < 0 ? 0 : curVol;
                    if (maxVol > 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, 0);
                        mCurAudioProgress = (int)((float)curVol / (float)maxVol * AUDIO_PROGRESS_BAR_MAX); 
                        mVodPlayerView.setVolProgress(mCurAudioProgress);
                    }
                }
                break;
            }
        }
        return true;
    	
    }
		
	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	/**
	 * The timer stops and the toast is cancelled on every pause; with valid parameters mPlayCMD
	 * records whether onResume should restart, finish preparing, or do nothing.
	 */
	@Override
    protected void onPause() {
		super.onPause();
		XLLog.d(TAG, "onPause!");
		mIsOnPausing = true;
		
		stopUpdateTimerTask();	
		cancelToast();
		
		if(mPlayParamsValid) {
        	if(isPlaying()) {
        		pausePlayer(false);
		        mPlayCMD = MediaPlayerPlayCMD.Play_OnResume_Start;
        	} else if(mVodPlayerView != null && mVodPlayerView.isFirstLoadingShown()){
                mPlayCMD = MediaPlayerPlayCMD.Play_Prepare;
                mFirstLoadingOnPause = true;
                XLLog.d(TAG, "set mFirstLoadingOnPause = true on pause");
        	} else {
        		mPlayCMD = MediaPlayerPlayCMD.Play_None;
        	}
        }
	}
	
	@Override
    protected void onRestart() {
        super.onRestart();
        XLLog.d(TAG, "onRestart!");
    }
	
	@Override
	protected void onStop() {
	    XLLog.d(TAG, "onStop!");
        super.onStop();
    }
	
	/**
	 * With valid parameters, pending handler work is dropped, the broadcast listener removed, the
	 * current position saved and the player released.
	 */
	@Override
    protected void onDestroy() {
	    
	    super.onDestroy();
	    
	    if (mVodPlayerView != null) {
	        mVodPlayerView.onDestroy();
	    }
	    
        if(mPlayParamsValid) {
            if (mUIHandler != null) {
                mUIHandler.removeCallbacksAndMessages(null);
                mUIHandler = null;
            }
            GlobalBroadcast.unregisterBroadcastListener(mXLBroadcastListener);
            
            if (mVodPlayerParams != null && mVodPlayerParams.getCurrentEpisode() != null) {
                VodUtil.getInstance().savePlayHistory(VodPlayerActivity.this, mVodPlayerParams.getCurrentEpisode(), mVodPlayerParams.mVodSourceType);
    		}
            
            releaseMediaPlayer();
        }
	}
	
	/**
	 * Reports whether the screen is on through PowerManager.
	 */
	private boolean isScreenOn() {
		PowerManager manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        return manager.isScreenOn();
	}
	
}
