/*
 * Shows images from the current device's disk in a grid, loads older pages as the user scrolls,
 * and opens a full-screen viewer on click. A presenter created in onCreate does the fetching. It
 * reports back through setData for the first page, appendData for later pages, setLoadComplete
 * when nothing older remains, and onFetchDataFail on error. mImageFiles is the one list shared
 * with the grid adapter, so each change to it is followed by notifyDataSetChanged. When selection
 * moves, the selected cell is zoomed, its year and month are shown, and it is scrolled clear of
 * the bottom edge.
 */
package com.cyvolio.timealbum.tv.ui.picture.disk_photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.ui.image_viewer.ImageViewerActivity;
import com.cyvolio.timealbum.tv.ui.picture.ImageFileModel;
import com.cyvolio.timealbum.tv.ui.picture.ImageFilesGridAdapter;
import com.cyvolio.timealbum.tv.utils.AnimationUtil;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;

import java.util.ArrayList;
import java.util.List;

public class DiskImageFragment extends TABaseFragment implements IDiskImageView {
    /**
     * Arguments key for the firmware version given to newInstance.
     */
    private static final String VER = "FIRMWRWE_VER";
    /**
     * Request code matched in onActivityResult when the image viewer returns.
     */
    private static final int VIEW_IMAGE_REQ_CODE = 101;
    TABaseActivity mActivity;
    @InjectView(R.id.gv_files)
    GridView mMediaGridView;
    @InjectView(R.id.tv_titletext)
    TextView mTvTitle;
    @InjectView(R.id.tv_date_month)
    TextView mTvDateMonth;
    @InjectView(R.id.tv_date_year)
    TextView mTvDateYear;
    @InjectView(R.id.layout_emptyview)
    RelativeLayout mLayoutEmptyView;
    ImageFilesGridAdapter mMediaGvAdapter;
    String mTitle;
    private boolean mIsNewImageVersion;
    /**
     * Cell currently zoomed in, kept so it can be zoomed out when selection moves.
     */
    private View mLastSelectView;
    private int mFirmwareVerCode;
    /**
     * Gates loadNext in onScroll; setLoadComplete clears it and setData sets it again.
     */
    private boolean mHasMoreOlderData = true;

    /**
     * Row width used by both the paging threshold in onScroll and the near-bottom check in
     * _preload.
     */
    private int GridViewColumnsNum = 5;

    List<ImageFileModel> mImageFiles = new ArrayList<ImageFileModel>();

    /**
     * Scroll offset for _preload, computed once on first use; 0 means it has not been computed
     * yet.
     */
    private int fromTop = 0;

    public static DiskImageFragment newInstance(int ver) {
        DiskImageFragment fragment = new DiskImageFragment();
        Bundle args = new Bundle();
        args.putInt(VER, ver);
        fragment.setArguments(args);
        return fragment;
    }

    public DiskImageFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (TABaseActivity) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int ver = getArguments().getInt(VER);
            // The version picks the presenter's image mode: 183 gives true, 182 gives false.
            // Without arguments the flag stays false.
            mIsNewImageVersion = ver > 182;
        }
        // The presenter is bound to the current device's IP as it is at creation.
        mPresenter = new DiskImagePresenterImpl(mIsNewImageVersion, this,
                XZBDeviceManager.getInstance()
                        .getCurrentDevice().getIP());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_grid, container, false);
        return view;
    }

    private IDiskImagePresenter mPresenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before initViews, which uses the injected title and grid views.
        ButterKnife.inject(this, view);
        initViews();

        // The waiting dialog is hidden again by setData, appendData or onFetchDataFail.
        mActivity.showWaitingDialog(mActivity.getString(R.string.str_loading), true);
        mPresenter.loadFirst();
    }

    private void showEmptyView() {
        mLayoutEmptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        mLayoutEmptyView.setVisibility(View.GONE);
    }

    private void initViews() {
        mTitle = getString(R.string.str_photo_title);
        mTvTitle.setText(mTitle);
        setupGirdView();
    }

    private void _showCurPhotoDate(ImageFileModel model) {
        mTvDateYear.setText(String.valueOf(model.getYear()));
        mTvDateMonth.setText(model.getMonth() + "月");
    }

    /**
     * A null view leaves the current zoom as it is. Otherwise the previous cell zooms out before
     * the new one zooms in and is remembered.
     */
    private void _onSelectedChanged(View newView) {
        if (newView != null) {
            if (mLastSelectView != null) {
                ImageFilesGridAdapter.ViewHolder tag = (ImageFilesGridAdapter.ViewHolder) mLastSelectView.getTag();
                AnimationUtil.PhotoZoomOut(tag.mInnerLayout);
            }
            ImageFilesGridAdapter.ViewHolder tag = (ImageFilesGridAdapter.ViewHolder) newView.getTag();
            AnimationUtil.PhotoZoomIn(tag.mInnerLayout);
            mLastSelectView = newView;
        }
    }

    private void setupGirdView() {
        Log.d(TAG, "TEST");

        mMediaGvAdapter = new ImageFilesGridAdapter(getActivity(),
                XZBDeviceManager.getInstance().getCurrentDevice().getIP(),
                mImageFiles);
        mMediaGridView.setAdapter(mMediaGvAdapter);
        mMediaGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses only during a fling and resumes on every other state, which
                // keeps flings smooth.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Requests the next page once the visible end comes within three rows of the end.
                // With 5 columns and 60 items, that happens when firstVisibleItem +
                // visibleItemCount >= 45. It fires on every scroll callback past that point while
                // mHasMoreOlderData holds.
                if (mHasMoreOlderData
                        && mImageFiles.size() > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - GridViewColumnsNum * 3) {
                    mPresenter.loadNext();
                }
            }
        });
        mMediaGridView
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        _showCurPhotoDate(mMediaGvAdapter.getItem(position));
                        _onSelectedChanged(view);
                        _preload(position);

                        XLLog.d(TAG, "position:" + position + ", id:" + id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        mMediaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startImagePlay(position);
            }
        });
    }

    private void _preload(int position) {
        // Scrolls only when the selection is within one row of the last visible cell. With last
        // visible 19, position 15 scrolls (20 > 19) but position 14 does not (19 > 19 is false).
        if (GridViewColumnsNum + position > mMediaGridView.getLastVisiblePosition()) {
            // preload
            if (fromTop == 0) {
                // The offset leaves the selected cell about one and a half rows above the grid's
                // bottom. For height 900, item height 200 and spacing 20: 900 - 300 - 20 = 580.
                // The item height is multiplied by 3 before the integer division by 2.
                fromTop = mMediaGridView.getHeight()
                        - mMediaGvAdapter.getGridItemHeight() * 3 / 2
                        - getResources().getDimensionPixelOffset(R.dimen.photo_grid_vertical_spacing);
                XLLog.d(TAG, "fromTop:" + fromTop);
            }
            mMediaGridView.smoothScrollToPositionFromTop(position, fromTop, 100);
        }
    }

    private void startImagePlay(int position) {
        // Copies into a new list typed for the viewer, so later appends to mImageFiles do not
        // change what the viewer was given.
        List<IFileOnDev> list = new ArrayList<IFileOnDev>();
        list.addAll(mImageFiles);
        ImageViewerActivity.showImagesForResult(this, mTitle, list, position, VIEW_IMAGE_REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case VIEW_IMAGE_REQ_CODE:
                    // The viewer reports the index it ended on, defaulting to -1 when absent. The
                    // grid then selects that index so the user returns to the same image.
                    int currentIndex = data.getIntExtra(ImageViewerActivity.EXTRA_FINAL_INDEX, -1);
                    if (currentIndex >= 0) {
                        mMediaGridView.setSelection(currentIndex);
                    }
                    break;
            }
        }
    }

    @Override
    public void setLoadComplete() {
        XLLog.d(TAG, "setLoadComplete()");
        mHasMoreOlderData = false;
    }

    @Override
    public void toast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setData(List<ImageFileModel> listFiles) {
        mActivity.hideWaitingDialog();
        // An empty or null first page shows the empty view and leaves mImageFiles and
        // mHasMoreOlderData unchanged.
        if (listFiles == null || listFiles.size() == 0) {
            mMediaGridView.setVisibility(View.GONE);
            showEmptyView();
        } else {
            mMediaGridView.setVisibility(View.VISIBLE);
            hideEmptyView();
            // Replaces rather than appends, so a repeated first-page result does not duplicate
            // items.
            mImageFiles.clear();
            mImageFiles.addAll(listFiles);
            mHasMoreOlderData = true;
            XLLog.d(TAG, "setData ()  - > mHasMoreOlderData = true");
            XLLog.e(TAG, String.format("setData ()  获取到 %s个文件", listFiles.size()));
            if (mImageFiles == null || mImageFiles.size() == 0) {
                mActivity.showToast(getString(R.string.str_protocal_fail_msg) + "(错误码009)");
                showEmptyView();
            }

            mMediaGvAdapter.notifyDataSetChanged();
            // After a fresh load, the date header shows the first item's year and month.
            _showCurPhotoDate(mMediaGvAdapter.getItem(0));
        }
    }

    @Override
    public void appendData(List<ImageFileModel> listFiles) {
        hideEmptyView();
        XLLog.e(TAG, String.format("appendData, 获取到 %s个文件", listFiles.size()));
        // Pages are appended at the end, so older items follow those already shown.
        mImageFiles.addAll(listFiles);
        mMediaGvAdapter.notifyDataSetChanged();
        mActivity.hideWaitingDialog();
    }

    @Override
    public void onFetchDataFail(boolean isNetCause) {
        mActivity.hideWaitingDialog();
        // The empty view and coded toast appear only when nothing has been loaded; a failure while
        // paging keeps the current grid. The plain failure toast is shown in every case.
        if (mImageFiles == null || mImageFiles.size() == 0) {
            mActivity.showToast(getString(R.string.str_protocal_fail_msg) + "(错误码010)");
            showEmptyView();
        }
        Toast.makeText(getActivity(),
                getString(R.string.str_protocal_fail_msg), Toast.LENGTH_SHORT)
                .show();
    }
}
