/*
 * Adapts an APlayerAndroid engine to the MediaPlayer-style interface of OriginalMediaPlayer,
 * forwarding playback calls to the engine and turning its callbacks into MediaPlayer prepared and
 * info events. The expected order is setDataSource to store a path, prepareAsync to open it, the
 * engine's open-success callback firing onPrepared, then start. Listeners registered through the
 * setOn methods live in fields that the engine callbacks read, and mBuffering carries the
 * buffering phase from one buffer callback to the next. Audio track and subtitle queries read
 * string config values from the engine and parse them into lists or indexes.
 */
package com.cyvolio.mediaplayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aplayer.aplayerandroid.APlayerAndroid;
import com.cyvolio.library.utils.XLLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Each method checks mAPlayerAndroid for null first and, without an engine, does nothing or
 * returns a fixed default.
 */
public class SoftMediaPlayerEx extends OriginalMediaPlayer {
    /** Log标签 */
    private static String TAG = SoftMediaPlayerEx.class.getSimpleName();

    /**
     * 创建播放器并注册播放回调
     */
    public SoftMediaPlayerEx() {
        XLLog.i(TAG, "SoftMediaPlayerEx enter");
        
        // The engine is created and config key 209 is set before any listener is registered and
        // before prepareAsync can open a file.
        mAPlayerAndroid = new APlayerAndroid();
        mAPlayerAndroid.SetConfig(209, "1");
        
        // Open completes asynchronously after prepareAsync; the prepared listener receives this
        // wrapper rather than the engine, so callers only ever see the MediaPlayer-facing object.
        mAPlayerAndroid.setOnOpenSuccessListener(new APlayerAndroid.OnOpenSuccessListener() {
            @Override
            public void onOpenSuccess() {
                XLLog.i(TAG, "setOnOpenSuccessListener");
                if(mPreparedListener != null) {
                    mPreparedListener.onPrepared(SoftMediaPlayerEx.this);
                }
                
            }
        });

       
        // Translates raw buffer progress into MediaPlayer info events, using mBuffering so that
        // START and END are each emitted once per buffering phase.
        mAPlayerAndroid.setOnBufferListener(new APlayerAndroid.OnBufferListener() {

			@Override
			public void onBuffer(int progress) {
				 XLLog.i(TAG, "onBuffer progress = " + progress);
				// Trace for progress 10, 50, 100: 10 sets mBuffering and sends BUFFERING_START, 50
				// sends READY_PLAY_PERCENT with 49, and 100 clears the flag and sends
				// BUFFERING_END. The first report of a phase sends no percent.
				if(progress != 100) {
					if(mBuffering == false) {
						mBuffering = true;
						 if(mInfoListener != null) {
							 mInfoListener.onInfo(SoftMediaPlayerEx.this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
						 }
					}else if(mInfoListener != null) {
						 // 缓冲进度
						 mInfoListener.onInfo(SoftMediaPlayerEx.this, MediaPlayerProxy.MEDIA_INFO_READY_PLAY_PERCENT, progress-1);
					}
				}else {
					// A progress of 100 that arrives while not buffering sends nothing.
					if(mBuffering == true) {
						mBuffering = false;
						if(mInfoListener != null) {
							mInfoListener.onInfo(SoftMediaPlayerEx.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
						}
					}
				}
			}
        	
		});
        // Each state transition is logged as a current and previous pair of raw engine state
        // codes.
        mAPlayerAndroid.setOnPlayStateChangeListener(new APlayerAndroid.OnPlayStateChangeListener() {         
            @Override
            public void onPlayStateChange(int curState, int preState) {
            	XLLog.i(TAG, "onPlayStateChange curState = "+curState +" preState ="+ preState);
                
                switch (curState) {
                    case 0:
                        switch (preState) {
                            case 0:

                                break;
                            case 1:
                                break;
                            case 3:
                                break;
                            case 5:
                        
                                break;
                            case 6:
                            	 if(mCompletionListener != null) {
                                 }
                                break;
                            case 7:

                                break;
                            case 8:
                                break;
                            case 9:
                                break;
                            case 10:
                                break;
                        }
                        break;
                    case 1:
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                }
            }
        });
    }

    @Override
    public void release() {
        XLLog.i(TAG, "release enter");

        if (mAPlayerAndroid != null) {
            // The open media is closed before the engine itself is destroyed.
            mAPlayerAndroid.Close();
            mAPlayerAndroid.Destroy();
        }
    }

    @Override
    public int getCurrentPosition() {
        // Gives 0 when there is no engine, and logs the position on every call.
        int position = 0;
        if (mAPlayerAndroid != null) {
            position = mAPlayerAndroid.GetPosition();
            XLLog.i(TAG, "position=" + position);
        }
        return position;
    }

    @Override
    public int getDuration() {
        // Gives -1 when there is no engine, so callers can tell it apart from a real zero
        // duration.
        int duration = -1;
        if (mAPlayerAndroid != null) {
            duration = mAPlayerAndroid.GetDuration();
        }
        return duration;
    }

    @Override
    public int getVideoWidth() {
        // Without an engine the size defaults to 1 by 1, so callers that divide by width or height
        // never get a zero divisor from this default.
        int width = 1;
        if (mAPlayerAndroid != null) {
            width = mAPlayerAndroid.GetVideoWidth();
        }
        return width;
    }

    @Override
    public int getVideoHeight() {
        int height = 1;
        if (mAPlayerAndroid != null) {
            height = mAPlayerAndroid.GetVideoHeight();
        }
        return height;
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        if (mAPlayerAndroid != null) {
            // Engine states 4 and 5 both count as playing; every other state, and a missing
            // engine, gives false.
            int state = mAPlayerAndroid.GetState();
            if ((state == 4) ||
                (state == 5)) {
                playing = true;
            }
        }
        return playing;
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mAPlayerAndroid != null) {
            mAPlayerAndroid.Pause();
        }
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    /**
     * Holds the requested keep-screen-on flag even when there is no surface holder to apply it to.
     */
    private boolean mScreenOnWhilePlaying = false;

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Acts only when the value changes, and pushes it to mSurfaceHolder only when a holder is
        // set.
        if (mScreenOnWhilePlaying != screenOn) {
            mScreenOnWhilePlaying = screenOn;
            if (mSurfaceHolder != null) {
                mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying);
            }
        }
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Needs setDataSource to have run first; with no path nothing is opened, and onPrepared
        // never fires.
        if (mAPlayerAndroid != null && mVideoPath != null) {
            mAPlayerAndroid.Open(mVideoPath);
        }
    }

    private String mVideoPath;

    @Override
    public void setDataSource(String path)
            throws IllegalStateException, IllegalArgumentException,
            SecurityException, IOException {
        // Only stores the path; nothing is opened until prepareAsync.
        mVideoPath = path;
    }

    @Override
    public void reset() {
    }

    @Override
    public void seekTo(int locationInMills) throws IllegalStateException {
        XLLog.i(TAG, "seekTo " + locationInMills);
        if (mAPlayerAndroid != null) {
            // The millisecond position goes straight to the engine with no range check here.
            mAPlayerAndroid.SetPosition(locationInMills);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setDisplay(SurfaceView sv) {
        XLLog.i(TAG, "setDisplay(SurfaceView sv) enter");
        if (mAPlayerAndroid != null) {
            XLLog.i(TAG, "setDisplay(SurfaceView sv) enter mAPlayerAndroid != null");

            // A null view returns early, leaving whatever view the engine already has.
            if (sv == null) {
                XLLog.i(TAG, "setDisplay(SurfaceView sv) enter sv == null");
                return;
            }
            
            mAPlayerAndroid.SetView(sv);
            XLLog.i(TAG, "setDisplay(SurfaceView sv) sv != null");
            
            
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (mAPlayerAndroid != null) {
            mAPlayerAndroid.Play();
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (mAPlayerAndroid != null) {
            // Stop closes the media with the same Close that release uses, but it does not destroy
            // the engine.
            mAPlayerAndroid.Close();
        }
    }

    /**
     * Set by the setOn methods and read inside the engine callbacks; each setter replaces the
     * earlier listener.
     */
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private MediaPlayer.OnInfoListener mInfoListener;
    private MediaPlayer.OnPreparedListener mPreparedListener;
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;

    private APlayerAndroid mAPlayerAndroid;
    /**
     * True from BUFFERING_START until BUFFERING_END; only the buffer callback reads and writes it.
     */
    private boolean mBuffering = false;

    private SurfaceHolder mSurfaceHolder = null;

    /**
     * 获取字幕列表
     *
     * @return ArrayList
     */
    @Override
    public ArrayList<String> getSubtitleList() {
        ArrayList<String> arrLst = null;
        if (mAPlayerAndroid != null) {

            // The config string uses both commas and semicolons as separators; they are made the
            // same so that one split yields a flat list.
            String subtitleList = mAPlayerAndroid.GetConfig(505);
            XLLog.i(TAG, "subtitleList=" + subtitleList);
            subtitleList = subtitleList.replace(';', ',');

            Pattern pattern = Pattern.compile(",");
            // Pattern.split drops trailing empty strings, so a string ending in separators adds no
            // blank entries.
            String[] subtitleArr = pattern.split(subtitleList);

            arrLst = new ArrayList<String>();

            // Keeps only the odd-index entries: for "a,x;b,y" the parts are a, x, b, y and the
            // result is x, y.
            for (int i = 0; i <= subtitleArr.length - 1; i++) {
                if (i % 2 != 0) {
                    arrLst.add(subtitleArr[i]);
                }
            }
        } else {
            // With no engine an empty list is returned, never null.
            arrLst = new ArrayList<String>();
        }
        return arrLst;
    }

    /**
     * 获取音轨列表
     *
     * @return ArrayList<String>
     */
    @Override
    public ArrayList<String> getAudioTrackList() {
        ArrayList<String> arrLst = null;
        if (mAPlayerAndroid != null) {

            // Parsed the same way as the subtitle list, from config key 402: the string is
            // flattened, split, and the odd-index entries are kept.
            String sAudioTrackList = mAPlayerAndroid.GetConfig(402);
            XLLog.i(TAG, "audioTrackList=" + sAudioTrackList);
            sAudioTrackList = sAudioTrackList.replace(';', ',');

            Pattern pattern = Pattern.compile(",");
            String[] audioTrackArr = pattern.split(sAudioTrackList);

            arrLst = new ArrayList<String>();

            for (int i = 0; i <= audioTrackArr.length - 1; i++) {
                if (i % 2 != 0) {
                    arrLst.add(audioTrackArr[i]);
                }
            }
        } else {
            arrLst = new ArrayList<String>();
        }
        return arrLst;
    }

    /**
     * 获取当前音轨index
     *
     * @return 音轨index
     */
    @Override
    public int getCurAudioTrackIndex() {
        int position = 0;
        if (mAPlayerAndroid != null) {

            // Config key 403 is the same key that setCurAudioTrackIndex writes.
            String sCurAudioTrack = mAPlayerAndroid.GetConfig(403);
            XLLog.i(TAG, "curAudioTrack=" + sCurAudioTrack);

            try {
                // A value that does not parse as an integer falls back to 0, so 0 is both a real
                // index and the failure result.
                position = Integer.valueOf(sCurAudioTrack);
            } catch (NumberFormatException e) {
                position = 0;
            }

        }
        return position;
    }

    /**
     * 设置当前音轨index
     */
    @Override
    public void setCurAudioTrackIndex(int index) {
        if (mAPlayerAndroid != null) {
            // Written as a decimal string, for example index 2 becomes "2", which
            // getCurAudioTrackIndex parses back.
            mAPlayerAndroid.SetConfig(403, String.valueOf(index));
        }
    }

    /**
     * 关闭字幕
     *
     */
    @Override
    public void closeSubtitle() {
        if (mAPlayerAndroid != null) {

            XLLog.i("aaaaaa", "close Subtitle");
            // Key 504 takes "0" here and "1" in openSubtitle; isSubtitleOpen reads the same key.
            mAPlayerAndroid.SetConfig(504, String.valueOf(0));
        }
    }

    /**
     * 打开字幕
     *
     */
    @Override
    public void openSubtitle() {
        if (mAPlayerAndroid != null) {

            mAPlayerAndroid.SetConfig(504, String.valueOf(1));

        }
    }

    /**
     * 设置内置字幕
     *
     */
    @Override
    public void setInnerSubtitle(int position) {

        if (mAPlayerAndroid != null) {
            // Key 506 is shared with getInnerSubtitleIndex, which parses the value back into an
            // integer.
            mAPlayerAndroid.SetConfig(506, String.valueOf(position));
        }
    }

    /**
     * 获取当前内置字幕index
     *
     * @return 字幕index
     */
    @Override
    public int getInnerSubtitleIndex() {
        int position = 0;
        if (mAPlayerAndroid != null) {
            String curSubtitleIndex = mAPlayerAndroid.GetConfig(506);
            try {
                // As with the audio track, a non-numeric value gives 0.
                position = Integer.valueOf(curSubtitleIndex);
            } catch (NumberFormatException e) {
                position = 0;
            }
        }
        return position;
    }

    @Override
    public boolean isSubtitleOpen() {

        // Defaults to open; only an exact "0" from key 504 reads as closed, and any other value
        // counts as open.
        boolean isOpen = true;
        if (mAPlayerAndroid != null) {

            if (mAPlayerAndroid.GetConfig(504).equals("0")) {
                isOpen = false;
            }
        }
        return isOpen;
    }

    @Override
    public void setOnBufferingUpdateListener(
            MediaPlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(
            MediaPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mInfoListener = listener;
    }
    
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(
            MediaPlayer.OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(
            MediaPlayer.OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }


}
