/*
 * Browses the folder tree of the current device as a list: each folder entered is requested over
 * the network through QueryDirPresenter, and the reply is shown in a ListView backed by the inner
 * DirFileAdapter. gotoDir pushes a DirNode for the requested folder, shows a blocking loading
 * dialog and sends the request. The listener then calls handleResult, which fills the top node and
 * calls displayChildren to build both the row list and the list handed to the image viewer. Back
 * pops the node stack and redraws the parent from its cached children without a new request,
 * passing Back to the base class only when one node remains. Taps open folders through gotoDir, or
 * hand files to a video, image, audio or generic opener chosen by file type.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.cyvolio.timealbum.tv.net.protocol.DevGetFileListRequest;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 该类对应 文件管理
 */
public class MineQueryDirFileActivity extends TABaseActivity implements QueryDirView {

    private static final String TAG = MineQueryDirFileActivity.class.getSimpleName();


    /**
     * Intent extra keys written by getIntent and read back in onCreate.
     */
    public static final String EXTRA_START_PATH = "EXTRA_START_PATH";
    public static final String EXTRA_START_NAME = "EXTRA_START_NAME";
    public static final String EXTRA_LOCATION_NAME = "EXTRA_LOCATION_NAME";
    public static final String EXTRA_PRIVATE = "EXTRA_PRIVATE";
    public static final String EXTRA_BT = "EXTRA_BT";
    /**
     * Folder names under each partition root: initNameMap maps them to localized labels, and
     * displayChildren drops children named PRIVATE_PATH.
     */
    private static final String SHARE_PATH = "shared_x9";
    private static final String PRIVATE_PATH = ".private";
    /**
     * 当前目录
     */
    private String mDirName, mDirPath;
    /**
     * 上次访问的目录名字和路径
     */
    private String mStartName, mStartPath;
    /**
     * 已访问目录的结点栈
     */
    private LinkedList<DirNode> mDirInfoStack;
    /**
     * 标识是否正在加载数据的标志
     */
    private boolean mIsLoading;
    //视图相关
    private ListView mLsFiles;
    private DirFileAdapter mFileAdapter;
    private View mEmptyFolderView;
    private TextView mTvTitle, mTvFileCount;

    /**
     * Top of mDirInfoStack after each navigation; its saved position is updated before a child
     * folder is entered, so Back can restore the scroll.
     */
    private DirNode mCurNode;
    private int lastIndex = 0;
    /**
     * Entries built in the same order as mDataFileList, minus the row showing the private-file
     * label, then wrapped into mDataForImageViewer; rebuilt on every displayChildren.
     */
    private List<IFileOnDev> mFileList;
    private QueryDirPresenter mPresenter;
    /**
     * Turns a list position into an index for ImageViewerActivity; recreated for each listing.
     */
    private PhotoAlbumFragment.LocalImageCollectionWrapper mDataForImageViewer;

    /**
     * Rows drawn by DirFileAdapter; cleared in gotoDir so the old listing disappears while the new
     * one loads.
     */
    private ArrayList<XLDirChildren.DirTreeNode> mDataFileList;
    private Map<Integer, Integer> mImageIndexMap;
    private boolean isPrivate;
    private boolean isBT;
    /**
     * Full path to display name, filled once in initNameMap from the device partitions.
     */
    private Map<String, String> mNameMap;
    private Map<String, String> mReNameMap;
    /**
     * Name of an entry to scroll to on the first listing that contains it; cleared after a match.
     */
    private String mLocationName = null;

    /**
     * Collections are created here so they exist before onCreate and before the adapter reads
     * them.
     */
    public MineQueryDirFileActivity() {
        mDirInfoStack = new LinkedList<DirNode>();
        mFileList = new ArrayList<IFileOnDev>();
        isPrivate = false;
        isBT = false;
        mDataFileList = new ArrayList<>();
        mImageIndexMap = new HashMap<>();
        mNameMap = new HashMap<>();
        mReNameMap = new HashMap<>();
    }

    /**
     * Starts the screen with the extras built by getIntent.
     */
    public static void startFrom(Activity context, String path, String name, String fileName, boolean isPrivate, boolean isBT) {
        Intent i = getIntent(context, path, name, fileName, isPrivate, isBT);
        context.startActivity(i);
    }

    /**
     * fileName becomes the entry selected on arrival; a null path is stored as an empty string, so
     * onCreate always reads a non-null start path.
     */
    public static Intent getIntent(Activity context, String path, String name, String fileName, boolean isPrivate, boolean isBT) {
        Intent i = new Intent(context, MineQueryDirFileActivity.class);
        i.putExtra(EXTRA_START_PATH, path == null ? "" : path);
        i.putExtra(EXTRA_START_NAME, name);
        i.putExtra(EXTRA_LOCATION_NAME, fileName);
        i.putExtra(EXTRA_PRIVATE, isPrivate);
        i.putExtra(EXTRA_BT, isBT);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_query_file);
        // The presenter must exist before gotoDir below sends the first request.
        mPresenter = new QueryDirPresenterImpl(this);
        mStartPath = getIntent().getStringExtra(EXTRA_START_PATH);
        mStartName = getIntent().getStringExtra(EXTRA_START_NAME);
        mLocationName = getIntent().getStringExtra(EXTRA_LOCATION_NAME);
        isPrivate = getIntent().getBooleanExtra(EXTRA_PRIVATE, false);
        isBT = getIntent().getBooleanExtra(EXTRA_BT, false);
        // initNameMap and initView run before gotoDir because gotoDir writes to the title and
        // adapter, and displayChildren reads the name map.
        initNameMap();
        initView();
        // 重新进入该页面回到之前的路径
        gotoDir(mStartPath, mStartName);
    }

    /**
     * 初始化名字表
     */
    private void initNameMap() {
        // Needs a current device. Each partition root R yields three entries: R maps to its
        // partition name, R/.private to the private-file label and R/shared_x9 to the share label.
        List<XLUSBInfoResponse.Partition> partitionList = XZBDeviceManager.getInstance().getCurrentDevice().getPartitionList();
        for (XLUSBInfoResponse.Partition partition : partitionList) {
            String partitionPath = partition.root;
            String privatePath = partitionPath + File.separator + PRIVATE_PATH;
            String sharePath = partitionPath + File.separator + SHARE_PATH;
            mNameMap.put(partitionPath, partition.partName);
            mNameMap.put(privatePath, getString(R.string.str_filemanager_privatefile));
            mNameMap.put(sharePath, getString(R.string.str_filemanager_sharefile));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 处理返回键逻辑
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses during a load are consumed and ignored, so the stack is not popped while a
        // reply is pending; below the root, Back goes up one level instead of reaching the base
        // class.
        boolean intercept = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 处理退出逻辑
            if (!mIsLoading) {
                if (isCurDirRoot()) {
                    intercept = super.onKeyDown(keyCode, event);
                } else {
                    gotoUpperDir();
                }
            }
        } else {
            intercept = super.onKeyDown(keyCode, event);
        }
        return intercept;
    }

    private void initView() {
        mEmptyFolderView = findViewById(R.id.rl_fileempty_view);
        mTvTitle = (TextView) findViewById(R.id.tv_titletext);
        mTvTitle.setText(mStartName);
        mLsFiles = (ListView) findViewById(R.id.ls_filelist);
        mFileAdapter = new DirFileAdapter();
        mLsFiles.setAdapter(mFileAdapter);
        mTvFileCount = (TextView) findViewById(R.id.tv_titletext_sub);
        mTvFileCount.setVisibility(View.VISIBLE);
        initListener();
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
     * 处理目录和文件的点击逻辑
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    private void handleListViewItemClickEvent(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the row of mDataFileList at the same position.
        final XLDirChildren.DirTreeNode fileInfo = (XLDirChildren.DirTreeNode) mFileAdapter.getItem(position);
        XLLog.d(TAG, "mFileItemClickListener, position:" + position + " top=" + view.getTop());
        if (fileInfo.getAttribute() == XLDirChildren.FILE_ATTR.DIR) {
            final String path = fileInfo.getPath();
            final String name = fileInfo.getName();
            // Saves the tapped position and the row's top offset on the current node before a new
            // node is pushed, so displayChildren can restore them after Back.
            mCurNode.setCurPos(position, view.getTop());
            gotoDir(path, name);
        } else { // 处理文件，启动前台预览
            consumeFile(fileInfo, position);
        }

    }

    /**
     * 处理选中文件事件
     *
     * @param fileInfo
     */
    private void consumeFile(XLDirChildren.DirTreeNode fileInfo, int position) {
        int fileType = FileTypeUtil.getFileType(fileInfo.getName());
        //点击视频播放
        if (2 == fileType) {
            // Encodes each path segment but keeps the slashes, e.g. /a b/c.mp4 becomes
            // /a%20b/c.mp4, before building the play URL.
            String videoPath = Uri.encode(fileInfo.getPath(), "/");
            String videoUrl = UrlUitl.generateVideoPlayUrlWithFilePath(videoPath);
            //向app层发送Intent来播放视频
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
            ArrayList<String> videoUrlList = new ArrayList<>();
            videoUrlList.add(fileInfo.getPath());
            ChooseOpenVideoDialog dialog = new ChooseOpenVideoDialog(this, videoUrlList, null);
            dialog.show();
        } else if (5 == fileType) {
            // Maps the list position to the matching index inside the image list of the current
            // folder.
            int newPos = mDataForImageViewer.indexInImage(position);
            ImageViewerActivity.showImagesForResult(this, mDataForImageViewer.getImageList(), newPos, 0);
        } else if (3 == fileType) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            String videoPlayPath = UrlUitl.generateVideoPlayUrlWithFilePath(Uri.encode(fileInfo.getPath(), "/"));
            intent.setDataAndType(Uri.parse(videoPlayPath), "audio/*");
            startActivity(intent);
        } else { // 其它文件，下载到缓存后用本地应用打开
            // Other files reuse the same path-to-URL building and also pass their name and size.
            OperateResourceUtil.openOrDownloadFile(this, UrlUitl.generateVideoPlayUrlWithFilePath(Uri.encode(fileInfo.getPath(), "/")), fileInfo.getName(), fileInfo.getSize());
        }
    }

    /**
     * 跳转到指定位置
     *
     * @param path
     * @param name
     */
    private void gotoDir(String path, String name) {
        // 记录当前请求的目录
        mStartPath = path;
        // handleResult reads mStartPath and mStartName back to label the node, so both must be set
        // before the request is sent.
        mStartName = name;
        // 将当前目录设置到上方当前目录栏
        setCurDirName(mStartName);
        // 清空当前文件列表数据
        mDataFileList.clear();
        // Clearing first leaves an empty list on screen while loading.
        mFileAdapter.notifyDataSetChanged();
        // 为当前请求的目录建立结点并压入栈顶
        mCurNode = new DirNode();
        // A fresh node at position 0,0 is created for every folder entered, even one visited
        // before; isCurDirRoot relies on the resulting stack depth.
        mCurNode.setFileName(mStartName);
        mCurNode.setPath(mStartPath);
        mCurNode.setCurPos(0, 0);
        mDirInfoStack.push(mCurNode);
        // 显示正在加载对话框
        showLoading(R.string.str_loading, true);
        // 发送目录请求
        sendQueryDirRequest(path, name);
    }

    /**
     * 发送请求
     *
     * @param path 需要列出子目录的路径
     * @param name 目录名字
     */
    private boolean sendQueryDirRequest(String path, String name) {
        // Uri.encode here encodes the slashes too, unlike the play URLs in consumeFile. The reply
        // arrives later on mGetFileListCallbackListener, and the method always returns true.
        String encodedPath = Uri.encode(path);
        mPresenter.getFileList(
                XZBDeviceManager.getInstance().getCurrentDevice().getIP(),
                encodedPath, mGetFileListCallbackListener);
        mDirName = name;
        return true;
    }

    /**
     * 判断当前目录是否是根目录
     *
     * @return true 表示当前目录是根目录，false表示当前目录不是根目录
     */
    private boolean isCurDirRoot() {
        // One node or fewer means there is no parent to return to; the start folder alone gives
        // size 1.
        return mDirInfoStack.size() <= 1;
    }

    /**
     * 跳转到上一个目录
     */
    private void gotoUpperDir() {
        // 将栈顶元素弹出
        mDirInfoStack.poll();
        // 将上一个目录设置在列表视图里
        mCurNode = mDirInfoStack.peek();
        // Redraws the parent from the children cached on its node, so no request is sent and its
        // saved scroll position is restored.
        displayChildren(mCurNode);
        XLLog.e(TAG, "gotoUpperDir");
    }

    /**
     * 在标题栏浮现当前路径
     *
     * @param dirName 当前目录名
     */
    private void setCurDirName(String dirName) {
        mTvTitle.setText(dirName);
    }

    /**
     * 显示目录结构到列表视图上，并显示文件图标
     *
     * @param dirNode
     */
    private void displayChildren(DirNode dirNode) {
        // The saved position and offset come from setCurPos in handleListViewItemClickEvent, or
        // are 0,0 for a node that was never left for a child.
        final Integer firstVisiblePos = dirNode.getCurPos();
        final Integer firstVisibleIndex = dirNode.getCurIndex();
        String fileName = dirNode.getFileName();
        setCurDirName(fileName);
        // 判断是否为空目录
        if (dirNode.getChildrenList() == null || dirNode.getChildrenList().size() == 0) {
            // The empty view is chosen from the raw children, before any .private entry is
            // filtered out.
            showEmptyView();
        } else {
            hideEmptyView();
        }
        mDataFileList.clear();
        // Children are copied into new tree nodes, dropping any named .private, then sorted with
        // TREE_NODE_COMPARATOR on their raw names.
        for (DirNode.DirTreeNode node : dirNode.getChildrenList()) {
            XLDirChildren.DirTreeNode newNode = new XLDirChildren.DirTreeNode(node.getName(), node.getAttribute(), node.getSize());
            if(!TextUtils.equals(newNode.getName(), PRIVATE_PATH) ){
                mDataFileList.add(newNode);
            }
        }
        Collections.sort(mDataFileList, XLDirChildren.Utils.TREE_NODE_COMPARATOR);
        mFileList.clear();
        for (int i = 0, size = mDataFileList.size(); i < size; ++i) {
            XLDirChildren.DirTreeNode child = mDataFileList.get(i);
            if (TextUtils.isEmpty(child.getPath())) {
                // Missing paths are built from the parent: parent R and child a.jpg give R/a.jpg.
                // This happens before renaming, so the path keeps the raw name.
                child.setPath(dirNode.getPath() + File.separator + child.getName());
            }
            // 设置显示名称
            String showName = mNameMap.get(child.getPath());
            // Children whose full path is in mNameMap, such as a partition root or its share
            // folder, are shown under the mapped label instead.
            if (!TextUtils.isEmpty(showName)) {
                child.setName(showName);
            }
            // 生成图片需要的数据
            DirFile file = new DirFile(child.getPath(), child.getSize(), child.getAttribute() == XLDirChildren.FILE_ATTR.DIR);
            // Skips the row showing the private-file label, so the image list follows
            // mDataFileList order except for that row.
            if(!TextUtils.equals(child.getName(), getString(R.string.str_filemanager_privatefile))){
                mFileList.add(file);
            }
        }
        mDataForImageViewer = new PhotoAlbumFragment.LocalImageCollectionWrapper(mFileList);
        mFileAdapter.notifyDataSetChanged();
        // The count shown is the number of visible rows.
        mTvFileCount.setText(mDataFileList.size() + "项");
        int location = -1;
        // A pending location name takes priority over the saved scroll. It is compared with each
        // row's UTF-8 name, selected after 50 ms, and cleared only when found, so a later listing
        // can still match it.
        if (!TextUtils.isEmpty(mLocationName)) {
            for (int pos = 0; pos < mDataFileList.size(); pos++) {
                if (TextUtils.equals(mLocationName, mDataFileList.get(pos).getUTF8Name())) {
                    location = pos;
                    break;
                }
            }
            if (location >= 0) {
                final int tmpLocation = location;
                mLsFiles.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLsFiles.setSelection(tmpLocation);
                    }
                }, 50);
                mLocationName = null;
            }
        } else {
            // Otherwise the saved scroll is restored after layout, skipping the call when both
            // values are 0.
            mLsFiles.post(new Runnable() {
                @Override
                public void run() {
                    if (firstVisibleIndex != 0 || firstVisiblePos != 0) {
                        mLsFiles.setSelectionFromTop(firstVisibleIndex, firstVisiblePos);
                    }
                }
            });
        }

    }


    /**
     * Groups rows into folders, videos, images and the rest, sorts each group with its comparator
     * and writes them back in that order, logging the elapsed milliseconds.
     */
    private void sortFiles() {
        long startTime = System.currentTimeMillis();
        ArrayList<XLDirChildren.DirTreeNode> dirList = new ArrayList<>();
        ArrayList<XLDirChildren.DirTreeNode> imageList = new ArrayList<>();
        ArrayList<XLDirChildren.DirTreeNode> videoList = new ArrayList<>();
        ArrayList<XLDirChildren.DirTreeNode> otherList = new ArrayList<>();
        for (XLDirChildren.DirTreeNode node : mDataFileList) {
            if (node.getAttribute() == XLDirChildren.FILE_ATTR.DIR) {
                dirList.add(node);
            } else if (FileTypeUtil.getFileType(node.getName()) == 5) {
                imageList.add(node);
            } else if (FileTypeUtil.getFileType(node.getName()) == 2) {
                videoList.add(node);
            } else {
                otherList.add(node);
            }
        }
        Collections.sort(dirList, XLDirChildren.Utils.TREE_NODE_COMPARATOR_FOR_DIR_VIDEO_IAMGE);
        Collections.sort(videoList, XLDirChildren.Utils.TREE_NODE_COMPARATOR_FOR_DIR_VIDEO_IAMGE);
        Collections.sort(imageList, XLDirChildren.Utils.TREE_NODE_COMPARATOR_FOR_DIR_VIDEO_IAMGE);
        Collections.sort(otherList, XLDirChildren.Utils.TREE_NODE_COMPARATOR_FOR_OTHER);
        mDataFileList.clear();
        mDataFileList.addAll(dirList);
        mDataFileList.addAll(videoList);
        mDataFileList.addAll(imageList);
        mDataFileList.addAll(otherList);
        XLLog.i(TAG, "排序所花时间" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Guarded by mIsLoading so a second call opens no second dialog. The list is disabled so taps
     * cannot start another navigation meanwhile.
     */
    public void showLoading(int resId, boolean isCancelable) {
        if (!mIsLoading) {
            mIsLoading = true;
            showWaitingDialog(getString(resId), isCancelable);
            mLsFiles.setEnabled(false);
        }
    }

    /**
     * Resetting mIsLoading also makes handleResult ignore any reply arriving after this point.
     */
    public void hideLoading() {
        hideWaitingDialog();
        mLsFiles.setEnabled(true);
        mIsLoading = false;
    }

    /**
     * The error text is not shown; the load ends and the empty view appears. The node pushed by
     * gotoDir stays on the stack, so Back then returns to the parent.
     */
    private void handleError(String errorMsg) {
        hideLoading();
        showEmptyView();
    }

    public void handleResult(XLDirChildren dirChildren, String dirName, String dirPath) {
        // Replies are handled only while a load is in progress; a negative rtn is treated as
        // failure.
        if (mIsLoading) {
            XLLog.i(TAG, "dirName=" + dirName + " dirPath=" + dirPath);
            if (dirChildren.getRtn() < 0) {
                handleError("获取文件信息失败");
            } else {
                hideLoading();
                // The node takes the requested name, and the requested path unless that path is
                // empty.
                dirChildren.setFileName(mStartName);
                if (!TextUtils.isEmpty(mStartPath)) {
                    dirChildren.setPath(mStartPath);
                }
                // Normally the node pushed by gotoDir is on top and receives the children; the
                // else branch builds and pushes a node when the stack is empty.
                mCurNode = mDirInfoStack.peek();
                if (mCurNode != null) {
                    mCurNode.setFileName(dirChildren.getFileName());
                    mCurNode.setPath(dirChildren.getPath());
                    mCurNode.setCurPos(0, 0);
                    for (XLDirChildren.DirTreeNode node : dirChildren.getChildrenList()) {
                        DirNode.DirTreeNode newNode = new DirNode.DirTreeNode(node.getName(), node.getAttribute(), node.getSize());
                        mCurNode.getChildrenList().add(newNode);
                    }
                    displayChildren(mCurNode);
                } else {
                    mCurNode = new DirNode();
                    mCurNode.setFileName(dirChildren.getFileName());
                    mCurNode.setPath(dirChildren.getPath());
                    mCurNode.setCurPos(0, 0);
                    for (XLDirChildren.DirTreeNode node : dirChildren.getChildrenList()) {
                        DirNode.DirTreeNode newNode = new DirNode.DirTreeNode(node.getName(), node.getAttribute(), node.getSize());
                        mCurNode.getChildrenList().add(newNode);
                    }
                    mDirInfoStack.push(mCurNode);
                    displayChildren(mCurNode);
                }
            }
        }
    }


    /**
     * 传过来的文件大小的单位是byte，将其转化为合适的单位
     *
     * @param bytes 字节
     * @return
     */
    private String formatByte(long bytes) {
        // Picks the largest 1024-based unit not above the value. For example, 1536 gives log ratio
        // 1.06, so exp is 1, the letter is K and the result is 1.5 KB; values under 1024 print as
        // plain bytes, e.g. 512 B.
        int unit = 1024;
        if (bytes < unit) return bytes + " B";
        else {
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            // exp selects the unit letter, from 1 for K up to 6 for E.
            String pre = "KMGTPE".charAt(exp - 1) + "";
            return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
    }


    /**
     * Routes the request result back into this activity: success goes to handleResult with the
     * current name and path fields, failure goes to handleError.
     */
    private DevGetFileListRequest.GetFileListCallbackListener mGetFileListCallbackListener = new DevGetFileListRequest.GetFileListCallbackListener() {

        @Override
        public void getFileListSuccess(XLDirChildren dirChildren) {
            handleResult(dirChildren, mDirName, mDirPath);
        }

        @Override
        public void getFileListError(String errorMsg) {
            handleError(errorMsg);

        }
    };

    /**
     * Minimal IFileOnDev for the image wrapper, carrying path, size and the folder flag;
     * getFileType always returns 0.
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

    /**
     * Draws mDataFileList rows, keeping a ViewHolder in each recycled view's tag.
     */
    class DirFileAdapter extends BaseAdapter {

        public DirFileAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (mDataFileList == null)
                return 0;
            return mDataFileList.size();
        }

        @Override
        public Object getItem(int position) {
            if (mDataFileList == null) {
                return null;
            }
            return mDataFileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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
            XLDirChildren.DirTreeNode node = mDataFileList.get(position);
            holder.name.setText(node.getName());
            if (node.getAttribute() == XLDirChildren.FILE_ATTR.DIR) {
                // Folder rows get their details from FolderChildrenItemCountLoader, keyed by the
                // folder path; file rows show the formatted size.
                FolderChildrenItemCountLoader.getInstance(1, FolderChildrenItemCountLoader.Type.LIFO).loadFolderChildrenItemCount(node.getPath(), holder.details);
            } else {
                holder.details.setText(formatByte(node.getSize()));
            }
            // The icon is picked by the folder flag and by the file type of the UTF-8 name, then
            // loaded through ImageLoadManager as a drawable URL.
            String url;
            if (node.getAttribute() == XLDirChildren.FILE_ATTR.DIR) {
                url = "drawable://2130837578";
            } else {
                int fileType = FileTypeUtil.getFileType(node.getUTF8Name());//按UTF8名称判断文件类型
                if (5 == fileType) {
                    url = "drawable://2130837583";
                } else if (2 == fileType) {
                    url = "drawable://2130837585";
                } else if (7 == fileType) {
                    url = "drawable://2130837577";
                } else if (3 == fileType) {
                    url = "drawable://2130837581";
                } else {
                    url = "drawable://2130837582";
                }
            }

            ImageLoadManager.getInstance().showImageWithUrl(url, holder.pic, ImageLoadManager.fileloadOptions);
            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView pic;
            TextView details;
        }

        /**
         * Set in the adapter constructor and used by getView to inflate rows.
         */
        LayoutInflater mInflater;
    }

}
