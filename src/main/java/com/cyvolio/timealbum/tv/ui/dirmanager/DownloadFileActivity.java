/*
 * Shows the list of downloaded files on the current device. onCreate creates the presenter and
 * builds the partition name map, and initView ends by asking the presenter for the list. The
 * answer comes back through mGetDownloadFileListCallbackListener. On success, displayChildren
 * decodes each path, derives its name, sorts the items, and mirrors them into mFileList for the
 * image viewer before refreshing the adapter. The adapter and the click handler both read
 * mDataFileList by position. A click on a folder (type 1) opens it in MineQueryDirFileActivity,
 * and a click on a file is dispatched by its FileTypeUtil type.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.common.UrlConstants;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.protocol.DevGetDownloadFileListRequest;
import com.cyvolio.timealbum.tv.net.response.XLUSBInfoResponse;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;
import com.cyvolio.timealbum.tv.ui.dialog.ChooseOpenVideoDialog;
import com.cyvolio.timealbum.tv.ui.image_viewer.ImageViewerActivity;
import com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album.PhotoAlbumFragment;
import com.cyvolio.timealbum.tv.utils.APPUtil;
import com.cyvolio.timealbum.tv.utils.AppSettings;
import com.cyvolio.timealbum.tv.utils.FileTypeUtil;
import com.cyvolio.timealbum.tv.utils.OperateResourceUtil;
import com.cyvolio.timealbum.tv.utils.UrlUitl;
import com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示已下载的文件
 */
public class DownloadFileActivity extends TABaseActivity implements QueryDirView {

    public static final String EXTRA_PRIVATE = "EXTRA_PRIVATE";
    public static final String EXTRA_BT = "EXTRA_BT";
    public static final String EXTRA_START_PATH = "EXTRA_START_PATH";
    public static final String EXTRA_START_NAME = "EXTRA_START_NAME";
    public static final String EXTRA_LOCATION_NAME = "EXTRA_LOCATION_NAME";

    private static final String TAG = "";

    /**
     * Rebuilt on every successful load in the same order as mDataFileList, so a list position
     * points at the same file in both lists.
     */
    private List<IFileOnDev> mFileList = new ArrayList<IFileOnDev>();

    // 私有目录
    private static final String PRIVATE_PATH = ".private";

    // 共享目录
    private static final String SHARE_PATH = "shared_x9";

    private String mDirName, mDirPath;

    private QueryDirPresenter mPresenter;
    /**
     * Null until the first successful load, then replaced on each one.
     */
    private PhotoAlbumFragment.LocalImageCollectionWrapper mDataForImageViewer;

    private ListView mLsFiles;
    private DirFileAdapter mFileAdapter;
    private View mEmptyFolderView;
    private TextView mTvTitle;

    private TextView mTvFileCount;

    /**
     * Filled by initNameMap with three keys per partition: the root, root + "/.private" and root +
     * "/shared_x9", each mapped to a display name.
     */
    private Map<String, String> mNameMap = new HashMap<String, String>();

    /**
     * Read from EXTRA_LOCATION_NAME in onCreate. It stays null when started through startFrom,
     * which adds no extras.
     */
    private String mLocationName = null;


    /**
     * Guards showLoading so that repeated calls open only one waiting dialog until hideLoading
     * resets it.
     */
    private boolean mIsLoading;

    public static void startFrom(Activity context) {
        Intent i = getIntent(context);
        context.startActivity(i);
    }

    public static Intent getIntent(Activity context) {
        Intent i = new Intent(context, DownloadFileActivity.class);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadfile);
        mPresenter = new QueryDirPresenterImpl(this);
        // initNameMap needs a current device from XZBDeviceManager. initView runs last because it
        // sends the request, and the callback uses the views it sets up.
        mLocationName = getIntent().getStringExtra(EXTRA_LOCATION_NAME);
        initNameMap();
        initView();
    }

    private void initNameMap() {
        // Each partition adds three entries. For root R, the keys are R, R/.private and
        // R/shared_x9, the first mapped to the partition's name and the other two to string
        // resources.
        List<XLUSBInfoResponse.Partition> partitionList = XZBDeviceManager.getInstance().getCurrentDevice().getPartitionList();
        for (XLUSBInfoResponse.Partition partition : partitionList) {
            String partitionPath = partition.root;
            String privatePath = partitionPath + "/" + PRIVATE_PATH;
            String sharePath = partitionPath + "/" + SHARE_PATH;
            mNameMap.put(partitionPath, partition.partName);
            mNameMap.put(privatePath, getString(R.string.str_filemanager_privatefile));
            mNameMap.put(sharePath, getString(R.string.str_filemanager_sharefile));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mEmptyFolderView = findViewById(R.id.rl_downloadfileempty_view);
        mTvTitle = (TextView) findViewById(R.id.tv_titletext);
        mTvTitle.setText("已下载文件");
        mLsFiles = (ListView) findViewById(R.id.ls_downloadfilelist);

        mFileAdapter = new DirFileAdapter();
        mLsFiles.setAdapter(mFileAdapter);

        mTvFileCount = (TextView) findViewById(R.id.tv_titletext_sub);
        initListener();

        sendQueryDirRequest();
    }

    private void initListener() {
        mLsFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleListViewItemClickEvent(parent, view, position, id);
            }
        });
    }

    private void showEmptyView() {
        mLsFiles.setVisibility(View.GONE);
        mEmptyFolderView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mLsFiles.setVisibility(View.VISIBLE);
        mEmptyFolderView.setVisibility(View.GONE);
    }

    /**
     * position indexes the sorted mDataFileList through the adapter. type 1 is the folder case,
     * the same test DownloadFileItem.isDir uses.
     */
    private void handleListViewItemClickEvent(AdapterView<?> parent, View view, int position, long id) {
        DownloadFileItem fileInfo = (DownloadFileItem) mFileAdapter.getItem(position);
        XLLog.d(TAG, "mFileItemClickListener, position:" + position);
        if (fileInfo.type == 1) {
            String path = fileInfo.path;
            String name = fileInfo.name;
            gotoDir(path, name);
        } else {
            consumeFile(fileInfo, position);
        }
    }


    /**
     * 消费特定类型文件 主要是调用对应的播放器进行操作
     */
    private void consumeFile(DownloadFileItem fileInfo, int position) {
        // Type 2 is the video case. The path is encoded with "/" kept, so only the segments are
        // escaped before it is turned into a play URL. A saved default player is stored as
        // "package|activity" and must contain '|'. If that package is installed it is opened
        // directly; otherwise the chooser dialog opens with the decoded path.
        int fileType = FileTypeUtil.getFileType(fileInfo.name);
        if (2 == fileType) {
            String videoPath = Uri.encode(fileInfo.path, "/");
            String videoUrl = UrlUitl.generateVideoPlayUrlWithFilePath(videoPath);
            String defaultPlayerStr = AppSettings.getString(UrlConstants.DEFAULT_PLAYER_KEY, null);
            if (!TextUtils.isEmpty(defaultPlayerStr)) {
                String[] targetAppInfo = defaultPlayerStr.split("\\|");
                String packageName = targetAppInfo[0];
                String activityName = targetAppInfo[1];
                boolean isApkInstalled = APPUtil.isApkInstalled(this, packageName);
                if (isApkInstalled) {
                    OperateResourceUtil.openVideoFileWithDefault(this, videoUrl, packageName, activityName);
                    return;
                }
            }
            ArrayList<String> videoUrlList = new ArrayList<String>();
            videoUrlList.add(fileInfo.path);
            ChooseOpenVideoDialog dialog = new ChooseOpenVideoDialog(this, videoUrlList, null);
            dialog.show();
        } else if (5 == fileType) {
            // mFileList mirrors mDataFileList, so the list position handed to indexInImage refers
            // to the same entry the user clicked.
            int newPos = mDataForImageViewer.indexInImage(position);
            ImageViewerActivity.showImagesForResult(this, mDataForImageViewer.getImageList(), newPos, 0);
        } else if (3 == fileType) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String videoPlayPath = UrlUitl.generateVideoPlayUrlWithFilePath(Uri.encode(fileInfo.path, "/"));
            intent.setDataAndType(Uri.parse(videoPlayPath), "audio/*");
            startActivity(intent);
        } else {
            // Every other type goes to openOrDownloadFile with the play URL, the name and the
            // size.
            OperateResourceUtil.openOrDownloadFile(this, UrlUitl.generateVideoPlayUrlWithFilePath(Uri.encode(fileInfo.path, "/")), fileInfo.name, fileInfo.size);
        }
    }


    /**
     * 跳转到不同目录
     */
    private void gotoDir(String path, String name) {
        MineQueryDirFileActivity.startFrom(this, path, name, null, false, false);
    }


    /**
     * 请求已下载文件列表
     *
     * @return 是否发送成功
     */
    private boolean sendQueryDirRequest() {
        // Always returns true. Success or failure arrives later through the callback, which calls
        // hideLoading.
        showLoading(R.string.str_loading, true);
        mPresenter.getDownloadFileList(XZBDeviceManager.getInstance().getCurrentDevice().getIP(),
                mGetDownloadFileListCallbackListener);
        return true;
    }

    private void displayChildren(List<DownloadFileItem> downloadFileList) {
        hideLoading();
        if (downloadFileList == null || downloadFileList.size() == 0) {
            showEmptyView();
            return;
        }
        hideEmptyView();


        mDataFileList.clear();
        // 从路径中解析文件名
        for (DownloadFileItem item : downloadFileList) {
            // Decodes the path and takes the text after the last '/' as the name. For example,
            // "/a/b%20c.mp4" becomes path "/a/b c.mp4" and name "b c.mp4". An empty path, or one
            // with no '/', keeps whatever name the item already had.
            item.path = Uri.decode(item.path);
            if (!TextUtils.isEmpty(item.path)) {
                int index = item.path.lastIndexOf("/");
                if (index >= 0) {
                    item.name = item.path.substring(index + 1);
                }
            }
        }
        mDataFileList.addAll(downloadFileList);
        // Sorting compares names, so it must come after the names are derived above.
        Collections.sort(mDataFileList, XLDirChildren.Utils.TREE_NODE_COMPARATOR);
        // 添加默认大图浏览所需参数
        mFileList.clear();
        for (int i = 0; i < mDataFileList.size(); i++) {
            DownloadFileItem fileItem = mDataFileList.get(i);
            DirFile file = new DirFile(fileItem.path, fileItem.size, fileItem.type == 1);
            mFileList.add(file);
        }
        mDataForImageViewer = new PhotoAlbumFragment.LocalImageCollectionWrapper(mFileList);

        // 列表刷新
        mFileAdapter.notifyDataSetChanged();

        // Shows the count followed by "项", e.g. "12项".
        mTvFileCount.setText(mDataFileList.size() + "项");

    }

    /**
     * Disables the list so that no item can be clicked until hideLoading enables it again.
     */
    public void showLoading(int resId, boolean isCancelable) {
        if (!mIsLoading) {
            mIsLoading = true;
            showWaitingDialog(getString(resId), isCancelable);
            mLsFiles.setEnabled(false);
        }
    }

    /**
     * Runs unconditionally, so it is harmless to call when no dialog is showing.
     */
    public void hideLoading() {
        hideWaitingDialog();
        mLsFiles.setEnabled(true);
        mIsLoading = false;
    }

    /**
     * Clears the loading state, shows the empty view and shows the message as a toast.
     */
    private void handleError(String errorMsg) {
        hideLoading();
        showEmptyView();
        showToast(errorMsg);
    }


    // 数据
    private ArrayList<DownloadFileItem> mDataFileList = new ArrayList<DownloadFileItem>();
    /**
     * Sends a successful list to displayChildren and an error message to handleError.
     */
    private DevGetDownloadFileListRequest.GetDownloadFileListCallbackListener mGetDownloadFileListCallbackListener = new DevGetDownloadFileListRequest.GetDownloadFileListCallbackListener() {

        @Override
        public void getDownloadFileListSuccess(List<DownloadFileItem> downloadFileList) {
            displayChildren(downloadFileList);
        }

        @Override
        public void getDownloadFileListError(String errorMsg) {
            handleError(errorMsg);
        }
    };

    /**
     * Below 1024 it prints raw bytes, e.g. 500 gives "500 B". Otherwise exp is the floor of log
     * base 1024, and the value is divided by 1024^exp. For 1536, exp is 1, the prefix is 'K' and
     * the result is "1.5 KB". A long never reaches exp 7, so charAt stays inside "KMGTPE".
     */
    private String formatByte(long bytes) {
        int unit = 1024;
        String s = "";
        if (bytes < unit) {
            s += bytes + " B";
        } else {
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = "" + ("KMGTPE").charAt(exp - 1);
            s += String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        return s;
    }

    /**
     * Reads mDataFileList directly, so notifyDataSetChanged must follow any change to that list.
     */
    class DirFileAdapter extends BaseAdapter {

        private LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        public DirFileAdapter() {
        }

        @Override
        public int getCount() {
            return mDataFileList == null ? 0 : mDataFileList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataFileList == null ? null : mDataFileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a ViewHolder only when no recycled view is given. Otherwise it
            // reuses the holder from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_fileitem, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_fileitem_name);
                holder.pic = (ImageView) convertView.findViewById(R.id.img_fileitem_icon);
                holder.details = (TextView) convertView.findViewById(R.id.tv_fileitem_details);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DownloadFileItem node = mDataFileList.get(position);
            holder.name.setText(node.name);
            // For a folder, FolderChildrenItemCountLoader fills the details view with its child
            // count. For a file, the details show the size from formatByte.
            if (node.type == 1) {
                FolderChildrenItemCountLoader countLoader = FolderChildrenItemCountLoader.getInstance(1, FolderChildrenItemCountLoader.Type.LIFO);
                countLoader.loadFolderChildrenItemCount(node.path, holder.details);
            } else {
                String fileSize = formatByte(node.size);
                holder.details.setText(fileSize);
            }
            String url = "";
            // Icons follow the same type codes that DownloadFileItem's isImage (5), isVideo (2),
            // isAPK (7) and isMusic (3) test.
            if (node.type == 1) {
                url = "drawable://" + R.drawable.file_folder2;
            } else {
                int fileType = FileTypeUtil.getFileType(node.name);
                if (5 == fileType) {
                    url = "drawable://" + R.drawable.file_image;
                } else if (2 == fileType) {
                    url = "drawable://" + R.drawable.file_video;
                } else if (7 == fileType) {
                    url = "drawable://" + R.drawable.file_apk;
                } else if (3 == fileType) {
                    url = "drawable://" + R.drawable.file_music;
                } else {
                    url = "drawable://" + R.drawable.file_unknow;
                }
            }
            ImageLoadManager.getInstance().showImageWithUrl(url, holder.pic, ImageLoadManager.fileloadOptions);
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView details;
            ImageView pic;
        }

    }

    /**
     * Wraps one list entry as an IFileOnDev for the image viewer, carrying only path, size and the
     * folder flag. getFileType returns 0.
     */
    class DirFile implements IFileOnDev {
        private long mFileSize;
        private String path;
        boolean isDir;

        public DirFile(String path, long fileSize, boolean isDir) {
            this.path = path;
            this.mFileSize = fileSize;
            this.isDir = isDir;
        }

        @Override
        public long getFileSize() {
            return mFileSize;
        }

        @Override
        public long getFileType() {
            return 0;
        }

        @Override
        public boolean isDir() {
            return isDir;
        }

        @Override
        public String getPathOnDev() {
            return path;
        }
    }

}
