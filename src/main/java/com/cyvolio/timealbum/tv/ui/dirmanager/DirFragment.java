/*
 * Shows the current device's USB partitions on a TV screen as a grid of folder entries, with a
 * fixed downloaded-files entry placed first. onCreateView inflates the layout, creates the
 * presenter and requests the partition list for the current device's IP. The success callback
 * stores the partitions on the device, converts them to item beans and calls showData, which lays
 * them out in rows of three and builds the adapter once. An empty list or a failure shows the
 * empty view instead. Item clicks open either the downloads screen or a directory browser for the
 * chosen partition, and the host routes key events through dispatchKeyEvent.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.protocol.DevGetUsbInfoRequest;
import com.cyvolio.timealbum.tv.net.response.XLUSBInfoResponse;
import com.cyvolio.timealbum.tv.ui.CustomListViewBaseAdapter;
import com.cyvolio.timealbum.tv.ui.DataBean;
import com.cyvolio.timealbum.tv.ui.ImageRowBean;
import com.cyvolio.timealbum.tv.ui.ItemPos;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.RowBean;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.ui.view.CustomListViewNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirFragment extends TABaseFragment implements QueryDirView {
    private View mView;
    private Activity mActivity;
    private CustomListViewNew mLsPartitionList;
    private MineDirAdapter mAdapter;
    private TextView mTvTitle;
    private QueryDirPresenter mPresenter;
    private RelativeLayout mEmptyView;

    public static DirFragment newInstance() {
        Bundle args = new Bundle();
        DirFragment fragment = new DirFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dir, container, false);
        mView = view;
        initView(view);
        // The presenter must exist before getPartitionList, which calls it straight away.
        mPresenter = new QueryDirPresenterImpl(this);
        getPartitionList();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity is only set here, after onCreateView, so code that checks it does nothing
        // until the activity exists.
        mActivity = getActivity();
    }

    public void partitionListFocused() {
        mLsPartitionList.setFocusable(true);
        mLsPartitionList.requestFocus();
    }

    public boolean isGetPartitionData() {
        // Data counts as loaded once showData has built the adapter that setPartitionListFocused uses.
        return mAdapter != null;
    }

    private void initView(View view) {
        mEmptyView = (RelativeLayout) view.findViewById(R.id.rl_partitionempty_view);
        mLsPartitionList = (CustomListViewNew) view.findViewById(R.id.ls_partitionlist);
        //隐藏空view
        hideEmptyView();
    }

    private void getPartitionList() {
        mPresenter.getPartitionList(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), mGetUsbInfoCallbackListener);
    }

    /**
     * A null or empty list is treated as an error and shows the empty view; the fixed message is
     * not displayed by handleError.
     */
    private void handleGetPartitionListSuccess(List<XLUSBInfoResponse.Partition> partitionList) {
        if (partitionList!=null && partitionList.size()!=0) {
            XZBDeviceManager.getInstance().getCurrentDevice().setPartitionList(partitionList);
            for (XLUSBInfoResponse.Partition partition : partitionList) {
                MineDirItemDataBean item = new MineDirItemDataBean(partition.partName,partition.root);
                mPartitionData.add(item);
            }
            showData();
        } else {
            handleError("未获取到分区列表");
        }
    }

    private DevGetUsbInfoRequest.GetUsbInfoCallbackListener mGetUsbInfoCallbackListener = new DevGetUsbInfoRequest.GetUsbInfoCallbackListener() {
        @Override
        public void getUsbInfoSuccess(XLUSBInfoResponse.DiskInfo diskInfo) {
            handleGetPartitionListSuccess(diskInfo.partitionList);
        }

        @Override
        public void getUsbInfoFail(String errorMsg) {
            handleError(errorMsg);
        }
    };

    /**
     * Does nothing before showData has built the adapter; otherwise it focuses the list and
     * re-applies the adapter's current selection as a new ItemPos with the same row and column.
     */
    public void setPartitionListFocused() {
        if (isGetPartitionData()) {
            mLsPartitionList.requestFocus();
            ItemPos itemPos = new ItemPos();
            itemPos.row = mAdapter.getSelectedItem().row;
            itemPos.column = mAdapter.getSelectedItem().column;
            mAdapter.setSelectedItem(itemPos);
        }
    }

    /**
     * The host activity has to forward its key events here. Back or B returns focus to the
     * MainTabActivity title bar and clears the grid focus; every other key is dispatched to the
     * fragment's root view.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // BUTTON_B and BACK both match only on ACTION_DOWN.
        if((event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B || event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && mActivity != null && mActivity instanceof MainTabActivity) {
            MainTabActivity activity = (MainTabActivity)mActivity;
            activity.titleBarFocused();
            if(mAdapter != null){
                mAdapter.unFocused();
            }
            handled = true;
        } else if(mView != null){
            handled = mView.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * mPartitionData grows by one entry per partition in handleGetPartitionListSuccess, while
     * showData appends the quick-access entry to mQuickAccessData on each call.
     */
    private HashMap<String, String> mReNameMap = new HashMap<>();
    private List<MineDirItemDataBean> mQuickAccessData = new ArrayList<>();
    private List<MineDirItemDataBean> mPartitionData= new ArrayList<>();

    /**
     * Puts the quick-access entries first and then the partitions, and starts a new row before
     * every index divisible by three. With one quick-access entry and four partitions, indexes 0–2
     * fill the first row and 3–4 fill the second, which is added after the loop.
     */
    public void showData() {
        List<RowBean> datas = new ArrayList<RowBean>();
        mQuickAccessData.add(new MineDirItemDataBean("已下载文件", ""));
        List<MineDirItemDataBean> allPartitionList = new ArrayList<>();
        allPartitionList.addAll(mQuickAccessData);
        allPartitionList.addAll(mPartitionData);
        ImageRowBean imageData = new ImageRowBean();
        for(int pos = 0; pos < allPartitionList.size(); pos++){
            MineDirItemDataBean item = allPartitionList.get(pos);
            if(pos > 0 && pos % 3 == 0) {
                datas.add(imageData);
                imageData = new ImageRowBean();
            }
            imageData.addChildItemData(new MineDirItemDataBean(item.name, item.path));
        }
        datas.add(imageData);
        // The adapter is only created once and only when the activity is known; later calls
        // rebuild the row list but never hand it to the list view.
        if (mAdapter == null && mActivity != null) {
            mAdapter = new MineDirAdapter(mActivity, datas, new ItemPos(0, 0, 1, 0, null), mLsPartitionList);
            mAdapter.setOnItemClickListener(mOnDirItemClickListener);
            mLsPartitionList.setAdapter(mAdapter);
            // Half a second after the adapter is attached, the adapter's unFocused is called so
            // the grid does not start out focused.
            mLsPartitionList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mAdapter.unFocused();
                }
            }, 500);
        }
    }

    private CustomListViewBaseAdapter.OnItemClickListener mOnDirItemClickListener = new CustomListViewBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(DataBean data) {
            MineDirItemDataBean dataBean = (MineDirItemDataBean) data;
            // The downloads entry is recognised by its display name, so a partition with exactly
            // that name would also open the downloads screen.
            if (TextUtils.equals(dataBean.name,"已下载文件")) {
                if(mActivity!=null){
                    DownloadFileActivity.startFrom(mActivity);
                }
            }else{
                handleItemClick(dataBean);
            }
        }
    };

    private void handleItemClick(MineDirItemDataBean item) {
        String volumePath = item.path;
        String volumeName = item.name;
        XLLog.e(TAG, "volumePath--volumeName-->" + volumePath + "--"+volumeName);
        if(mActivity != null) {
            // Opens the directory browser at the partition root, with the partition name passed
            // alongside the path.
            MineQueryDirFileActivity.startFrom(mActivity, volumePath, volumeName, null, false, false);
        }
    }

    private void handleError(String errorMsg) {
        showEmptyView();
    }

    /**
     * Swaps the list for the empty view; hideEmptyView in initView does the reverse so the list
     * shows by default.
     */
    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mLsPartitionList.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        mLsPartitionList.setVisibility(View.VISIBLE);
    }

}
