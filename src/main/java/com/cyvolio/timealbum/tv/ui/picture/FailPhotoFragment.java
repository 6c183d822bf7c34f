/*
 * A fragment with no state or arguments that only inflates the fail-photo layout.
 */
package com.cyvolio.timealbum.tv.ui.picture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;

/**
 * 获取不到固件版本号时的照片页：提示无法显示照片
 */
public class FailPhotoFragment extends TABaseFragment {

    public static FailPhotoFragment newInstance() {
        FailPhotoFragment fragment = new FailPhotoFragment();
        return fragment;
    }

    /**
     * Must stay public and take no arguments, because the system recreates fragments through this
     * constructor after process death or a configuration change.
     */
    public FailPhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to container
        // itself.
        return inflater.inflate(R.layout.fragment_fail_photo, container, false);
    }
}
