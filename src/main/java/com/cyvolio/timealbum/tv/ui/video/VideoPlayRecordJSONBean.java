/*
 * Wraps a list of device video play records in one public field.
 */
package com.cyvolio.timealbum.tv.ui.video;

import java.util.List;

public class VideoPlayRecordJSONBean {
	public List<DeviceVideoPlayRecord.VideoPlayRecord> deviceVideoPlayRecords;
}
