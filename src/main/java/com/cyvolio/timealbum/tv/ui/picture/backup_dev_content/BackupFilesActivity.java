/*
 * Full-screen host for BackUpDevContentFragment. startFrom packs the device id and brand name into
 * the intent, and onCreate reads them back and passes them on.
 */
package com.cyvolio.timealbum.tv.ui.picture.backup_dev_content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;

public class BackupFilesActivity extends TABaseActivity {
    private static final String EXTRA_DEV_ID="EXTRA_DEV_ID";
    private static final String EXTRA_BRAND_NAME ="EXTRA_BRAND_NAME";
    /**
     * Callers should open this screen through this method, so the two extras that onCreate needs
     * are always present.
     */
    public static void startFrom(Activity from,String devid,String brandName){
        Intent i = new Intent(from,BackupFilesActivity.class);
        i.putExtra(EXTRA_DEV_ID,devid);
        i.putExtra(EXTRA_BRAND_NAME,brandName);
        from.startActivity(i);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_files);
        // getExtras is not null-checked, so starting this activity without extras throws here.
        String devid = getIntent().getExtras().getString(EXTRA_DEV_ID);
        String brandName = getIntent().getExtras().getString(EXTRA_BRAND_NAME);

        // replace, rather than add, keeps exactly one content fragment in the container when
        // onCreate runs again.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, BackUpDevContentFragment.newInstance(devid,brandName)).commit();
    }

}
