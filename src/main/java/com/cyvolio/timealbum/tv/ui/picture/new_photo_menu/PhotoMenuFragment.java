/*
 * Shows a grid of photo sources on a TV screen: one entry for the device's ordinary photos, then
 * one entry per backup device reported by the device at the current IP. onCreate reads the IP,
 * initViews builds the grid and its listeners, and onViewCreated then asks for backup devices on
 * an io thread, adding MenuItemViewModel entries on the main thread and refreshing the adapter.
 * Each cell asks its model for a cover URL and count, and the model starts a request the first
 * time it is asked. The adapter's shared listener redraws the grid once no model is still loading.
 * The host activity routes keys through dispatchKeyEvent, and mLastSelectView records the one cell
 * currently zoomed in, so focus and zoom stay in step with the activity's title bar.
 */
package com.cyvolio.timealbum.tv.ui.picture.new_photo_menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.entities.XLBackupDevice;
import com.cyvolio.timealbum.tv.net.protocol.GetBackupDevsRequest;
import com.cyvolio.timealbum.tv.net.protocol.GetBackupFilesRequest;
import com.cyvolio.timealbum.tv.net.protocol.ObtainFileRequest;
import com.cyvolio.timealbum.tv.net.response.DevGetBackupDevsResponse;
import com.cyvolio.timealbum.tv.net.response.DevGetBackupFilesResponse;
import com.cyvolio.timealbum.tv.net.response.DevObtainFileListResponse;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.ui.picture.ImageFileModel;
import com.cyvolio.timealbum.tv.ui.picture.backup_dev_content.BackupFilesActivity;
import com.cyvolio.timealbum.tv.ui.picture.disk_photos.DiskImageActivity;
import com.cyvolio.timealbum.tv.utils.AnimationUtil;
import com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager;
import com.cyvolio.timealbum.tv.xl_file.new_impl.wrapper.MediaFileWrapper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * <p>发现-->照片下的界面</p>
 */
public class PhotoMenuFragment extends TABaseFragment {
	private static final String TAG = "PhotoMenuFragment";
	private GridView mGvMenuItems;
	private TextView mTvTitle;
	private RelativeLayout mLayoutEmptyView;

	/**
	 * Created in setupGirdView, and the same list instance is handed to the adapter, so items
	 * added in initData appear after notifyDataSetChanged; it stays null when the IP is empty.
	 */
	private List<MenuItemViewModel> mMenuItems;
	private PhotoMenuAdapter mMenuAdapter;
	private String mIp;
	/**
	 * Set in onAttach by a cast, so a host that is not a MainTabActivity fails there with
	 * ClassCastException.
	 */
	MainTabActivity mActivity;

	public static PhotoMenuFragment newInstance(){
		PhotoMenuFragment fragment = new PhotoMenuFragment();
		return fragment;
	}

	/**
	 * Starts true and is false only between onAttach and onDetach; the async callbacks in initData
	 * return early when it is true, because getString and mActivity must not be used once the
	 * fragment is detached.
	 */
	private boolean isFragmentDestoryed = true ;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainTabActivity)activity;
		isFragmentDestoryed = false ;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isFragmentDestoryed = true ;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so mActivity is already set for the toast below.
		mIp = XZBDeviceManager.getInstance().getCurrentDevice().getIP();
		if (TextUtils.isEmpty(mIp)) {
			mActivity.showToast("设备ip为空，请检查是否连接到下载宝");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo_menu, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With no device ip there is nothing to ask; initViews has shown the empty view.
		if (!TextUtils.isEmpty(mIp)) {
			initData();
		}

	}

	/**
	 * hideEmptyView is called in this class only after a successful backup-device reply, so a true
	 * result means the grid has data to navigate.
	 */
	public boolean isGetPhotoData() {
		return mLayoutEmptyView.getVisibility() == View.GONE;
	}

	/**
	 * Called by the host; while no data is loaded every key is consumed. Back/B moves focus to the
	 * title bar, D-pad left and right are consumed at the grid's outer columns so focus cannot
	 * leave sideways, down first gives the grid focus, and other keys go to the grid.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (isGetPhotoData()) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B
						|| event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (mGvMenuItems != null && mActivity != null && mActivity instanceof MainTabActivity) {
						mActivity.titleBarFocused();
						// 标题获得焦点后，此时列表框要设置选择无
						mGvMenuItems.setSelection(GridView.INVALID_POSITION);
						if (mLastSelectView != null) {
							PhotoMenuAdapter.ViewHolder lastTag = (PhotoMenuAdapter.ViewHolder) mLastSelectView.getTag();
							AnimationUtil.PhotoZoomOut(lastTag.innerLayout);
							mLastSelectView = null;
						}
						return true;
					}
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Three columns are assumed: positions 0, 3 and 6 are the left column, e.g.
					// position 3 gives 3 % 3 == 0 and the key is consumed; INVALID_POSITION gives
					// -1 % 3 == -1 in Java, so the key passes on.
					if (mGvMenuItems.getSelectedItemPosition() % 3 == 0) {
						return true;
					}
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					int position = mGvMenuItems.getSelectedItemPosition();
					// Right column is positions 2, 5, 8; with 5 items, position 4 gives (4-2) % 3
					// == 2, but it is the last item, so the key is still consumed.
					if ((position - 2) % 3 == 0 || position == mGvMenuItems.getAdapter().getCount() -1) {
						return true;
					}
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
					// 列表框没有焦点时，先让列表框获得焦点
					if (!mGvMenuItems.isFocused()) {
						mGvMenuItems.requestFocus();
						return true;
					}
				}
			}

			return mGvMenuItems.dispatchKeyEvent(event);
		}

		return true;
	}

	/**
	 * Remembered so the next selection or a move to the title bar can zoom this cell back out;
	 * every path that hands focus to the title bar nulls it after zooming out.
	 */
	private View mLastSelectView;
	/**
	 * listview当前选择的条目改变的时候，对内部的布局进行缩放动画
	 */
	private void _onSelectedChanged(View newView) {
		XLLog.e(TAG, "onSelectedChanged");
		// A null view leaves the previous cell zoomed and mLastSelectView unchanged.
		if (newView != null) {
			// 缩小原来的选择框
			if (mLastSelectView != null) {
				PhotoMenuAdapter.ViewHolder lastTag = (PhotoMenuAdapter.ViewHolder) mLastSelectView.getTag();
				AnimationUtil.PhotoZoomOut(lastTag.innerLayout);
			}
			// 放大选中的布局
			PhotoMenuAdapter.ViewHolder tag = (PhotoMenuAdapter.ViewHolder) newView.getTag();
			AnimationUtil.PhotoZoomIn(tag.innerLayout);
			mLastSelectView = newView;
		}
	}

	/**
	 * 请求数据
	 */
	private void initData() {
		// The request runs on an io thread and both callbacks run on the main thread. Items are
		// appended without clearing the list, so each call adds another full set of entries.
		GetBackupDevsRequest.getObservable(mIp)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<DevGetBackupDevsResponse>() {

			@Override
			public void call(DevGetBackupDevsResponse devGetBackupDevsResponse) {
				if(isFragmentDestoryed){
					return ;
				}
				// A non-zero rtn shows error code 006 and the empty view; notifyDataSetChanged
				// still runs afterwards on either branch.
				if (devGetBackupDevsResponse.rtn != 0) {
					mActivity.showToast(getString(R.string.str_protocal_fail_msg)+"(错误码006)");
					showEmptyView();
				} else {
					hideEmptyView();
					// The ordinary-photos entry always goes first, at position 0, which the
					// item-selected listener treats specially while the title bar has focus.
					mMenuItems.add(MenuItemViewModel.NonBackupPhotos(getString(R.string.photo_album_partitions_title), getActivity()));
					if (devGetBackupDevsResponse.backupDevices != null
							&& devGetBackupDevsResponse.backupDevices.size() != 0) {
						for (XLBackupDevice dev : devGetBackupDevsResponse.backupDevices) {
							// SD devices get a fixed title; every other device is titled with its
							// show name. Both carry the device id, which later selects the
							// backup-files request for the cover.
							if (dev.isSdDev()) {
								mMenuItems.add(MenuItemViewModel.SDBackupPhotos(getActivity(), dev.getId(), dev.getShowName()));
							} else {
								mMenuItems.add(MenuItemViewModel.MobileBackupPhotos(getActivity(), dev.getId(), dev.getShowName()));
							}
						}
					}
				}

				mMenuAdapter.notifyDataSetChanged();
			}
		}, new Action1<Throwable>() {

			@Override
			public void call(Throwable throwable) {
				if(isFragmentDestoryed){
					return ;
				}
				// On a transport error the empty view and code 008 are shown only when nothing was
				// added yet, so an earlier list stays visible.
				mActivity.hideWaitingDialog();
				if (mMenuItems == null || mMenuItems.size() == 0) {
					mActivity.showToast(getString(R.string.str_protocal_fail_msg)+"(错误码008)");
					showEmptyView();
				}
			}
		});
	}

	/**
	 * 设置gridview选项，主要是设置监听器
	 * 1.当条目被选中时做动画
	 * 2.当条目被点击时跳转
	 */
	private void setupGirdView() {
		mMenuItems = new ArrayList<MenuItemViewModel>();
		// The adapter throws IllegalArgumentException on an empty ip, so initViews builds the grid
		// only when the device ip is non-empty.
		mMenuAdapter = new PhotoMenuAdapter(getActivity(), mMenuItems, mIp);
		mGvMenuItems.setAdapter(mMenuAdapter);
		Log.d("PhotoMenuFragment", "TEST");
		mGvMenuItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Negative positions, such as INVALID_POSITION after a selection is cleared,
				// neither zoom nor log.
				if (position >= 0) {
					// When the grid reselects its first cell while the title bar holds focus, the
					// selection is cleared instead of zooming that cell.
					if (position == 0 && mActivity != null && mActivity.isTitleFocused()) {
						mGvMenuItems.setSelection(GridView.INVALID_POSITION);
					} else {
						_onSelectedChanged(view);
						XLLog.d(TAG, "position:" + position + ", id:" + id);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		mGvMenuItems.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus while the activity still reports the title as focused clears the
				// selection and shrinks the last zoomed cell, so no cell looks selected.
				if (hasFocus && mActivity != null && mActivity.isTitleFocused()) {
					// 标题获得焦点后，此时列表框要设置选择无
					mGvMenuItems.setSelection(GridView.INVALID_POSITION);
					if (mLastSelectView != null) {
						PhotoMenuAdapter.ViewHolder lastTag = (PhotoMenuAdapter.ViewHolder) mLastSelectView.getTag();
						AnimationUtil.PhotoZoomOut(lastTag.innerLayout);
						mLastSelectView = null;
					}
				}
			}
		});

		mGvMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mMenuItems directly, which works because the adapter is backed
				// by this same list.
				mMenuItems.get(position).onClick(view);
			}
		});
		mGvMenuItems.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Up from the first row, positions 0 to 2, hands focus to the title bar and
					// consumes the key; from any lower row, e.g. position 4, it returns false and
					// the grid moves up normally.
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						if (mActivity != null && mActivity instanceof MainTabActivity) {
							if (mGvMenuItems.getSelectedItemPosition() <=2) {
								mActivity.titleBarFocused();
								// 标题获得焦点后，此时列表框要设置选择无
								mGvMenuItems.setSelection(GridView.INVALID_POSITION);
								if (mLastSelectView != null) {
									PhotoMenuAdapter.ViewHolder lastTag = (PhotoMenuAdapter.ViewHolder) mLastSelectView.getTag();
									AnimationUtil.PhotoZoomOut(lastTag.innerLayout);
									mLastSelectView = null;
								}
								return true;
							}
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * ButterKnife绑定View
	 */
	private void initViews(View view) {
		mTvTitle = ButterKnife.findById(view, R.id.tv_titletext);
		mGvMenuItems = ButterKnife.findById(view, R.id.gv_menu);
		// Clears any initial selection so no cell starts zoomed; with an empty IP the grid never
		// gets an adapter.
		mGvMenuItems.setSelection(GridView.INVALID_POSITION);
		mTvTitle.setText(R.string.my_photos_title);
		mLayoutEmptyView = ButterKnife.findById(view, R.id.layout_emptyview);
		if (TextUtils.isEmpty(mIp)) {
			showEmptyView();
		} else {
			setupGirdView();
		}
	}

	private void showEmptyView() {
		mLayoutEmptyView.setVisibility(View.VISIBLE);
	}

	public void hideEmptyView() {
		mLayoutEmptyView.setVisibility(View.GONE);
	}

	/**
	 * One grid entry: title, click action, optional backup device id, and a lazily fetched cover
	 * URL and photo count. loadStatus moves NOT_LOADED to LOADING to LOADED and is never reset, so
	 * each model starts at most one cover request.
	 */
	private static class MenuItemViewModel {

		private static final int NOT_LOADED = 1;
		private static final int LOADING = 2;
		private static final int LOADED = 3;

		/**
		 * volatile because the request callbacks write it on the main thread without taking the
		 * model's lock.
		 */
		private volatile int loadStatus = NOT_LOADED;
	    public interface OnLoadFinish {
	        void onFinish();
	    }
	    /**
	     * True for both NOT_LOADED and LOADED; the adapter's listener uses it to tell when no
	     * model has a request in flight.
	     */
	    public synchronized boolean isNotLoading(){
	        return loadStatus != LOADING;
	    }
	    /**
	     * Only the first call, while no URL is stored and the status is NOT_LOADED, starts a
	     * request and returns the placeholder; later calls return mThumbUrl, which stays null if
	     * the reply failed or listed no files. Every outcome (success, non-zero rtn, error) sets
	     * LOADED and calls the listener, so the adapter's check is always re-run.
	     */
	    synchronized String getThumbUrl(final String ip, final OnLoadFinish listener){
	        /**
	         * 获取url后先暂时显示默认图片
	         * 如果url为空，说明没有获取到
	         * 如果loadStatus正常，开始获取封面数据
	         */
	        String thumbUrl = mThumbUrl;
	        if (mThumbUrl == null && loadStatus == NOT_LOADED) {
	            XLLog.d(TAG, "真正开始获取");
	            loadStatus = LOADING;
	            // An empty devId marks the ordinary-photos entry, which asks for non-backup
	            // images; any other id asks for that device's backup files.
	            if (TextUtils.isEmpty(devId)) {// 非备份照片
	            	Observable<DevObtainFileListResponse> obs = ObtainFileRequest.NonBackupImagesRequest(ip, 0, 1);
	            	obs.subscribeOn(Schedulers.io())
	                .observeOn(AndroidSchedulers.mainThread())
	                .subscribe(new Action1<DevObtainFileListResponse>() {
						@Override
						public void call(DevObtainFileListResponse filesResponse) {
							if (filesResponse.rtn == 0) {
								XLLog.d(TAG, "获取 files 封面数据成功 ");
								// Only this path stores a count, taken from the reply's total; the
								// backup path sets count to 0, so backup entries show no count
								// text.
								count = filesResponse.total;
								if (filesResponse.albumlist != null
										&& filesResponse.albumlist.size() > 0) {
									ImageFileModel imageFile = new ImageFileModel(ip, filesResponse.albumlist.get(0));
									// The cover is the first listed file, turned into a thumbnail
									// path for the device IP.
									mThumbUrl = MediaFileWrapper.toolsGetMinPath(ip, imageFile);
		                        }
								XLLog.d(TAG, "devid:" + devId + ", count:" + count + ", url:" + mThumbUrl);
							} else {
								XLLog.d(TAG, "获取 files 封面数据出错 ");
							}
							loadStatus = LOADED;
							listener.onFinish();
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							loadStatus = LOADED;
							listener.onFinish();
							XLLog.d(TAG, "获取 files 封面数据失败 ");
						}
					});
	            } else {
	            	GetBackupFilesRequest.getBackupFiles(ip, 0, 1, devId)
	                .subscribeOn(Schedulers.io())
	                .observeOn(AndroidSchedulers.mainThread())
	                .subscribe(new Action1<DevGetBackupFilesResponse>() {
	                    @Override
	                    public void call(DevGetBackupFilesResponse devGetBackupFilesResponse) {
	                        if (devGetBackupFilesResponse.getRtn() == 0) {
	                            XLLog.d(TAG, "获取封面数据成功 ");
	                            count = 0;
	                            XLLog.d(TAG, "devGetBakupFilesResponse:" + devGetBackupFilesResponse.getAlbumlist());
	                            if (devGetBackupFilesResponse.getAlbumlist() != null
	                            		&& devGetBackupFilesResponse.getAlbumlist().size() > 0) {
	                            	ImageFileModel imageFile = new ImageFileModel(ip, devGetBackupFilesResponse.getAlbumlist().get(0));
	                                mThumbUrl = MediaFileWrapper.toolsGetMinPath(ip, imageFile);
	                            }
	                            XLLog.d(TAG, "devid:" + devId + ", count:" + count + ", url:" + mThumbUrl);
	                        } else {
	                            XLLog.d(TAG, "获取封面数据出错 ");
	                        }
							loadStatus = LOADED;
							listener.onFinish();
	                    }
	                }, new Action1<Throwable>() {
	                    @Override
	                    public void call(Throwable throwable) {
	                    	XLLog.d(TAG, "获取封面数据失败");
	                    	loadStatus = LOADED;
	                        listener.onFinish();
	                    }
	                });
	            }
	            // Returned only by the call that starts the request, in place of the still-null
	            // URL, until the listener triggers a redraw.
	            thumbUrl = "drawable://2130837673";
	        }
	        return thumbUrl;
	    }

	    /**
	     * Returns the stored count, which is 0 until an ordinary-photos reply supplies the total;
	     * the adapter shows text only for a value above zero.
	     */
	    synchronized int getCount(String ip, OnLoadFinish listener){
	        if (count < 0 && loadStatus == NOT_LOADED) {
	            getThumbUrl(ip, listener);
	            return 0;
	        }
	        return count;
	    }

	    private String devId;
	    private int count = 0;
	    String mThumbUrl;
	    private String title;
	    View.OnClickListener mOnClickListener;

	    String getTitle() {
			return title;
		}

		public MenuItemViewModel(String title, int iconResId, View.OnClickListener listener) {
	        this.title = title;
	        this.mOnClickListener = listener;
	    }

	    // start 点击响应
	    void onClick(View view){
	        if (mOnClickListener!=null)
	            mOnClickListener.onClick(view);
	    }
	    // end点击响应

	    public static MenuItemViewModel NonBackupPhotos(String title, final Activity context) {
	        View.OnClickListener onClickListener = new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	DiskImageActivity.startFrom(context, 183);
	            }
	        };
	        MenuItemViewModel item = new MenuItemViewModel(title,
	                R.drawable.pic_default,
	                onClickListener);
	        return item;
	    }

	    /**
	     * Titled with a fixed string, but the click passes the device's own name to
	     * BackupFilesActivity along with its id.
	     */
	    public static MenuItemViewModel SDBackupPhotos(final Activity context, final String devId,
	            final String devName) {
	        View.OnClickListener onClickListener = new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                BackupFilesActivity.startFrom(context, devId, devName);
	            }
	        };
	        MenuItemViewModel item = new MenuItemViewModel("SD卡备份",
	                R.drawable.pic_default,
	                onClickListener);
	        item.devId = devId;
	        return item;
	    }

	    /**
	     * Titled with the mobile device's name, which is also passed to BackupFilesActivity on
	     * click.
	     */
	    public static MenuItemViewModel MobileBackupPhotos(final Activity context, final String devId,
	            final String mobileName) {
	        View.OnClickListener onClickListener = new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                BackupFilesActivity.startFrom(context, devId, mobileName);
	            }
	        };
	        MenuItemViewModel item = new MenuItemViewModel(mobileName,
	                R.drawable.pic_default,
	                onClickListener);
	        item.devId = devId;
	        return item;
	    }
	}

	/**
	 * Backed by the fragment's mMenuItems list. Cell sizes are computed once, on the first
	 * getView, from the grid's measured size, and every new cell is laid out with them.
	 */
	private class PhotoMenuAdapter extends BaseAdapter {
	    private Context mContext;
	    private final String mIp;
	    private List<MenuItemViewModel> mListViewModels;
	    private static final float PHOTO_HEIGHT_WIDTH_RATIO = 0.75f;
	    private static final float ZOOM_IN_RATIO = 1.1f;//取决于被选择的缩放比例

	    /**
	     * Zero until the first getView; ITEM_WIDTH being 0 is what triggers that one-time sizing.
	     */
	    private int ITEM_HEIGHT;
	    private int ITEM_WIDTH;
	    private int ITEM_INNER_HEIGHT_FOCUSED;
	    private int ITEM_INNER_WIDTH_FOCUSED;
	    private int ITEM_INNER_HEIGHT_NORMAL;
	    private int ITEM_INNER_WIDTH_NORMAL;

	    private int INNER_LAYOUT_PADDING_TOP;
	    private int INNER_LAYOUT_PADDING_LEFT_RIGHT_BOTTOM;

	    public PhotoMenuAdapter(Context context, List<MenuItemViewModel> listViewModels, String ip) {
	        if (TextUtils.isEmpty(ip))
				throw new IllegalArgumentException("ip can not be null");
	        mIp = ip;
	        mContext = context;
	        mListViewModels = listViewModels;
	    }

	    @Override
	    public int getCount() {
	        return mListViewModels.size();
	    }

	    @Override
	    public MenuItemViewModel getItem(int position) {
	        return mListViewModels.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Shared by every model. Each finished request scans all models and returns while any is
	     * still LOADING, so the grid is redrawn once, when the last one ends; e.g. with three
	     * items the first two finishes return early and the third refreshes. The redraw does not
	     * loop, because LOADED models start no new request.
	     */
	    MenuItemViewModel.OnLoadFinish listener = new MenuItemViewModel.OnLoadFinish() {
			@Override
			public void onFinish() {
				for (MenuItemViewModel item : mListViewModels) {
					if (!item.isNotLoading()) {
						return;
					}
				}
				XLLog.e(TAG, "获取封面，都加载完毕了");
				notifyDataSetChanged();
			}
		};
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Worked example: grid height 600 gives ITEM_HEIGHT 300; with padding 20, title 40 and
	        // detail 30, focused height is 210, focused width (int)(210*1.2283951)=257, normal
	        // size 190x233, top padding 26, other padding 15. A grid 1280 wide with 3 columns gets
	        // spacing (1280-771)/2=254.
	        if (ITEM_WIDTH == 0) {
	            // 首次布局时根据gridview尺寸计算条目大小
	            int gridViewHeight = parent.getHeight();
	            ITEM_HEIGHT = gridViewHeight / 2;
	            TextView tv = new TextView(mContext);
	            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams
	                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            tv.setLayoutParams(lp);
	            int textSizePx = mContext.getResources().getDimensionPixelSize(R.dimen.photo_menu_item_text_large);
	            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
	            // Measuring with spec 0 (UNSPECIFIED) gives the natural one-line height of the
	            // text at each size, which is subtracted from the cell height to leave room for
	            // the title and count lines.
	            tv.measure(0,0);
	            int titleHeight = tv.getMeasuredHeight();

	            textSizePx = mContext.getResources().getDimensionPixelSize(R.dimen.photo_menu_item_text_medium);
	            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
	            tv.measure(0,0);
	            int detailHeight = tv.getMeasuredHeight();

	            ITEM_INNER_HEIGHT_FOCUSED = ITEM_HEIGHT
	                    - mContext.getResources().getDimensionPixelSize(R.dimen.photo_menu_item_padding_top) - titleHeight - detailHeight;
	            ITEM_INNER_WIDTH_FOCUSED = (int) (ITEM_INNER_HEIGHT_FOCUSED * 1.2283951f);
	            ITEM_WIDTH = ITEM_INNER_WIDTH_FOCUSED;

	            ITEM_INNER_HEIGHT_NORMAL = (int) (ITEM_INNER_HEIGHT_FOCUSED * 0.9090909f);
	            ITEM_INNER_WIDTH_NORMAL = (int) (ITEM_INNER_WIDTH_FOCUSED * 0.9090909f);

	            INNER_LAYOUT_PADDING_TOP = (int) (ITEM_INNER_HEIGHT_NORMAL * 0.1388889f);
	            INNER_LAYOUT_PADDING_LEFT_RIGHT_BOTTOM = (int)
	                    (ITEM_INNER_HEIGHT_NORMAL * 0.083333336f);

	            int cols = mContext.getResources().getInteger(R.integer.photo_menu_gridview_column_num);
	            int horizontalSpacing = (parent.getWidth()
	                    - ITEM_WIDTH * cols) / (cols - 1);

	            mGvMenuItems.setHorizontalSpacing(horizontalSpacing);
	        }

	        ViewHolder vh;
	        // Sizing and the ViewHolder tag are set only when a cell is inflated; recycled cells
	        // keep both. The fragment's zoom code reads innerLayout from this tag.
	        if (convertView == null) {
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_menu_item, null);
	            vh = new ViewHolder();
	            vh.name = (TextView) convertView.findViewById(R.id.tv_title);
	            vh.pic = (ImageView) convertView.findViewById(R.id.iv_thumb);
	            vh.details = (TextView) convertView.findViewById(R.id.tv_count);
	            vh.innerLayout = convertView.findViewById(R.id.rl_inner_layout);
	            vh.innerLayoutFocused = convertView.findViewById(R.id.rl_inner_focused);
	            setInnerLayout(vh.innerLayout);
	            setInnerFocusedLayout(vh.innerLayoutFocused);
	            setGridItemLayout(convertView);
	            convertView.setTag(vh);
	        } else {
	            vh = (ViewHolder) convertView.getTag();
	        }

	        MenuItemViewModel item = getItem(position);
	        vh.name.setText(item.getTitle());
	        // 加载封面图片
	        ImageLoadManager.getInstance().showImageWithUrl(item.getThumbUrl(mIp, listener), vh.pic);
	        int count = item.getCount(mIp, listener);
	        if (count > 0) {
	            vh.details.setText("(" + count +"张" + ")");
	        } else {
	            // Clearing the text stops a recycled cell from showing another item's count.
	            vh.details.setText(null);
	        }
	        return convertView;
	    }

	    /**
	     * Cells are inflated with a null parent, so they usually have no layout params; the else
	     * branch then supplies AbsListView params, which a GridView child needs, at ITEM_WIDTH
	     * with wrapped height.
	     */
	    private void setGridItemLayout(View view) {
	        ViewGroup.LayoutParams lp = view.getLayoutParams();
	        if (lp != null) {
	            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	            lp.width = ITEM_WIDTH;
	        } else {
	            lp = new AbsListView.LayoutParams(ITEM_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
	        }
	        view.setLayoutParams(lp);
	    }

	    /**
	     * Gives the cell's inner area its normal size and padding; the zoom animations scale this
	     * view.
	     */
	    private void setInnerLayout(View view) {
	        ViewGroup.LayoutParams lp = view.getLayoutParams();
	        if (lp != null) {
	            lp.height = ITEM_INNER_HEIGHT_NORMAL;
	            lp.width = ITEM_INNER_WIDTH_NORMAL;
	        } else {
	            lp = new RelativeLayout.LayoutParams(ITEM_INNER_WIDTH_NORMAL, ITEM_INNER_HEIGHT_NORMAL);
	        }
	        view.setLayoutParams(lp);
	        view.setPadding(INNER_LAYOUT_PADDING_LEFT_RIGHT_BOTTOM,
	                INNER_LAYOUT_PADDING_TOP, INNER_LAYOUT_PADDING_LEFT_RIGHT_BOTTOM,
	                INNER_LAYOUT_PADDING_LEFT_RIGHT_BOTTOM);
	    }

	    /**
	     * Sizes the focused frame to the larger focused dimensions computed in getView.
	     */
	    private void setInnerFocusedLayout(View view) {
	        ViewGroup.LayoutParams lp = view.getLayoutParams();
	        if (lp != null) {
	            lp.height = ITEM_INNER_HEIGHT_FOCUSED;
	            lp.width = ITEM_INNER_WIDTH_FOCUSED;
	        } else {
	            lp = new RelativeLayout.LayoutParams(ITEM_INNER_WIDTH_FOCUSED, ITEM_INNER_HEIGHT_FOCUSED);
	        }
	        view.setLayoutParams(lp);
	    }

	    /**
	     * Cached in each cell's tag so getView and the fragment's zoom code can reach the child
	     * views without looking them up again.
	     */
	    class ViewHolder {
	        TextView name;
	        ImageView pic;
	        TextView details;
	        View innerLayout;
	        View innerLayoutFocused;
	    }
	}
}
