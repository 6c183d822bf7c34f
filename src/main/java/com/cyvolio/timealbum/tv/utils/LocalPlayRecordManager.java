/*
 * Keeps a short play history in SharedPreferences, with one preferences file per cloud device id
 * and one JSON string per isoOrHdId key. addVideoPlayRecord reads the list through
 * getVideoPlayRecords, moves the new record to the front, trims the list and writes it back as
 * Gson JSON. The single shared instance holds no state itself.
 */
package com.cyvolio.timealbum.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.ui.video.DeviceVideoPlayRecord;
import com.cyvolio.timealbum.tv.ui.video.VideoPlayRecordJSONBean;

import java.util.ArrayList;
import java.util.List;

public class LocalPlayRecordManager {

    private static LocalPlayRecordManager instace = new LocalPlayRecordManager();

    private LocalPlayRecordManager() {
    }

    public static LocalPlayRecordManager getInstance() {
        return instace;
    }

    public void addVideoPlayRecord(Context context, String cloudDeciceId, String isoOrHdId, DeviceVideoPlayRecord.VideoPlayRecord videoPlayRecord) {
        // Empty ids or a null record make this a no-op.
        if (TextUtils.isEmpty(cloudDeciceId) || TextUtils.isEmpty(isoOrHdId) || videoPlayRecord == null)
            return;
        List<DeviceVideoPlayRecord.VideoPlayRecord> deviceVideoPlayRecords = getVideoPlayRecords(context, cloudDeciceId, isoOrHdId);
        // Walking backwards lets remove(i) drop every record with the same fileName without
        // skipping any, so a replayed file moves to the front instead of appearing twice.
        for (int i = deviceVideoPlayRecords.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(deviceVideoPlayRecords.get(i).fileName, videoPlayRecord.fileName)) {
                deviceVideoPlayRecords.remove(i);
            }
        }
        deviceVideoPlayRecords.add(0, videoPlayRecord);
        // Stored lists hold at most six records, so after the insert there are at most seven;
        // dropping index 6 removes the oldest and keeps six.
        if (deviceVideoPlayRecords.size() == 7) {
            deviceVideoPlayRecords.remove(6);
        }
        VideoPlayRecordJSONBean recordBean = new VideoPlayRecordJSONBean();
        recordBean.deviceVideoPlayRecords = deviceVideoPlayRecords;
        String videoPlayRecordData = new Gson().toJson(recordBean);
        XLLog.i("aaaaaa", videoPlayRecordData);
        SharedPreferences sharedPreferences = context.getSharedPreferences("PlayHistory_" + cloudDeciceId, Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString(isoOrHdId, videoPlayRecordData).apply();
    }

    public ArrayList<DeviceVideoPlayRecord.VideoPlayRecord> getVideoPlayRecords(Context context, String cloudDeciceId, String isoOrHdId) {
        ArrayList<DeviceVideoPlayRecord.VideoPlayRecord> deviceVideoPlayRecords = new ArrayList<>();
        if (TextUtils.isEmpty(cloudDeciceId) || TextUtils.isEmpty(isoOrHdId))
            return deviceVideoPlayRecords;
        SharedPreferences sharedPreferences = context.getSharedPreferences("PlayHistory_" + cloudDeciceId, Context.MODE_MULTI_PROCESS);
        String strRecords = sharedPreferences.getString(isoOrHdId, "");
        if (!TextUtils.isEmpty(strRecords)) {
            try {
                VideoPlayRecordJSONBean recordBean = new Gson().fromJson(strRecords, VideoPlayRecordJSONBean.class);
                deviceVideoPlayRecords.addAll(recordBean.deviceVideoPlayRecords);
            } catch (Exception e) {
                // Unparseable data, or JSON whose list is missing so that addAll throws, clears
                // the stored value, so later reads return an empty list.
                sharedPreferences.edit().putString(isoOrHdId, "").apply();
            }
        }
        return deviceVideoPlayRecords;
    }
}
