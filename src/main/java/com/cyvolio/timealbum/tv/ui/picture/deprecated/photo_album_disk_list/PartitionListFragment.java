/*
 * Lists the first disk's partitions for the current device and hands a clicked partition's root
 * and name to the host activity. When the view is created, the fragment checks that the device is
 * online, then fetches its USB info on an IO thread and fills the list on the main thread. Every
 * failure path shows a toast and asks the host to go back: device offline, a nonzero return code,
 * no partitions, or a thrown error. The host must implement the listener, which onAttach enforces.
 * onDestroyView cancels the request so its callbacks stop once the views are gone.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album_disk_list;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.protocol.DevGetUsbInfoRequest;
import com.cyvolio.timealbum.tv.net.response.XLUSBInfoResponse;
import com.cyvolio.timealbum.tv.ui.LTView;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A simple fragment listing the partitions of the current device's disk.
 * Activities that contain this fragment must implement the
 * {@link PartitionListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PartitionListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PartitionListFragment extends TABaseFragment {

    /**
     * Looked up in initViews rather than injected, so it refers to a live view only between
     * onCreateView and onDestroyView.
     */
    ListView mLvPartitions;

    private PartitionAdapter mAdapter;

    /**
     * The in-flight USB info request, kept so onDestroyView can cancel it.
     */
    private Subscription mSubscription;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PartitionListFragment.
     */
    public static PartitionListFragment newInstance() {
        PartitionListFragment fragment = new PartitionListFragment();
        return fragment;
    }

    public PartitionListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_mine_query_file, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here because onCreateView has already run initViews, so mLvPartitions is
        // bound before any result can arrive.
        initData();
    }

    private void initData() {
        // An offline device goes straight back without sending any request.
        if (!XZBDeviceManager.getInstance().getCurrentDevice().isOnline()) {
            mListener.showToast("获取分区信息失败，请检查是否已经连接设备");
            mListener.onBackPressed();
        } else {
            // The request runs on the IO scheduler, and its result is delivered on the main thread
            // so the callbacks may touch the list view.
            mSubscription = DevGetUsbInfoRequest.getObservable(XZBDeviceManager.getInstance()
                    .getCurrentDevice().getIP())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<XLUSBInfoResponse>() {
                        @Override
                        public void call(XLUSBInfoResponse xlusbInfoResponse) {
                            // Any nonzero rtn counts as a failed query and is reported the same
                            // way as an offline device.
                            if (xlusbInfoResponse.rtn != 0) {
                                mListener.showToast("获取分区信息失败，请检查是否已经连接设备");
                                mListener.onBackPressed();
                            } else {
                                if (xlusbInfoResponse.hasNoPartition()) {
                                    mListener.showToast("未检测到硬盘");
                                    mListener.onBackPressed();
                                } else {
                                    // Only the partitions of the first entry in disklist are
                                    // listed; any further disks are not shown.
                                    ArrayList<XLUSBInfoResponse.Partition> partitions
                                            = xlusbInfoResponse.disklist.get(0).partitionList;
                                    mAdapter = new PartitionAdapter(getActivity(), partitions);
                                    mLvPartitions.setAdapter(mAdapter);
                                    mLvPartitions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Indexing the adapter by position works because the
                                            // adapter's order is exactly the partition list's
                                            // order.
                                            XLUSBInfoResponse.Partition partition = mAdapter.getItem(position);
                                            mListener.viewPartition(partition.root, partition.partName);
                                        }
                                    });
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors raised by the request land here and send the user back with a
                            // retry hint.
                            mListener.showToast("获取分区信息失败，请重试");
                            mListener.onBackPressed();
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops pending callbacks from reaching the destroyed list. Nulling the
        // field makes a second call a no-op.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onDestroyView();
    }

    private void initViews(View v) {
        ((TextView) v.findViewById(R.id.tv_dirfile_title_name)).setText(R.string.photo_album_partitions_title);
        // Hides the count and empty-state views that this shared file-list layout contains, since
        // neither is used for partitions.
        v.findViewById(R.id.tv_dirfile_title_count).setVisibility(View.GONE);
        v.findViewById(R.id.rl_fileempty_view).setVisibility(View.GONE);
        mLvPartitions = (ListView) ButterKnife.findById(v, R.id.ls_filelist);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Fails at attach time when the host lacks the listener, instead of failing later inside a
        // callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener extends LTView {
        /**
         * Receives the clicked partition's root and partName, as stored in the USB info response.
         */
        void viewPartition(String root, String partName);
        void onBackPressed();
    }

}
