/*
 * Hosts a DiskImageFragment in its container and passes on the firmware version that callers
 * supply through startFrom. The version travels as an int intent extra.
 */
package com.cyvolio.timealbum.tv.ui.picture.disk_photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;

public class DiskImageActivity extends TABaseActivity {

    private static final String VER = "ver";

    public static void startFrom(Activity from, int ver) {
        Intent i = new Intent(from, DiskImageActivity.class);
        i.putExtra(VER, ver);
        from.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disk_image);
        // Reads the value put there by startFrom. A missing key yields 0, which the fragment's
        // check (ver > 182) treats as an old version.
        int firmwareVer = getIntent().getExtras().getInt(VER);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, DiskImageFragment.newInstance(firmwareVer))
                .commit();
    }
}
