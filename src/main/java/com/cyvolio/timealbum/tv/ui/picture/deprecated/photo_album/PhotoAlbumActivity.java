/*
 * Hosts one folder page of the album browser. The launch helpers put a device path, and optionally
 * a display name, into the intent, and onCreate passes them to a PhotoAlbumFragment. When the
 * fragment reports a folder tap, the activity launches itself again with that folder's path, so
 * each folder level gets its own screen.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;

public class PhotoAlbumActivity extends TABaseActivity implements PhotoAlbumFragment.OnFragmentInteractionListener{
    private static final String EXTRA_PATH = "EXTRA_PATH";
    private static final String EXTRA_DIR_NAME = "DIR_NAME";

    /**
     * Shows rootDir with partitionDir as the page title. The name travels in its own extra, and
     * that extra makes onCreate pick the two-argument fragment factory.
     */
    public static void viewPartition(Activity from, String rootDir, String partitionDir){
        Intent intent = new Intent(from,PhotoAlbumActivity.class);
        intent.putExtra(EXTRA_PATH,rootDir);
        intent.putExtra(EXTRA_DIR_NAME, partitionDir);
        from.startActivity(intent);
    }

    public static void openPhotoDir(Activity from, String xzbStylePhotoDir){
        Intent intent = new Intent(from,PhotoAlbumActivity.class);
        intent.putExtra(EXTRA_PATH,xzbStylePhotoDir);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        // Both launchers put at least EXTRA_PATH, so getExtras() is non-null for intents built
        // here. The fragment factories throw if the path is empty.
        String path = getIntent().getExtras().getString(EXTRA_PATH);
        String dirName = getIntent().getExtras().getString(EXTRA_DIR_NAME);
        // Without a name extra, the fragment takes its title from the last segment of the path.
        if(dirName == null){
            //根据文件目录显示。
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PhotoAlbumFragment.newInstance(path))
                    .commit();
        }else {
            //根据分区目录显示
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PhotoAlbumFragment.newInstance(path,dirName))
                    .commit();
        }
    }

    @Override
    public void openPhotoDir(String xzbStylePhotoDir) {
        openPhotoDir(this, xzbStylePhotoDir);
    }
}
