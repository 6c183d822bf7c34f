/*
 * Hosts a device list and, once a device is picked, that device's backup content in the same
 * container, routing back presses to the content fragment first. On a fresh start it adds the list
 * fragment. On recreation it looks up the content fragment by tag and makes it the back-press
 * handler. Picking a device either stacks the content over the list with a back-stack entry or
 * replaces the list outright.
 */
package com.cyvolio.timealbum.tv.ui.picture;

import android.os.Bundle;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.BackPressListener;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;
import com.cyvolio.timealbum.tv.ui.picture.backup_dev_content.BackUpDevContentFragment;
import com.cyvolio.timealbum.tv.ui.picture.deprecated.backup_dev_list.BackUpDevListFragment;

public class BackupConsumeActivity extends TABaseActivity implements BackUpDevListFragment.OnFragmentInteractionListener {
    private static String FRAG_CONTENT = "devContentFragment";

    BackUpDevListFragment mFragDevList;
    BackUpDevContentFragment mFragDevContent;

    /**
     * Null means every back press goes straight to the activity's default handling.
     */
    BackPressListener mBackPressListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_up);
        if (savedInstanceState == null) {
            // 设备列表
            mFragDevList = new BackUpDevListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragDevList).commit();
            mBackPressListener = null;
        } else {
            // The tag must match the one used in intoDevice; if no content fragment was added,
            // this yields null and back presses fall through to the default.
            mFragDevContent = (BackUpDevContentFragment) getSupportFragmentManager().findFragmentByTag("DevContentTag");
            mBackPressListener = mFragDevContent;
        }
    }

    @Override
    public void onBackPressed() {
        // A listener returning true has consumed the press, so the activity does not pop or
        // finish.
        if (mBackPressListener == null || !mBackPressListener.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void intoDevice(String phoneDid, String phoneBrand) {
        mFragDevContent = BackUpDevContentFragment.newInstance(phoneDid, phoneBrand);
        mBackPressListener = mFragDevContent;
        // Adding rather than replacing keeps the list fragment underneath, and the back-stack
        // entry lets a default back press reveal it again.
        getSupportFragmentManager().beginTransaction().add(R.id.container, mFragDevContent, "DevContentTag")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void intoOnlyDevice(String phoneDid, String phoneBrand) {
        mFragDevContent = BackUpDevContentFragment.newInstance(phoneDid, phoneBrand);
        // Replaces without a back-stack entry or tag, tolerates commit after state save, and
        // leaves mBackPressListener as it was, so back presses are not routed to this content
        // fragment unless a listener was set earlier.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragDevContent).commitAllowingStateLoss();
    }
}
