/*
 * Hosts one PhotoMenuFragment: onCreate inflates the activity layout, creates the fragment and
 * puts it into the container view.
 */
package com.cyvolio.timealbum.tv.ui.picture.new_photo_menu;

import android.os.Bundle;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;

public class PhotoMenuActivity extends TABaseActivity {
    private PhotoMenuFragment mPhotoMenuFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_menu);
        mPhotoMenuFragment = PhotoMenuFragment.newInstance();
        // replace removes any fragment already in the container. commit schedules the change
        // rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,mPhotoMenuFragment).commit();
    }
}
