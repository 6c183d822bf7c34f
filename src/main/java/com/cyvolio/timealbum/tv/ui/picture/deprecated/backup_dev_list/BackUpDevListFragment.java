/*
 * Shows the list of backup devices stored on the current device, plus a fixed "my photos" entry
 * that opens MyPhotosActivity. On each onStart the presenter fetches the list and answers through
 * onInitSuccess or onInitFail, which fill the ListView or report the failure. The waiting dialog
 * shown while the views are set up is hidden on every result path. Tapping a device row passes its
 * id and brand to the host activity through OnFragmentInteractionListener.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.backup_dev_list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.net.entities.XLBackupDevice;
import com.cyvolio.timealbum.tv.net.response.DevGetBackupDevsResponse;
import com.cyvolio.timealbum.tv.ui.LTView;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.ui.picture.BackupConsumeActivity;
import com.cyvolio.timealbum.tv.ui.picture.deprecated.MyPhotosActivity;

import java.util.Iterator;
import java.util.List;

public class BackUpDevListFragment extends TABaseFragment implements BackupDevListView, View.OnClickListener {

    OnFragmentInteractionListener mInteractionListener;
    ListView mLvDevs;
    TextView mTvTitle;

    BackupDevListAdapter mBackupDevListAdapter;

    List<XLBackupDevice> mDevs;


    BackupDevListPresenter mPresenter;

    public BackUpDevListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BackupConsumeActivity, or this cast throws ClassCastException. That
        // activity is also the listener used for dialogs, toasts and navigation.
        mInteractionListener = (BackupConsumeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created only if it does not exist yet, so a second onCreate on the same
        // instance keeps the existing one.
        if (mPresenter == null) {
            mPresenter = new BackupDevListPresenterImpl(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_back_up_dev_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is fetched again each time the fragment starts, so returning from another
        // screen refreshes it.
        mPresenter.initData();
    }

    private void initViews(View view) {
        // The count label in the shared title layout is hidden because this screen shows no count.
        view.findViewById(R.id.tv_dirfile_title_count).setVisibility(View.GONE);

        mTvTitle = (TextView) ButterKnife.findById(view, R.id.tv_dirfile_title_name);
        mLvDevs = (ListView) ButterKnife.findById(view, R.id.ls_filelist);

        // The "my photos" entry reuses the file-item layout and is filled in here by hand, not
        // through the adapter.
        View myPhoto = ButterKnife.findById(view, R.id.item_my_photo);
        TextView title = ButterKnife.findById(myPhoto, R.id.tv_fileitem_name);
        ImageView icon = ButterKnife.findById(myPhoto, R.id.img_fileitem_icon);
        title.setText(R.string.photo_album_partitions_title);
        icon.setImageResource(R.drawable.ic_dirfile_folder);

        myPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyPhotosActivity.class));
            }
        });

        // The dialog is shown before any result can arrive. onInitSuccess and onInitFail hide it
        // on every branch.
        mInteractionListener.showWaitingDialog("请等待", true);
        mTvTitle.setText(R.string.title_activity_my_photos);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onDestroy() {

        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onInitSuccess(DevGetBackupDevsResponse response) {
        // A non-zero rtn means the device answered with an error, so the list is left as it was.
        if (response.rtn!=0){
            mInteractionListener.hideWaitingDialog();
            Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
        }else{
            initResultToUI(response.backupDevices);
        }
    }

    @Override
    public void onInitFail(Throwable throwable) {
        mInteractionListener.hideWaitingDialog();
        // After a network error the list is hidden, so no stale rows stay on screen.
        mLvDevs.setVisibility(View.GONE);
        mInteractionListener.showToast("请求失败");
    }

    public void initResultToUI(List<XLBackupDevice> devs) {
        mDevs = devs;
        setupDevList(devs);
        mInteractionListener.hideWaitingDialog();
    }

    /**
     * Returns true if any listed device reports isSdDev. It returns false when no list has arrived
     * yet or the list is empty.
     */
    private boolean _hasSdDev() {
        if (mDevs == null || mDevs.size() == 0) {
            return false;
        } else {
            for (XLBackupDevice dev : mDevs) {
                if (dev.isSdDev()) {
                    return true;
                }
            }
            return false;
        }
    }


    @Override
    public void toast(String message) {
        mInteractionListener.showToast(message);
    }
    private void setupDevList(final List<XLBackupDevice> backupDevices) {
        mBackupDevListAdapter = new BackupDevListAdapter(getActivity(), backupDevices);
        mLvDevs.setAdapter(mBackupDevListAdapter);
        mLvDevs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that was given to the adapter, so each row
                // maps to its own device.
                XLBackupDevice intoDev = backupDevices.get(position);
                mInteractionListener.intoDevice(intoDev.getId(), intoDev.getBrand());
            }
        });

    }

    /**
     * Callbacks from this fragment to the activity that hosts it.
     */
    public interface OnFragmentInteractionListener extends LTView{
        /**
         * The methods the host must provide: back navigation and opening a device by id and brand.
         * Dialog and toast methods come from LTView.
         */
        void onBackPressed();
        void intoDevice(String devId,String dev);
        void intoOnlyDevice(String devId,String dev);

    }

}
