/*
 * Wraps a media player so callers use the standard MediaPlayer API while the actual work goes to
 * an inner player, which is either a system-backed player or a native soft-decoding player. The
 * inner player is built lazily when a data source is set: a hint from the Callback decides the
 * type, or else a device and file-extension check does, and the system player is forced when the
 * native libraries failed to load. The proxy keeps its own copy of the player's lifecycle state in
 * mMPState and checks it in verifyState before delegating, so illegal calls throw before they
 * reach the inner player. Events from the inner player are relayed to the caller's listeners with
 * the proxy as the source. On errors, the proxy tries once to rebuild itself on the soft player
 * using a fresh surface from the Callback. Preparation is held back until the display surface
 * exists, and the static loaders set InternalConfig.isSoFileOk, which gates any use of the soft
 * player.
 */
package com.cyvolio.mediaplayer;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvolio.library.utils.XLLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The overridden methods work through mInnerPlayer and the proxy's own fields rather than through
 * the MediaPlayer superclass state.
 */
public class MediaPlayerProxy extends MediaPlayer{

	private static final String TAG = MediaPlayerProxy.class.getSimpleName();

	public static final int MEDIA_INFO_READY_PLAY_PERCENT = 1021;
	public static final String VERSION = "2.1.3.19";
	public static final String NATIVE_LIBRARY_VERSION = "2.1.3.16";

	public static String CPU_ABI_ARMV7A = "armeabi-v7a";
	public static String CPU_ABI_ARM = "armeabi";
	public static String CPU_ABI_X86 = "x86";
	public static String CPU_ABI_MIPS = "mips";

	/**
	 * Set before loading is attempted, so loadLibraries runs its body once per process even when
	 * loading fails.
	 */
	private static boolean HAVE_LOAD = false;

	/**
	 * Null until setDataSource calls createInnerPlayer, and null again after release; methods
	 * without a null check need a data source to be set first.
	 */
	private OriginalMediaPlayer mInnerPlayer = null;
	/**
	 * True once createInnerPlayer builds the soft player; setDisplay reads it to pick the surface
	 * type, and tryChangeToSoftPlayer skips the switch while it is true.
	 */
	private boolean isUseUPlayer = false;

	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mHolder = null;
	/**
	 * Cleared by reset so that setDataSource hands the saved holder to a newly created inner
	 * player.
	 */
	private boolean mInnerDisplaySet = false;
	private int mMPState = MPS.UNINITIALIZED;
	/**
	 * State to restore when a seek finishes; seekTo and onSeekComplete copy it in and out without
	 * ever setting a seeking state.
	 */
	private int mMPLastState = mMPState;
	private String mPath = null;
	/**
	 * -1 means no stream type was requested while IDLE, and the prepare paths then fall back to
	 * STREAM_MUSIC.
	 */
	private int mAudioStreamType = -1;

	/**
	 * Written only by mSurfaceCallback; both prepare paths do nothing while it is false.
	 */
	private boolean mIsSurfaceCreated = false;

	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * False means a size stored by changeVideoSize has not yet reached the inner player, so
	 * _prepare still pushes mVideoWidth and mVideoHeight.
	 */
	private boolean mSetVideoSize = false;

	/**
	 * Undefined means createInnerPlayer must decide. Once set, the value persists through reset
	 * and release, so later players reuse the same choice.
	 */
	private MediaPlayerType mPlayerTypeHint = MediaPlayerType.MediaPlayer_Undefined;

	/**
	 * Caller-supplied listeners; the internal listeners below read these fields on each event, so
	 * replacing one takes effect at once.
	 */
	private MediaPlayer.OnBufferingUpdateListener mOuterBufferingUpdateListener = null;
	private MediaPlayer.OnCompletionListener mOuterCompletionListener = null;
	private MediaPlayer.OnErrorListener mOuterErrorListener = null;
	private MediaPlayer.OnInfoListener mOuterInfoListener = null;
	private MediaPlayer.OnPreparedListener mOuterPreparedListener = null;
	private MediaPlayer.OnSeekCompleteListener mOuterSeekCompleteListener = null;
	private MediaPlayer.OnVideoSizeChangedListener mOuterVideoSizeChangedListener = null;

	/**
	 * Optional. Without it, no player type is requested and the soft-player fallback never
	 * happens.
	 */
	private Callback mCallback = null;

	public static interface Callback{
		public SurfaceView onRecreateSurface();
		public MediaPlayerType onGetPlayerType();
	}

	/**
	 * Values mirror the MediaPlayer lifecycle and are compared in verifyState and in the callbacks
	 * that update mMPState.
	 */
	public class MPS{
		public final static int ERROR = -1;
		public final static int UNINITIALIZED = 0;
		public final static int IDLE = 1;
		public final static int INITIALIZED = 2;
		public final static int PREPARING = 3;
		public final static int PREPARED = 4;
		public final static int STARTED = 5;
		public final static int PAUSED = 6;
		public final static int STOPPED = 7;
		public final static int END = 8;
		public final static int PLAYBACKCOMPLETED = 9;
		public final static int SEEKING = 10;
	};

	/**
	 * Each relay passes MediaPlayerProxy.this instead of the inner mp, so callers see the object
	 * they registered on.
	 */
	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mOuterBufferingUpdateListener != null) {
				mOuterBufferingUpdateListener.onBufferingUpdate(MediaPlayerProxy.this, percent);
			}
		}
	};

	/**
	 * State is set before the caller is notified, so a listener that queries getState sees
	 * PLAYBACKCOMPLETED; with no listener the proxy releases itself and ends in END.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new OnCompletionListener(){

		@Override
		public void onCompletion(MediaPlayer mp) {
			XLLog.i(TAG,"onCompletion in MediaPlayerProxy");
			mMPState = MPS.PLAYBACKCOMPLETED;
			if( mOuterCompletionListener!=null ){
				mOuterCompletionListener.onCompletion(MediaPlayerProxy.this);
			}
			else{
				release();
			}
		}
	};

	/**
	 * A successful switch to the soft player hides the error from the caller. Otherwise the state
	 * becomes ERROR only when the caller's listener returns false; with no listener the state is
	 * left as it was. The inner player always gets true back.
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			XLLog.i(TAG, "OnErrorListener onError mp=" + mp + " extra=" + extra);

			boolean isChangeToSoft = tryChangeToSoftPlayer();

			if (!isChangeToSoft) {
				if (mOuterErrorListener != null) {
					if (!mOuterErrorListener.onError(MediaPlayerProxy.this, what, extra)) {
						mMPState = MPS.ERROR;
					}
				}
			}
			return true;
		}
	};

	/**
	 * Reports the event as unhandled when no caller listener is set.
	 */
	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			boolean result = false;
			if (mOuterInfoListener != null) {
				result = mOuterInfoListener.onInfo(MediaPlayerProxy.this,
						what, extra);
			}
			return result;
		}
	};

	/**
	 * PREPARED is set here, not in the prepare methods, because prepareAsync completes later
	 * through this callback.
	 */
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mMPState = MPS.PREPARED;
			if (mOuterPreparedListener != null) {
				mOuterPreparedListener.onPrepared(MediaPlayerProxy.this);
			}
		}
	};

	/**
	 * Restores the state saved by seekTo or by a later pause/start. For example, seekTo while
	 * STARTED, then pause before completion: mMPLastState becomes PAUSED and that is restored
	 * here.
	 */
	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			mMPState = mMPLastState;
			if (mOuterSeekCompleteListener != null) {
				mOuterSeekCompleteListener.onSeekComplete(MediaPlayerProxy.this);
			}
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if (mOuterVideoSizeChangedListener != null) {
				mOuterVideoSizeChangedListener.onVideoSizeChanged(MediaPlayerProxy.this, width, height);
			}
		}
	};

	/**
	 * Starts in IDLE rather than UNINITIALIZED so that setDataSource passes verifyState right
	 * away.
	 */
	public MediaPlayerProxy() {
		mInnerPlayer = null;
		mHolder = null;
		mInnerDisplaySet = false;
		mPath = null;
		mMPState = MPS.IDLE;
		mMPLastState = mMPState;
	}

	/**
	 * Does nothing when an inner player already exists, so the type chosen for the first source is
	 * kept until release drops the player. The single alternative's rule accepts any path.
	 */
	private void createInnerPlayer() {
		if (mInnerPlayer == null) {
			PlayerChooser pc = new PlayerChooser(mPath);
			pc.addAlternative(new PlayerChooser.PlayerAlternative() {
				@Override
				public boolean rule(String arg) {
					return true;
				}

				@Override
				public void action() {
					XLLog.i(TAG,"function action enter mPlayerTypeHint="+String.valueOf(mPlayerTypeHint));
					// The callback is asked only while no hint has been fixed, so a hint stored by
					// tryChangeToSoftPlayer wins.
					if (mPlayerTypeHint == MediaPlayerType.MediaPlayer_Undefined && mCallback != null) {
						mPlayerTypeHint = mCallback.onGetPlayerType();
						XLLog.i(TAG,"mCallback.onGetPlayerType() is "+String.valueOf(mPlayerTypeHint));
					}

					// For a short list of device models, the soft player is chosen, for some
					// models only for certain extensions, matched after upper-casing and trimming.
					// For example, " /sdcard/a.mkv " becomes "/SDCARD/A.MKV" and ends with ".MKV".
					// A null path compares as empty and matches no extension.
					if (mPlayerTypeHint == MediaPlayerType.MediaPlayer_Undefined) {
						String phoneModelUpperCase = Build.MODEL.toUpperCase();
						String strUpperCase = "";
						if(mPath==null){
							strUpperCase = "";
						}
						else{
							strUpperCase = mPath.toUpperCase().trim();
						}

						boolean isK900 = phoneModelUpperCase.equals("LENOVO K900");
						boolean isGT9300 = phoneModelUpperCase.equals("GT-I9300");
						boolean isXIAOMI1or2 = false;
						if (phoneModelUpperCase.contains("MI 2") || phoneModelUpperCase.contains("MI-ONE")) {
							isXIAOMI1or2 = true;
						}

						boolean needUsedUPlayer = false;
						if ((isXIAOMI1or2 && strUpperCase.endsWith(".MKV")) || (isGT9300 && strUpperCase.endsWith(".RMVB"))
								|| isK900) {
							needUsedUPlayer = true;
						}

						if (needUsedUPlayer) {
							mPlayerTypeHint = MediaPlayerType.MediaPlayer_SoftPlayer;
						} else {
							mPlayerTypeHint = MediaPlayerType.MediaPlayer_System;
						}
					}

					// Applied after any hint, including the callback's, because the soft player
					// cannot run without its native libraries.
					if (!InternalConfig.isSoFileOk) {
						mPlayerTypeHint = MediaPlayerType.MediaPlayer_System;
					}

					if (mPlayerTypeHint == MediaPlayerType.MediaPlayer_System) {
						mInnerPlayer = new SystemMediaPlayer();
						isUseUPlayer = false;
						XLLog.i("aaaa", "System MediaPlayer is created");
					} else {
						mInnerPlayer = new SoftMediaPlayerEx();
						isUseUPlayer = true;
						XLLog.i("aaaa", "UMediaPlayer is created");
					}
				}
			}).decide();
			// The listeners are attached only after the choice, so any inner player created here
			// reports through the proxy.
			mInnerPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mInnerPlayer.setOnCompletionListener(mCompletionListener);
			mInnerPlayer.setOnErrorListener(mErrorListener);
			mInnerPlayer.setOnInfoListener(mInfoListener);
			mInnerPlayer.setOnPreparedListener(mPreparedListener);
			mInnerPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
			mInnerPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
		}
	}

	/**
	 * Releases on the calling thread and drops the reference, unlike release(), which hands the
	 * player to a background task.
	 */
	private void _release() {
		if (mInnerPlayer != null) {
			mInnerPlayer.release();
			mInnerPlayer = null;
		}
	}

	/**
	 * Codes that serve only as keys for verifyState.
	 */
	private class MPAction{
		public static final int GETCURRENTPOSITION = 30;
		public static final int GETDURATION = 35;
		public static final int GETVIDEOHEIGHT = 40;
		public static final int GETVIDEOWIDTH = 45;
		public static final int ISPLAYING = 50;
		public static final int PAUSE = 55;
		public static final int PREPARE = 60;
		public static final int PREPAREASYNC = 65;
		public static final int RELEASE = 70;
		public static final int RESET = 75;
		public static final int SEEKTO = 80;
		public static final int SETAUDIOSTREAMTYPE = 85;
		public static final int SETDATASOURCE = 90;
		public static final int START = 95;
		public static final int STOP = 100;
	};

	/**
	 * Throws an IllegalStateException with no message when the current state forbids the action;
	 * actions with no case, such as RELEASE and RESET, always pass. For example, START passes in
	 * PREPARED or PAUSED but throws in STOPPED.
	 */
	private void verifyState(int action) throws IllegalStateException {
		boolean illegalState = false;

		switch(action) {
		case MPAction.SETDATASOURCE:
			illegalState = (mMPState != MPS.IDLE);
			break;
		case MPAction.PREPARE:
			illegalState = (mMPState != MPS.INITIALIZED &&
					        mMPState != MPS.STOPPED);
			break;
		case MPAction.PREPAREASYNC:
			illegalState = (mMPState != MPS.INITIALIZED &&
                            mMPState != MPS.STOPPED);
	        break;
		case MPAction.START:
			illegalState = (mMPState == MPS.IDLE ||
                            mMPState == MPS.INITIALIZED ||
                            mMPState == MPS.STOPPED ||
                            mMPState == MPS.ERROR);
	        break;
		case MPAction.STOP:
			illegalState = (mMPState == MPS.IDLE ||
                            mMPState == MPS.INITIALIZED ||
                            mMPState == MPS.ERROR);
	        break;
		case MPAction.PAUSE:
			illegalState = (mMPState == MPS.IDLE ||
                            mMPState == MPS.INITIALIZED ||
                            mMPState == MPS.PREPARED ||
                            mMPState == MPS.STOPPED ||
                            mMPState == MPS.PLAYBACKCOMPLETED ||
                            mMPState == MPS.ERROR);
	        break;
		case MPAction.GETVIDEOWIDTH:
			illegalState = (mMPState == MPS.ERROR);
			break;
		case MPAction.GETVIDEOHEIGHT:
			illegalState = (mMPState == MPS.ERROR);
			break;
		case MPAction.SETAUDIOSTREAMTYPE:
			illegalState = (mMPState == MPS.ERROR);
	        break;
		case MPAction.GETCURRENTPOSITION:
			illegalState = (mMPState == MPS.ERROR);
	        break;
		case MPAction.GETDURATION:
			illegalState = (mMPState == MPS.IDLE ||
                            mMPState == MPS.INITIALIZED ||
                            mMPState == MPS.END ||
                            mMPState == MPS.ERROR);
	        break;
		case MPAction.SEEKTO:
			illegalState = (mMPState == MPS.IDLE ||
                            mMPState == MPS.INITIALIZED ||
                            mMPState == MPS.STOPPED ||
                            mMPState == MPS.ERROR);
	        break;
		case MPAction.ISPLAYING:
			illegalState = (mMPState == MPS.ERROR);
	        break;
		}

		if (illegalState) {
			throw new IllegalStateException();
		}
	}

	/**
	 * Runs only when the system player is in use, a Callback exists and the libraries loaded.
	 * release() then reset() leaves the state IDLE so that setDataSource passes verifyState, and
	 * it also clears mInnerDisplaySet. setDataSource then creates the soft player from the new
	 * hint and reattaches the holder. Exceptions are printed and reported as no switch.
	 */
	private boolean tryChangeToSoftPlayer(){
		XLLog.i(TAG, "function tryChangeToSoftPlayer enter");
		boolean isChange = false;

		if (!isUseSoftPlayer() && mCallback != null && InternalConfig.isSoFileOk) {
			release();
			reset();

			try {
				if (mCallback != null) {
					SurfaceView sv = mCallback.onRecreateSurface();
					if (sv != null) {
						mPlayerTypeHint = MediaPlayerType.MediaPlayer_SoftPlayer;
						setDisplay(sv, "tryChangeToSoftPlayer");
						setDataSource(mPath);
						isChange = true;
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isChange;
	}

	public boolean isUseSoftPlayer() {
		return isUseUPlayer;
	}

	public int getDataSourceSpeed() throws IllegalStateException {
		return mInnerPlayer.getDataSourceSpeed();
	}

	public int getState() {
		return mMPState;
	}

	/**
	 * Without an inner player, the size is kept and applied once by _prepare.
	 */
	public void changeVideoSize(int width, int height) throws IllegalStateException {
		if (mInnerPlayer != null ) {
			mInnerPlayer.changeVideoSize(width, height);
			mSetVideoSize = true;
		} else {
			mSetVideoSize = false;
			mVideoHeight = height;
			mVideoWidth = width;
		}
	}

	/**
	 * Reports false rather than delegating while IDLE or without an inner player.
	 */
	@Override
	public boolean isLooping() {
		if (mMPState == MPS.IDLE || mInnerPlayer == null) {
			return false;
		} else {
			return mInnerPlayer.isLooping();
		}
	}

	/**
	 * Returns 0 while IDLE or without an inner player, and throws only in ERROR.
	 */
	@Override
	public int getCurrentPosition() throws IllegalStateException {
		verifyState(MPAction.GETCURRENTPOSITION);
		if (mMPState == MPS.IDLE || mInnerPlayer == null) {
			return 0;
		} else {
			return mInnerPlayer.getCurrentPosition();
		}
	}

	/**
	 * Requires an inner player; verifyState rejects IDLE, INITIALIZED, END and ERROR before
	 * delegating.
	 */
	@Override
	public int getDuration() throws IllegalStateException {
		verifyState(MPAction.GETDURATION);
		return mInnerPlayer.getDuration();
	}

	/**
	 * Returns 0 only in IDLE; in every other non-error state the inner player is read.
	 */
	@Override
	public int getVideoWidth() throws IllegalStateException {
		verifyState(MPAction.GETVIDEOWIDTH);
		if (mMPState == MPS.IDLE) {
			return 0;
		} else {
			return mInnerPlayer.getVideoWidth();
		}
	}

	@Override
	public int getVideoHeight() throws IllegalStateException {
		verifyState(MPAction.GETVIDEOHEIGHT);
		if (mMPState == MPS.IDLE) {
			return 0;
		} else {
			return mInnerPlayer.getVideoHeight();
		}
	}

	@Override
	public boolean isPlaying() throws IllegalStateException {
		verifyState(MPAction.ISPLAYING);
		if (mMPState == MPS.IDLE || mInnerPlayer == null) {
			return false;
		} else {
			return mInnerPlayer.isPlaying();
		}
	}

	/**
	 * Writes PAUSED to both state fields, so a seek still in progress restores PAUSED when it
	 * completes.
	 */
	@Override
	public void pause() throws IllegalStateException {
		verifyState(MPAction.PAUSE);
		mInnerPlayer.pause();
		mMPState = MPS.PAUSED;
		mMPLastState = mMPState;
	}

	/**
	 * With no surface yet, this returns without changing state, leaving INITIALIZED so that
	 * surfaceCreated starts an async prepare later. Any failure goes to mErrorListener, which may
	 * switch to the soft player, instead of propagating to the caller.
	 */
	private void _prepare() {
		if (mIsSurfaceCreated) {
			mMPState = MPS.PREPARING;
			try {
				if (mAudioStreamType != -1) {
					mInnerPlayer.setAudioStreamType(mAudioStreamType);
				} else {
					mInnerPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				// The size is pushed at most once per reset, and only when changeVideoSize ran
				// before the inner player existed.
				if (!mSetVideoSize) {
					mSetVideoSize = true;
					mInnerPlayer.changeVideoSize(mVideoWidth, mVideoHeight);
				}
				mInnerPlayer.setScreenOnWhilePlaying(true);
				mInnerPlayer.prepare();
			}
			catch (Exception e) {
				mErrorListener.onError(mInnerPlayer, MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		verifyState(MPAction.PREPARE);
		_prepare();
	}

	/**
	 * Same surface gate and error routing as _prepare, but the stored video size is not pushed
	 * here.
	 */
	private void _prepareAsync() {
		XLLog.i(TAG,"function _prepareAsync enter");
		if (!mIsSurfaceCreated) {
			XLLog.i(TAG,"function _prepareAsync surface is not create exit");
			return;
		}

		mMPState = MPS.PREPARING;
		try {
			if (mAudioStreamType != -1) {
				mInnerPlayer.setAudioStreamType(mAudioStreamType);
			} else {
				mInnerPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			mInnerPlayer.setScreenOnWhilePlaying(true);
			mInnerPlayer.prepareAsync();
		}
		catch (Exception e) {
			mErrorListener.onError(mInnerPlayer, MEDIA_ERROR_UNKNOWN, 0);
		}
		XLLog.i(TAG,"function _prepareAsync exit");
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		XLLog.i(TAG,"function prepareAsync enter");
		verifyState(MPAction.PREPAREASYNC);
		_prepareAsync();
		XLLog.i(TAG,"function prepareAsync exit");
	}

	/**
	 * Detaches the surface callback first so that later surface events cannot prepare a released
	 * player. The inner player is released on a background task and the reference is dropped at
	 * once. The resulting END state fails the IDLE check in setDataSource until reset is called.
	 */
	@Override
	public void release() {
		if (mHolder != null) {
			mHolder.removeCallback(mSurfaceCallback);
			mHolder = null;
		}

		if (mInnerPlayer != null) {
			new ReleaseAsyncTask(mInnerPlayer).execute(null, null, null);
			mInnerPlayer = null;
		}

		mMPState = MPS.END;
		mMPLastState = mMPState;
	}

	/**
	 * Keeps the inner player, the path, the holder and the stored stream type, and clears only the
	 * flags that must be reapplied to the next source.
	 */
	@Override
	public void reset() {
		if (mInnerPlayer != null) {
			mInnerPlayer.reset();
		}

		mInnerDisplaySet = false;
		mSetVideoSize = false;
		mMPState = MPS.IDLE;
		mMPLastState = mMPState;
	}

	/**
	 * Leaves mMPState unchanged and saves it so that onSeekComplete can restore it.
	 */
	@Override
	public void seekTo(int msec) throws IllegalStateException {
		verifyState(MPAction.SEEKTO);
		mInnerPlayer.seekTo(msec);
		mMPLastState = mMPState;
	}

	/**
	 * In IDLE, the value is stored for the prepare paths; in any other non-error state it goes
	 * straight to the inner player.
	 */
	@Override
	public void setAudioStreamType(int streamType) throws IllegalStateException {
		verifyState(MPAction.SETAUDIOSTREAMTYPE);
		if (mMPState == MPS.IDLE ) {
			mAudioStreamType = streamType;
		} else {
			mInnerPlayer.setAudioStreamType(streamType);
		}
	}

	/**
	 * caller is only logged.
	 */
	public void setDisplay(SurfaceView sv, String caller) {
		XLLog.i(TAG, "function setDisplay enter caller=" + caller);
		mSurfaceView = sv;
		if (mSurfaceView != null) {
			setDisplay(mSurfaceView.getHolder());
		} else {
			setDisplay((SurfaceHolder)null);
		}
	}

	@Override
	public void setDisplay(SurfaceHolder sh)  {
		mHolder = sh;
		XLLog.i(TAG, "function setDisplay enter mInnerPlayer:"+mInnerPlayer+" mHolder:"+mHolder);
		if ( mHolder == null ) {
			XLLog.i(TAG, "function setDisplay enter mHolder == null");
			if ( mInnerPlayer != null ) {
				mInnerPlayer.setDisplay((SurfaceView)null);
			}
		} else {
		if ( Build.VERSION.SDK_INT < 11 && mCallback != null && mCallback.onGetPlayerType() != MediaPlayerType.MediaPlayer_SoftPlayer
				&& mPlayerTypeHint!=MediaPlayerType.MediaPlayer_SoftPlayer ) {
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			if(mInnerPlayer != null){
				XLLog.i(TAG,"function setDisplay mInnerPlayer != null");
				if (Build.VERSION.SDK_INT >=11 && isUseUPlayer) {
					 mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
				} else {
					mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}
				if (isUseUPlayer) {
				//如果是软解就无论如何也要设一下
					 mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
				}
				// Marks the display as given so that setDataSource does not apply it a second
				// time.
				mInnerPlayer.setDisplay(mSurfaceView);
				mInnerDisplaySet = true;
			}
			XLLog.i(TAG,"function setDisplay setCallBack");
			mHolder.removeCallback(mSurfaceCallback);
			mHolder.addCallback(mSurfaceCallback);

		}
	}

	/**
	 * surfaceCreated completes a deferred preparation: a prepare call made before the surface
	 * existed left the state at INITIALIZED, and that state now triggers prepareAsync.
	 */
	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			XLLog.i(TAG,"SurfaceHolder function surfaceChanged enter");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			XLLog.i(TAG,"SurfaceHolder function surfaceCreated enter");
			mIsSurfaceCreated = true;
			setScreenOnWhilePlaying(true);
			if (mMPState == MPS.INITIALIZED) {
				prepareAsync();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			XLLog.i(TAG,"SurfaceHolder function surfaceDestroyed enter");
			mIsSurfaceCreated = false;
			setScreenOnWhilePlaying(false);
		}
	};

	/**
	 * verifyState sits outside the try, so a wrong state throws IllegalStateException directly.
	 * The state is set to INITIALIZED before the inner setDataSource. Any other failure first
	 * tries the soft player and is wrapped in an IOException only if that switch does not happen.
	 */
	@Override
	public void setDataSource(String path) throws IllegalStateException, IllegalArgumentException, SecurityException,
			IOException {
		verifyState(MPAction.SETDATASOURCE);
		XLLog.i(TAG, "function setDataSource enter ");
		try {
			mPath = path;
			createInnerPlayer();
			// A holder set before any inner player existed is applied to the new player here,
			// before its data source is set.
			if (mHolder != null && !mInnerDisplaySet) {
				setDisplay(mHolder);
			}
			mMPState = MPS.INITIALIZED;
			mMPLastState = mMPState;
			mInnerPlayer.setDataSource(mPath);
		} catch (Exception e) {
			XLLog.i(TAG, "function setDataSource catch Exception " + e.toString());

			boolean isChangeToSoft = tryChangeToSoftPlayer();

			if (!isChangeToSoft) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * Records STARTED in both fields, so a seek started earlier restores STARTED.
	 */
	@Override
	public void start() throws IllegalStateException {
		verifyState(MPAction.START);
		mInnerPlayer.start();
		mMPState = MPS.STARTED;
		mMPLastState = mMPState;
	}

	/**
	 * Returns null below API 16 or when there is no inner player.
	 */
	@Override
	@TargetApi(16)
	public TrackInfo[] getTrackInfo() throws IllegalStateException {
		if(mInnerPlayer != null && Build.VERSION.SDK_INT >= 16){
			return mInnerPlayer.getTrackInfo();
		}
		return null;
	}

	/**
	 * Records STOPPED; only prepare or prepareAsync are then accepted before start.
	 */
	@Override
	public void stop() throws IllegalStateException {
		verifyState(MPAction.STOP);
		mInnerPlayer.stop();
		mMPState = MPS.STOPPED;
		mMPLastState = mMPState;
	}

	/**
	 * The subtitle pass-throughs here require an inner player and do not check state.
	 */
	public int getSubtitleType() throws IllegalStateException {
		return mInnerPlayer.getSubtitleType();
	}

	public void setSubtitleCachePath(String strPath) throws IllegalStateException {
		mInnerPlayer.setSubtitleCachePath(strPath);
	}

	public void loadSubtitleFromFile(String strPath) throws IllegalStateException {
		mInnerPlayer.loadSubtitleFromFile(strPath);
	}

	public void unloadSubtitleFile() throws IllegalStateException {
		mInnerPlayer.unloadSubtitleFile();
	}

	/**
	 * Passing null stops forwarding that event; the change applies from the next event.
	 */
	@Override
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mOuterBufferingUpdateListener = listener;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOuterCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOuterErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOuterInfoListener = listener;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener){
		mOuterPreparedListener = listener;
	}
	@Override
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		mOuterSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		mOuterVideoSizeChangedListener = listener;
	}

	/**
	 * Must be set before setDataSource for its player type to be used and for the soft fallback to
	 * work.
	 */
	public void setCallback(Callback callback){
		mCallback = callback;
	}

	/**
	 * Loads the ffmpeg library, then the player library chosen by SDK level. For example, at SDK 8
	 * with minSupportVersion 9, no player library is loaded but native_init still runs. Any
	 * UnsatisfiedLinkError clears isSoFileOk, so only system players are created.
	 */
	public static void loadLibraries(int minSupportVersion){
		if(!HAVE_LOAD){
			HAVE_LOAD = true;

			XLLog.i(TAG, "allSupport = " + InternalConfig.allSupport + ", cpuarch = " + InternalConfig.cpuarch);

			try {
				System.loadLibrary("uffmpeg");
                if(Build.VERSION.SDK_INT > 8){
                	System.loadLibrary("uplayer23");
				}else if(minSupportVersion <= 8){
					System.loadLibrary("uplayer22");
				}

				SoftMediaPlayer.native_init();

				InternalConfig.isSoFileOk = true;
			} catch (UnsatisfiedLinkError e) {
				InternalConfig.isSoFileOk = false;
			}
		}
	}

	/**
	 * Does nothing once the libraries are loaded and returns the current flag. An empty path
	 * returns false without loading anything. The flag is set early and cleared if a file is
	 * missing; for example, if the ffmpeg file exists but the player file does not, ffmpeg is
	 * loaded, native_init is skipped and false is returned.
	 */
	public static boolean loadLibrariesByPath(String ffmpegSoPath,
			String player23SoPath) {
		boolean ok = true;
		if (InternalConfig.isSoFileOk == false) {
			try {
				if (TextUtils.isEmpty(ffmpegSoPath)) {
					ok = false;
				}
				if (ok && TextUtils.isEmpty(player23SoPath)) {
					ok = false;
				}
				if (ok) {
					InternalConfig.isSoFileOk = true;
					File fileFFmpeg = new File(ffmpegSoPath);
					if (fileFFmpeg.exists()) {
						System.load(ffmpegSoPath);
					} else {
						LogOutput.err(TAG,
								"libs not found : "
										+ fileFFmpeg.getAbsolutePath());
						ok = false;
						InternalConfig.isSoFileOk = false;
					}
					if (ok) {
						File filePlayer23 = new File(player23SoPath);
						if (filePlayer23.exists()) {
							System.load(player23SoPath);
						} else {
							LogOutput
									.err(TAG,
											"libs not found : "
													+ filePlayer23
															.getAbsolutePath());
							ok = false;
							InternalConfig.isSoFileOk = false;
						}
					}
					if (InternalConfig.isSoFileOk) {
						SoftMediaPlayer.native_init();
					}

				}
			} catch (UnsatisfiedLinkError e) {
				ok = false;
				InternalConfig.isSoFileOk = false;
			}
		}
		return InternalConfig.isSoFileOk;
	}

	/**
	 * True only at API 8 or higher, with armeabi-v7a as the primary ABI and NEON listed in
	 * cpuinfo.
	 */
	public static boolean isSoftPlayerNenoSupported() {
		boolean result = false;
		XLLog.i(TAG,"--------------------------------------------");
		if (Build.VERSION.SDK_INT < 8) {
			XLLog.i(TAG,"Android version is less than 2.2, not supported by Uplayer!!");
			return result;
		}

		boolean matchCpuABI = getCpuABI().equals(CPU_ABI_ARMV7A); 
	        boolean hasNeno = isCpuNenoSupport();
	        if (matchCpuABI && hasNeno) {
	            result = true;
	        }
		return result;
	}

	public static String getCpuABI() {
		XLLog.i(TAG, "CPU_ABI: " + Build.CPU_ABI);
		XLLog.i(TAG, "CPU_ABI2: " + Build.CPU_ABI2);
		return Build.CPU_ABI.toLowerCase();
	}
    
	/**
	 * Each Features line, matched without regard to case, overwrites the result, so the last one
	 * decides. For example, "Features : swp vfp neon" yields true. A read error returns the value
	 * found so far.
	 */
	private static boolean isCpuNenoSupport() {
		boolean result = false;
		String cpuInfo = "";
		try {
			BufferedReader cpuinfoReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String strLine = "";

			while ((strLine = cpuinfoReader.readLine()) != null) {
				cpuInfo += strLine + "\n";
				strLine = strLine.toUpperCase();

				if (strLine.startsWith("FEATURES")) {
					int idx = strLine.indexOf(':');
					if (idx != -1) {
						if (strLine.substring(idx + 1).indexOf("NEON") != -1) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			}

			XLLog.i(TAG, "isNenoSupport cupInfo : " + cpuInfo);
			cpuinfoReader.close();
			return result;
		} catch (IOException e) {
			return result;
		}
	}
	
	/**
	 * The sysfs value is in kHz; adding 999 before dividing rounds up to MHz. For example, 1512001
	 * becomes 1513 and 1500000 stays 1500. A failed read gives 999/1000, which is 0.
	 */
	private static int getCpuFrequency() {
		String cpuInfo = "";
		int freq = 0;
		try {
			BufferedReader cpuinfoReader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String strLine = cpuinfoReader.readLine();
			if(strLine != null) {
				strLine = strLine.trim();
				freq = Integer.parseInt(strLine);
				cpuInfo += "cpu0 max frequency: " + strLine;
			}

			XLLog.i(TAG, "getCpuFrequency cupInfo : " + cpuInfo);
			cpuinfoReader.close();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		freq += 999;
		
		return freq / 1000;
	}

	/**
	 * Bit flags that can be combined, so INNERTEXT | OUTERTEXT is 5.
	 */
	public class SubtiteType {
		public static final int NONE = 0;
		public static final int INNERTEXT = 1;
		public static final int INNERBITMAP = 1 << 1;
		public static final int OUTERTEXT = 1 << 2;
		public static final int OUTERBITMAP = 1 << 3;
	}

	/**
	 * Static, so it holds only the inner player and not the proxy while release runs in the
	 * background.
	 */
	static class ReleaseAsyncTask extends AsyncTask<Void, Void, Void> {
		private OriginalMediaPlayer mPlayer;

		public ReleaseAsyncTask(OriginalMediaPlayer player) {
			super();
			mPlayer = player;
		}

		@Override
		protected Void doInBackground(Void... params) {
			mPlayer.release();
			mPlayer = null;
			return null;
		}
	}

	public static enum MediaPlayerType {
		MediaPlayer_Undefined,
		MediaPlayer_System,
		MediaPlayer_SoftPlayer,
	}

	/**
	 * An empty list stands in for a missing inner player; the getters below return 0 in that case.
	 */
	public ArrayList<String> getSubtitleList(){
		return mInnerPlayer != null ? mInnerPlayer.getSubtitleList() : new ArrayList<String>();
	}

	public ArrayList<String> getAudioTrackList(){
		return mInnerPlayer != null ? mInnerPlayer.getAudioTrackList() : new ArrayList<String>();
	}

	public int getCurAudioTrackIndex(){
		return mInnerPlayer != null ? mInnerPlayer.getCurAudioTrackIndex() : 0;
	}

	public void setCurAudioTrackIndex(int index){
		if(mInnerPlayer != null){
			mInnerPlayer.setCurAudioTrackIndex(index);
		}
	}

	public void closeSubtitle(){
		if(mInnerPlayer != null){
			mInnerPlayer.closeSubtitle();
		}
	}

	public void openSubtitle(){
		if(mInnerPlayer != null){
			mInnerPlayer.openSubtitle();
		}
	}

	/**
	 * Reports true when no inner player exists.
	 */
	public boolean isSubtitleOpen(){
		return mInnerPlayer != null ? mInnerPlayer.isSubtitleOpen() : true;
	}

	public void setInnerSubtitle(int position){
		if(mInnerPlayer != null){
			mInnerPlayer.setInnerSubtitle(position);
		}
	}

	public int getInnerSubtitleIndex(){
		return mInnerPlayer != null ? mInnerPlayer.getInnerSubtitleIndex() : 0;
	}
}
