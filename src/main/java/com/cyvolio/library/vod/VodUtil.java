package com.cyvolio.library.vod;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.library.vod.protocol.EpisodeInfo;
import com.cyvolio.library.vod.protocol.VodProtocolManager.VodSourceType;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Entry point of the built-in player and its per-video history. The history (last position,
 * audio track and subtitle of each URL) is kept in one SharedPreferences file, one JSON record per
 * URL; only the most recently used HISTORY_MAX_COUNT URLs are kept.
 */
public class VodUtil {
    private static final String TAG = VodUtil.class.getSimpleName();

    private static final String PREFS_NAME = "vod_player_history";
    // the last URL goes where the app's series list reads it (SeriesVideoListActivity.onResume)
    private static final String LAST_PLAY_PREFS_NAME = "XLMediaPlayer_PlayHistory";
    private static final String KEY_LAST_PLAY_URL = "XLMediaPlayer_LastVideoUrl";
    private static final String KEY_RECORD_PREFIX = "record_";

    private static final String RECORD_POSITION = "position";
    private static final String RECORD_AUDIO_TRACK = "audio_track";
    private static final String RECORD_SUBTITLE = "subtitle";
    private static final String RECORD_TIME = "time";

    private static final int HISTORY_MAX_COUNT = 200;
    private static final int DEFAULT_AUDIO_TRACK = 0;
    /** With no record the first inner subtitle is shown; -1 means the user closed subtitles. */
    private static final int DEFAULT_SUBTITLE_INDEX = 0;

    private static VodUtil sInstance = null;

    /** The params of the last start, for a VodPlayerActivity started without them. */
    private VodPlayerParams mVodPlayerParams = null;

    private VodUtil() {
    }

    public static synchronized VodUtil getInstance() {
        if (sInstance == null) {
            sInstance = new VodUtil();
        }
        return sInstance;
    }

    /** Plays one network URL in VodPlayerActivity. */
    public void startVodPlayFromNetwork(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            XLLog.e(TAG, "startVodPlayFromNetwork : empty url");
            return;
        }
        startVodPlayer(context, VodPlayerParamFactory.getParamPlayFromNetwork(url));
    }

    /** Plays the URLs one after another, starting with the first; each can step to its neighbours. */
    public void startVodPlayFromNetwork(Context context, ArrayList<String> urls) {
        if (context == null || urls == null) {
            XLLog.e(TAG, "startVodPlayFromNetwork : no urls");
            return;
        }
        ArrayList<String> playUrls = new ArrayList<String>();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                playUrls.add(url);
            }
        }
        if (playUrls.isEmpty()) {
            XLLog.e(TAG, "startVodPlayFromNetwork : no urls");
            return;
        }
        startVodPlayer(context, VodPlayerParamFactory.getParamMultiPlayFromNetwork(playUrls));
    }

    private void startVodPlayer(Context context, VodPlayerParams params) {
        mVodPlayerParams = params;
        Intent intent = new Intent(context, VodPlayerActivity.class);
        intent.putExtra(VodPlayerActivity.INTENT_KEY_VOD_PLAYER_PARAMS, params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        XLLog.d(TAG, "startVodPlayer : episodes " + params.getEpisodeCount());
        context.startActivity(intent);
    }

    public VodPlayerParams getVodPlayerParams() {
        return mVodPlayerParams;
    }

    public static boolean isLocalSourceType(VodSourceType sourceType) {
        return sourceType == VodSourceType.local_appinner || sourceType == VodSourceType.local_system;
    }

    /****************************** 播放记录 ******************************/

    public void setLastPlayVideoUrl(Context context, String url) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(LAST_PLAY_PREFS_NAME, Context.MODE_MULTI_PROCESS).edit();
        if (url == null) {
            editor.remove(KEY_LAST_PLAY_URL);
        } else {
            editor.putString(KEY_LAST_PLAY_URL, url);
        }
        editor.apply();
    }

    /** Last position of the episode in ms, 0 when none was saved. */
    public int loadPlayHistory(Context context, EpisodeInfo episode) {
        if (episode == null || TextUtils.isEmpty(episode.mUrl)) {
            return 0;
        }
        JSONObject record = readRecord(context, episode.mUrl);
        return record.optInt(RECORD_POSITION, 0);
    }

    /** Saves episode.mCurPlayPos; a position of 0 (watched to the end, or not started) is dropped. */
    public void savePlayHistory(Context context, EpisodeInfo episode, VodSourceType sourceType) {
        if (episode == null || TextUtils.isEmpty(episode.mUrl)) {
            return;
        }
        XLLog.d(TAG, "savePlayHistory : " + sourceType + " pos " + episode.mCurPlayPos);
        JSONObject record = readRecord(context, episode.mUrl);
        if (episode.mCurPlayPos > 0) {
            putInt(record, RECORD_POSITION, episode.mCurPlayPos);
        } else {
            record.remove(RECORD_POSITION);
        }
        writeRecord(context, episode.mUrl, record);
    }

    public int getHistoryAudioTrack(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return DEFAULT_AUDIO_TRACK;
        }
        return readRecord(context, url).optInt(RECORD_AUDIO_TRACK, DEFAULT_AUDIO_TRACK);
    }

    public void setHistoryAudioTrack(Context context, String url, int position) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JSONObject record = readRecord(context, url);
        putInt(record, RECORD_AUDIO_TRACK, position);
        writeRecord(context, url, record);
    }

    public int getHistorySubtitleIndex(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return DEFAULT_SUBTITLE_INDEX;
        }
        return readRecord(context, url).optInt(RECORD_SUBTITLE, DEFAULT_SUBTITLE_INDEX);
    }

    public void setHistorySubtitleIndex(Context context, String url, int index) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JSONObject record = readRecord(context, url);
        putInt(record, RECORD_SUBTITLE, index);
        writeRecord(context, url, record);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject readRecord(Context context, String url) {
        String json = getPrefs(context).getString(KEY_RECORD_PREFIX + url, null);
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                XLLog.e(TAG, "readRecord : bad record for " + url);
            }
        }
        return new JSONObject();
    }

    private static void putInt(JSONObject record, String name, int value) {
        try {
            record.put(name, value);
        } catch (JSONException e) {
            XLLog.e(TAG, "putInt : " + e.getMessage());
        }
    }

    /**
     * Stores the record with the current time; a record left with nothing but its time is removed.
     * When more than HISTORY_MAX_COUNT URLs are stored, the least recently written ones go.
     */
    private static void writeRecord(Context context, String url, JSONObject record) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        record.remove(RECORD_TIME);
        if (record.length() == 0) {
            editor.remove(KEY_RECORD_PREFIX + url);
            editor.apply();
            return;
        }
        try {
            record.put(RECORD_TIME, System.currentTimeMillis());
        } catch (JSONException e) {
            XLLog.e(TAG, "writeRecord : " + e.getMessage());
        }
        editor.putString(KEY_RECORD_PREFIX + url, record.toString());

        // getAll's map must not be changed, so entries are counted and dropped on a copy.
        Map<String, Object> all = new HashMap<String, Object>(prefs.getAll());
        int count = all.containsKey(KEY_RECORD_PREFIX + url) ? 0 : 1;
        for (String key : all.keySet()) {
            if (key.startsWith(KEY_RECORD_PREFIX)) {
                count++;
            }
        }
        while (count > HISTORY_MAX_COUNT) {
            String oldestKey = null;
            long oldestTime = Long.MAX_VALUE;
            for (Map.Entry<String, Object> entry : all.entrySet()) {
                String key = entry.getKey();
                if (!key.startsWith(KEY_RECORD_PREFIX) || key.equals(KEY_RECORD_PREFIX + url)) {
                    continue;
                }
                long time = 0;
                try {
                    time = new JSONObject(String.valueOf(entry.getValue())).optLong(RECORD_TIME, 0);
                } catch (JSONException e) {
                    time = 0;
                }
                if (time < oldestTime) {
                    oldestTime = time;
                    oldestKey = key;
                }
            }
            if (oldestKey == null) {
                break;
            }
            all.remove(oldestKey);
            editor.remove(oldestKey);
            count--;
        }
        editor.apply();
    }

    /****************************** 系统信息 ******************************/

    /** Wall-clock time for the top bar, e.g. "20:05". */
    public static String getTimeString() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Totals of the "cpu" line of /proc/stat in jiffies: "CPU" is the sum of all columns, "IDLE"
     * the idle column. Both are 0 when the file cannot be read.
     */
    public static Map<String, Long> getCpuUseInfo() {
        Map<String, Long> info = new HashMap<String, Long>();
        long total = 0;
        long idle = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            String line = reader.readLine();
            if (line != null && line.startsWith("cpu ")) {
                String[] items = line.substring(4).trim().split("\\s+");
                for (int i = 0; i < items.length; i++) {
                    long value = Long.parseLong(items[i]);
                    total += value;
                    if (i == 3) {
                        idle = value;
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            XLLog.w(TAG, "getCpuUseInfo : " + e.getMessage());
            total = 0;
            idle = 0;
        } finally {
            closeQuietly(reader);
        }
        info.put("CPU", total);
        info.put("IDLE", idle);
        return info;
    }

    /** CPU time of this process (user + system, with waited-for children) in jiffies, 0 if unknown. */
    public static long getProcessCupTime() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + Process.myPid() + "/stat"));
            String line = reader.readLine();
            if (line == null) {
                return 0;
            }
            // The process name in brackets may hold spaces, so fields are counted after it; the
            // first one there is field 3 (state), utime is field 14.
            String[] items = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
            return Long.parseLong(items[11]) + Long.parseLong(items[12])
                    + Long.parseLong(items[13]) + Long.parseLong(items[14]);
        } catch (IOException | RuntimeException e) {
            XLLog.w(TAG, "getProcessCupTime : " + e.getMessage());
            return 0;
        } finally {
            closeQuietly(reader);
        }
    }

    /** Free and total system memory and this process's PSS, as a display text. */
    public static String getMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        long appPssKb = 0;
        Debug.MemoryInfo[] processInfos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
        if (processInfos != null && processInfos.length > 0 && processInfos[0] != null) {
            appPssKb = processInfos[0].getTotalPss();
        }
        return String.format(Locale.getDefault(), "系统可用内存：%dMB / %dMB\n当前应用内存：%dMB",
                memoryInfo.availMem / (1024 * 1024), memoryInfo.totalMem / (1024 * 1024), appPssKb / 1024);
    }

    private static void closeQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                XLLog.w(TAG, "close : " + e.getMessage());
            }
        }
    }
}
