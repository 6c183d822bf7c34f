/*
 * Shows the current device's disk partitions as a grid, with a fixed "downloaded files" entry
 * first. onCreate binds the views, shows a waiting dialog and asks the presenter for USB info for
 * the current device's IP. The callback either turns the returned partitions into rows through
 * handleGetPartitionListSuccess and showData, or goes through handleError to a toast and the empty
 * view. mQuickAccessData and mPartitionData are filled by those steps and merged into one list
 * when the rows are built. A click opens the download screen for the fixed entry, or the file
 * browser for a partition's root path.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.cyvolio.timealbum.tv.ui.RowBean;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;
import com.cyvolio.timealbum.tv.ui.view.CustomListViewNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MineQueryDirActivity extends TABaseActivity implements QueryDirView {
    private RelativeLayout mEmptyView;
    /**
     * 硬盘分区列表
     */
    private CustomListViewNew mLsPartitionList;
    private TextView mTvTitle;
    private List<MineDirItemDataBean> mQuickAccessData = new ArrayList<>();
    private List<MineDirItemDataBean> mPartitionData = new ArrayList<>();
    private QueryDirPresenter mPresenter;
    private HashMap<String, String> mReNameMap = new HashMap<>();
    private MineDirAdapter mAdapter;

    /**
     * Both outcomes end with the waiting dialog hidden: success through
     * handleGetPartitionListSuccess, failure through handleError.
     */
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
    private CustomListViewBaseAdapter.OnItemClickListener mOnDirItemClickListener = new CustomListViewBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(DataBean data) {
            MineDirItemDataBean dataBean = ((MineDirItemDataBean) data);
                // The fixed entry is recognised only by its display name, the same string showData
                // adds, so a partition with that exact name would also open the download screen.
                if (TextUtils.equals(dataBean.name, "已下载文件")) {
                    DownloadFileActivity.startFrom(MineQueryDirActivity.this);
                    return;
                }
                handleItemClick(dataBean);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_query_dir);

        mPresenter = new QueryDirPresenterImpl(this);
        initView();
        // Must run after initView, since the error path changes the visibility of mEmptyView and
        // mLsPartitionList.
        getPartitionList();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_titletext);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("硬盘");
        mEmptyView = (RelativeLayout) findViewById(R.id.rl_partitionempty_view);
        mLsPartitionList = (CustomListViewNew) findViewById(R.id.ls_partitionlist);
        hideEmptyView();
    }

    /**
     * 获取硬盘分区列表
     */
    private void getPartitionList() {
        showWaitingDialog(getString(R.string.str_loading), false);
        // The value from getCurrentDevice() is dereferenced with no check, so a current device
        // must already be set.
        mPresenter.getPartitionList(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), mGetUsbInfoCallbackListener);
    }

    /**
     * 获取硬盘分区列表成功
     */
    private void handleGetPartitionListSuccess(List<XLUSBInfoResponse.Partition> partitionList) {
        hideWaitingDialog();
        // A null or empty list is handled like a request failure, with a toast and the empty view.
        if (partitionList == null || partitionList.size() == 0) {
            // 未获取到分区列表
            handleError("未获取到分区列表");
        } else {
            // The partitions are stored on the current device object before the grid items are
            // built from them.
            XZBDeviceManager.getInstance().getCurrentDevice().setPartitionList(partitionList);
            for (XLUSBInfoResponse.Partition partition : partitionList) {
                // Each grid item takes partName as its label and root as the path later passed to
                // the file browser.
                MineDirItemDataBean item = new MineDirItemDataBean(partition.partName, partition.root);
                mPartitionData.add(item);
            }
            showData();
        }
    }

    /**
     * 展示数据
     */
    public void showData() {
        List<RowBean> datas = new ArrayList<>();
        // The entry has an empty path and is merged ahead of the partitions, so it is always the
        // first cell.
        mQuickAccessData.add(new MineDirItemDataBean("已下载文件",""));
        List<MineDirItemDataBean> allPartitionList = new ArrayList<>();
        allPartitionList.addAll(mQuickAccessData);
        allPartitionList.addAll(mPartitionData);
        ImageRowBean imageData = new ImageRowBean();
        for (int pos = 0; pos < allPartitionList.size(); pos++) {
            MineDirItemDataBean item = allPartitionList.get(pos);
            // Cells are grouped three per row. For example, one fixed entry plus four partitions
            // gives five items: a row closes when pos reaches 3, and items 3 and 4 form the last
            // row.
            if (pos > 0 && pos % 3 == 0) {
                datas.add(imageData);
                imageData = new ImageRowBean();
            }
            imageData.addChildItemData(new MineDirItemDataBean(item.name, item.path));
        }
        // The last, possibly partial, row is added after the loop; the fixed entry means it is
        // never empty.
        datas.add(imageData);
        // The adapter is created and attached only on the first call; later calls build rows but
        // do not attach them.
        if (mAdapter == null) {
            mAdapter = new MineDirAdapter(this, datas, new ItemPos(0, 0, 1, 0, null), mLsPartitionList);
            mAdapter.setOnItemClickListener(mOnDirItemClickListener);
            mLsPartitionList.setAdapter(mAdapter);
        }
    }

    private void handleItemClick(MineDirItemDataBean item) {
        String volumePath = item.path;
        String volumeName = item.name;
        XLLog.e(TAG, "volumePath--volumeName-->" + volumePath + "--" + volumeName);
        // Opens the file browser rooted at the partition's path, with its name; the remaining
        // arguments are passed as null and false.
        MineQueryDirFileActivity.startFrom(this,volumePath,volumeName,null,false,false);
    }

    /**
     * 处理错误
     */
    private void handleError(String errorMsg) {
        showToast(errorMsg);
        // On the empty-list path the dialog has already been hidden, so this second hide is
        // repeated.
        hideWaitingDialog();
        showEmptyView();
    }

    /**
     * 显示空视图
     */
    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mLsPartitionList.setVisibility(View.GONE);
    }

    /**
     * 隐藏空视图
     */
    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        mLsPartitionList.setVisibility(View.VISIBLE);
    }
}
