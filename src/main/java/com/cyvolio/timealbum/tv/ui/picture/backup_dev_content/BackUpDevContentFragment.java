/*
 * Shows a paged grid of one phone's backup files, with a presenter doing the fetching and calling
 * back through BackUpDevContentView. onCreate reads the device id and brand from the arguments and
 * creates the presenter. onViewCreated either asks for the first group behind a waiting dialog or
 * rebinds a list it already holds. setData replaces the list and turns paging on, appendData adds
 * to it, and setLoadComplete turns paging off; scrolling near the end asks for the next group
 * while paging is on. Selecting a cell updates the year and month header, zooms the cell and
 * scrolls ahead. Clicking opens the viewer on the whole list, and the index it returns is
 * reselected.
 */
package com.cyvolio.timealbum.tv.ui.picture.backup_dev_content;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.ui.image_viewer.ImageViewerActivity;
import com.cyvolio.timealbum.tv.ui.picture.ImageFileModel;
import com.cyvolio.timealbum.tv.ui.picture.ImageFilesGridAdapter;
import com.cyvolio.timealbum.tv.utils.AnimationUtil;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;

import java.util.ArrayList;
import java.util.List;

public class BackUpDevContentFragment extends TABaseFragment implements BackUpDevContentView {

    /**
     * Created once in onCreate and told to release in onDestroy, before the fragment's own
     * teardown.
     */
    BackupDevContentPresenter mPresenter;

    GridView mMediaGridView;
    TextView mTvTitle;
    TextView mTvDateYear;
    TextView mTvDateMonth;

    /**
     * The same list object backs the adapter, and it outlives a recreated view while this instance
     * lives, which lets onViewCreated rebind without refetching.
     */
    List<ImageFileModel> mImageFiles = new ArrayList<ImageFileModel>();

    /**
     * Used as the row length in the scroll thresholds; the adapter reads its column count from a
     * resource instead.
     */
    private final static int GridViewColumnsNum = 5;

    private String mPhoneDid, mPhoneBrand;
    BackupFilesActivity mActivity;
    private RelativeLayout mLayoutEmptyView;

    public final static String ARGS_DEV_ID    = "phoneDevicdId";
    public final static String ARGS_DEV_BRAND = "phoneDevicdBrand";

    private final static int VIEW_IMAGE_REQ_CODE = 101;

    /**
     * The values travel in the arguments bundle, which onCreate requires, so fragments must be
     * built here.
     */
    public static BackUpDevContentFragment newInstance(String did, String brand) {
        BackUpDevContentFragment instance = new BackUpDevContentFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_DEV_ID, did);
        args.putString(ARGS_DEV_BRAND, brand);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is non-null only when the fragment was built by newInstance; otherwise
        // these calls throw.
        mPhoneDid = args.getString(ARGS_DEV_ID);
        mPhoneBrand = args.getString(ARGS_DEV_BRAND);
        if (mPresenter == null) {
            mPresenter = new BackupDevContentPresenterImpl(this, mPhoneDid);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BackupFilesActivity, or this cast throws ClassCastException.
        mActivity = (BackupFilesActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // An empty list means nothing has loaded yet; a non-empty one is rebound as it is.
        if (mImageFiles.size() == 0) {

            // Checked first so a second dialog is not shown over one already open.
            if (!mActivity.isWaitingDialoagShowing())
                mActivity.showWaitingDialog(getResources().getString(R.string.str_loading), true);

            mPresenter.fetchFirstGroup();
        } else {
            setData(mImageFiles);
        }
    }

    private void initViews(View view) {

        mMediaGridView = ButterKnife.findById(view, R.id.gv_files);
        mTvTitle = ButterKnife.findById(view, R.id.tv_titletext);
        mTvDateMonth = ButterKnife.findById(view, R.id.tv_date_month);
        mTvDateYear = ButterKnife.findById(view, R.id.tv_date_year);

        mTvTitle.setText(mPhoneBrand);
        mLayoutEmptyView = ButterKnife.findById(view, R.id.layout_emptyview);

        setupGirdView();
    }

    private void _finish() {

        mActivity.onBackPressed();
    }

    View.OnClickListener mLeftBtnGoBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            _finish();
        }
    };

    private void _showCurPhotoDate(ImageFileModel model) {
        mTvDateYear.setText(String.valueOf(model.getYear()));
        mTvDateMonth.setText(String.valueOf(model.getMonth()) + "月");
    }

    ImageFilesGridAdapter mMediaGvAdapter;

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 快速滑动过程中暂停加载图片
            if (scrollState == SCROLL_STATE_FLING) {
                ImageLoader.getInstance().pause();
            } else {
                ImageLoader.getInstance().resume();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mHasMoreOlderData) {
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 3 * GridViewColumnsNum)) {
                    XLLog.d(TAG, "firstVisibleItem + visibleItemCount >= totalItemCount - GridViewColumnsNum, --> mPresenter.fetchNextGroup() ");
                    mPresenter.fetchNextGroup();
                }
            }

        }
    };

    private View mLastSelectView;

    /**
     * A null view is ignored, so the last selected cell stays zoomed. The holder comes from the
     * tag the adapter set.
     */
    private void _onSelectedChanged(View selectView) {
        if (selectView != null) {
            if (mLastSelectView != null) {
                ImageFilesGridAdapter.ViewHolder holder = (ImageFilesGridAdapter.ViewHolder) mLastSelectView.getTag();
                AnimationUtil.PhotoZoomOut(holder.mInnerLayout);
            }
            ImageFilesGridAdapter.ViewHolder holder = (ImageFilesGridAdapter.ViewHolder) selectView.getTag();
            AnimationUtil.PhotoZoomIn(holder.mInnerLayout);
            mLastSelectView = selectView;
        }
    }

    /**
     * Zero means the scroll offset has not been computed; it is computed once from the grid and
     * cell heights.
     */
    private int fromTop = 0;

    private void _preload(int position) {
        // Example: position 12 with the last visible at 14 gives 17 > 14, so it scrolls; a
        // 900-high grid, 257-high cells and spacing 20 give an offset of 900 - 385 - 20 = 495.
        if ((position + GridViewColumnsNum) > mMediaGridView.getLastVisiblePosition()) {
            if (fromTop == 0) {
                int top = mMediaGridView.getHeight() - mMediaGvAdapter.getGridItemHeight() * 3 / 2
                        - getResources().getDimensionPixelOffset(R.dimen.photo_grid_vertical_spacing);
                fromTop = top;

                XLLog.d(TAG, "fromTop:" + fromTop);
            }
            mMediaGridView.smoothScrollToPositionFromTop(position, fromTop, 100);
        }
    }

    private void setupGirdView() {
        Log.d(TAG, "TEST");
        // Requires a current device, since its IP is read here and handed to the adapter.
        mMediaGvAdapter = new ImageFilesGridAdapter(getActivity(), XZBDeviceManager.getInstance().getCurrentDevice().getIP(), mImageFiles);
        mMediaGridView.setAdapter(mMediaGvAdapter);
        mMediaGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 快速滑动过程中暂停加载图片
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: with 100 items the next group is asked for once first + visible reaches
                // 100 - 15 = 85. This check runs on every scroll callback while in range.
                if (mHasMoreOlderData && mImageFiles.size() > 0) {
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 3 * GridViewColumnsNum)) {
                        mPresenter.fetchNextGroup();
                    }
                }
                XLLog.d(TAG, String.format("firstVisibleItem:%d, totalItemCount:%d, mMediaGridView.getSelectedItemPosition():%d," +
                                "mMediaGridView.getLastVisiblePosition():%d ",

                        firstVisibleItem, totalItemCount, mMediaGridView.getSelectedItemPosition(), mMediaGridView.getLastVisiblePosition()));

                // Copied into finals so the posted Runnable sees the values from this callback.
                final int select = mMediaGridView.getSelectedItemPosition();
                final int last = mMediaGridView.getLastVisiblePosition();
                final int most = mMediaGvAdapter.getCount();

                // When the selection is within one row of the last visible item, a smooth scroll
                // toward the next row is posted, with the item count as the bound position.
                if (select + GridViewColumnsNum > last) {
                    mMediaGridView.post(new Runnable() {

                        @Override
                        public void run() {
                            mMediaGridView.smoothScrollToPosition(select + GridViewColumnsNum, most);
                        }
                    });
                }
            }
        });

        mMediaGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Order: the header shows the new item's date, the previous cell zooms out and
                // this one in, then the grid scrolls ahead if needed.
                _showCurPhotoDate(mMediaGvAdapter.getItem(position));

                _onSelectedChanged(view);

                _preload(position);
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

    private void showEmptyView() {
        mLayoutEmptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        mLayoutEmptyView.setVisibility(View.GONE);
    }

    /**
     * Off until a non-empty setData, and off again after setLoadComplete; only the scroll listener
     * reads it.
     */
    private boolean mHasMoreOlderData = false;

    @Override
    public void setLoadComplete() {
        XLLog.d(TAG, "setLoadComplete()");
        mHasMoreOlderData = false;
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setData(List<ImageFileModel> listFiles) {
        // The waiting dialog is dismissed on every path, including the empty one.
        mActivity.hideWaitingDialog();

        // On a null or empty result the grid is hidden, an error toast with code 011 is shown and
        // the empty view appears; the held list and the paging flag stay as they were.
        if (listFiles == null || listFiles.size() == 0) {
            mMediaGridView.setVisibility(View.GONE);
            mActivity.showToast(this.getString(R.string.str_protocal_fail_msg) + "(错误码011)");
            showEmptyView();
            return;
        }

        mMediaGridView.setVisibility(View.VISIBLE);
        hideEmptyView();

        // copy first: listFiles may be mImageFiles itself
        List<ImageFileModel> files = new ArrayList<ImageFileModel>(listFiles);
        mImageFiles.clear();
        mImageFiles.addAll(files);
        // Turned on after every non-empty set, which resumes paging even if setLoadComplete had
        // turned it off.
        mHasMoreOlderData = true;
        XLLog.d(TAG, "setData ()  - > mHasMoreOlderData = true");
        XLLog.e(TAG, String.format("setData ()  获取到 %s个备份文件", listFiles.size()));

        if (mImageFiles == null || mImageFiles.size() == 0) {
            mActivity.showToast(this.getString(R.string.str_protocal_fail_msg) + "(错误码012)");
            showEmptyView();
        }

        mMediaGvAdapter.notifyDataSetChanged();
        // Index 0 exists because empty input returned earlier.
        _showCurPhotoDate(mMediaGvAdapter.getItem(0));
    }

    @Override
    public void appendData(List<ImageFileModel> listFiles) {
        // listFiles must be non-null. Appending changes neither the paging flag nor the empty
        // view.
        XLLog.e(TAG, String.format("appendData, 获取到 %s个备份文件", listFiles.size()));
        mImageFiles.addAll(listFiles);
        mMediaGvAdapter.notifyDataSetChanged();
        mActivity.hideWaitingDialog();
    }

    @Override
    public void onFetchDataFail(boolean isNetCause) {
        mActivity.hideWaitingDialog();
        Toast.makeText(getActivity(), this.getString(R.string.str_protocal_fail_msg), Toast.LENGTH_SHORT).show();
        if (mImageFiles == null || mImageFiles.size() == 0) {
            mActivity.showToast(this.getString(R.string.str_protocal_fail_msg) + "(错误码013)");
            showEmptyView();
        }
    }

    private void startImagePlay(int position) {

        // Copied because a List<ImageFileModel> cannot be passed where a List<IFileOnDev> is
        // expected; Java generics are invariant.
        List<IFileOnDev> list = new ArrayList<IFileOnDev>();
        list.addAll(mImageFiles);
        ImageViewerActivity.showImagesForResult(this, mPhoneBrand, list, position, VIEW_IMAGE_REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK, data is assumed non-null; a missing index defaults to -1 and leaves the
        // selection unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == VIEW_IMAGE_REQ_CODE) {
            int lastIndex = data.getIntExtra(ImageViewerActivity.EXTRA_FINAL_INDEX, -1);
            if (lastIndex >= 0) {
                mMediaGridView.setSelection(lastIndex);
            }
        }
    }
}
