/*
 * Hosts the video play settings screen: sets the activity layout and places a new
 * VideoPlaySettingFragment into its container.
 */
package com.cyvolio.timealbum.tv.ui.more;

import android.os.Bundle;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;

/**
 * 视频播放设置页面
 */
public class VideoPlaySettingActivity extends TABaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplaysetting);
        // replace leaves exactly one settings fragment in the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.videoplaysetting_container,
                        VideoPlaySettingFragment.newInstance())
                .commit();
    }
}
