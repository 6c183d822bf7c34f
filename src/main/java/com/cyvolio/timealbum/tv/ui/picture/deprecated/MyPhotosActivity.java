/*
 * Hosts PartitionListFragment in R.id.container and acts as its listener. When a partition is
 * picked, its root path and name are passed to PhotoAlbumActivity, which opens that partition for
 * browsing.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated;

import android.os.Bundle;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;
import com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album.PhotoAlbumActivity;
import com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album_disk_list.PartitionListFragment;

/**
 * 我的照片：列出硬盘分区，点击分区按目录浏览照片
 */
public class MyPhotosActivity extends TABaseActivity implements PartitionListFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);
        // After recreation the fragment manager restores the list fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PartitionListFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void viewPartition(String root, String partName) {
        // This activity is passed along as the context from which the next screen starts.
        PhotoAlbumActivity.viewPartition(this, root, partName);
    }
}
