/*
 * Shows a TV dialog that lists installed video-capable apps two at a time and launches the one the
 * user picks on the given video paths. The constructor copies the paths, initData builds one
 * DisplayResolveInfo per app, and initUI wires the two item slots, the arrows and the
 * default-player checkbox before initPlayer fills the first page. D-pad left on slot one and right
 * on slot two call refreshPlayer, which moves the shared first/last visible indices by a page of
 * two and rebinds the slots. A click reaches handlePlayerItemClickListener, which opens the video,
 * may save the choice as default, notifies the listener and dismisses.
 */
package com.cyvolio.timealbum.tv.ui.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.library.dialog.BaseDialog;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.common.UrlConstants;
import com.cyvolio.timealbum.tv.ui.view.PlayerItemView;
import com.cyvolio.timealbum.tv.utils.APPUtil;
import com.cyvolio.timealbum.tv.utils.FileTypeUtil;
import com.cyvolio.timealbum.tv.utils.OperateResourceUtil;
import com.cyvolio.timealbum.tv.utils.UrlUitl;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs at least one path; only the first path is used for the file type, the external launch and
 * the listener call.
 */
public class ChooseOpenVideoDialog extends BaseDialog {

	/**
	 * The dialog's own copy of the caller's paths, so later changes to the caller's list do not
	 * reach it.
	 */
	private ArrayList<String> mVideoUrlList = new ArrayList<String>();
	/**
	 * One entry per app from APPUtil.getAllVideoApp, in the same order; the first/last visible
	 * indices point into this list.
	 */
	private List<DisplayResolveInfo> mDisplayList = new ArrayList<DisplayResolveInfo>();
	private List<ResolveInfo> mResolveInfoList;
	private TextView mTitle;
	private ImageView mImgLeftArrow;
	private ImageView mImgRightArrow;

	private PlayerItemView mPlayerItemOne;
	private PlayerItemView mPlayerItemTwo;
	private ImageView mImgDefaultPlayer;
	private RelativeLayout mSetDefaultPlayerLayout;
	/**
	 * Flipped by the checkbox row click; when true, the picked player is saved as default.
	 */
	private boolean isSelectedDefaultPlayer;

	/**
	 * Data indices shown in slot one and slot two; with five players the pages are 0–1, 2–3 and 4
	 * alone.
	 */
	private int mPlayerLastVisibleItemIndex = 0;
	private int mPlayerFirstVisibleItemIndex = 0;
	private int mPlayerCount = 0;

	private PackageManager mPm;

	private Context mContext;
	private LayoutInflater mInflater;
	private int mIconSize;
	private List<PlayerItemView> mPlayerItemViewList = new ArrayList<PlayerItemView>();
	private int mFileType;
	private OnRealVideoItemPlayListener mListener;

	public ChooseOpenVideoDialog(Context context, ArrayList<String> videoUrlList, OnRealVideoItemPlayListener listener) {
		super(context, R.style.dc_bt_dialog);
		// Rejects null or empty input before any state is set, because several methods read index
		// 0.
		if (videoUrlList == null || videoUrlList.size() == 0) {
			throw new IllegalArgumentException("传入视频地址列表不能为空");
		}
		mContext = context;
		mListener = listener;
		mVideoUrlList.addAll(videoUrlList);
		mFileType = FileTypeUtil.getFileType(UrlUitl.generateVideoPlayUrlWithFilePath(mVideoUrlList.get(0)));
		mPm = context.getPackageManager();
		mInflater = LayoutInflater.from(context);
		// initData must run before initUI, since initPlayer inside initUI reads mDisplayList.
		initData();
		initUI();
	}

	private void handlePlayerItemClickListener(DisplayResolveInfo displayResolveInfo) {
		ResolveInfo ri = displayResolveInfo.ri;

		// The library's own player receives the whole path list; any other app gets a single play
		// URL from the first path plus an explicit package and activity.
		if (TextUtils.equals(ri.activityInfo.packageName, "com.cyvolio.library")) {
			OperateResourceUtil.openVideoFileWithDefault(getContext(), mVideoUrlList);
		} else {
			// Percent-encodes the path but keeps '/' so segments stay separate, e.g. "a b/c.mp4"
			// becomes "a%20b/c.mp4".
			String videoPath = Uri.encode(mVideoUrlList.get(0), "/");
			String videoUrl = UrlUitl.generateVideoPlayUrlWithFilePath(videoPath);
			OperateResourceUtil.openVideoFileWithDefault(getContext(), videoUrl, ri.activityInfo.packageName, ri.activityInfo.name);
		}
		if (isSelectedDefaultPlayer) {
			// Stored as "package|activity", e.g. "pkg|pkg.PlayActivity".
			OperateResourceUtil.saveDefaultOpenApp(UrlConstants.DEFAULT_PLAYER_KEY, ri.activityInfo.packageName + "|" + ri.activityInfo.name);
		}
		if (null != mListener) {
			// Gets the raw first path, not the encoded URL.
			mListener.onRealVideoItemPlay(mVideoUrlList.get(0));
		}
		dismiss();
	}

	private void initData() {
		mResolveInfoList = APPUtil.getAllVideoApp(getContext());
		for (ResolveInfo ri : mResolveInfoList) {
			// The library's own player gets a fixed label and the app logo; other entries keep a
			// null icon so bindView loads it on first display.
			if (ri.activityInfo != null && TextUtils.equals(ri.activityInfo.packageName, "com.cyvolio.library")) {
				DisplayResolveInfo xlPlayerDisplayInfo = new DisplayResolveInfo(ri, "下载宝播放器", null, null);
				xlPlayerDisplayInfo.displayIcon = mContext.getResources().getDrawable(R.drawable.about_logo);
				mDisplayList.add(xlPlayerDisplayInfo);
			} else {
				mDisplayList.add(new DisplayResolveInfo(ri, ri.loadLabel(mPm), null, null));
			}
		}

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		mIconSize = am.getLauncherLargeIconSize();
		XLLog.d("ChooseVideoPlayerDialog", "mIconSize :" + mIconSize);
	}

	private void initUI() {

		View dlgView = LayoutInflater.from(mContext).inflate(R.layout.choose_video_player_dialog_new, null);
		setContentView(dlgView);

		mTitle = (TextView) findViewById(R.id.video_dlg_title);
		mTitle.setText("请选择播放器");

		mImgLeftArrow = (ImageView) findViewById(R.id.img_player_leftarrow);
		mImgRightArrow = (ImageView) findViewById(R.id.img_player_rightarrow);

		mPlayerItemOne = (PlayerItemView) findViewById(R.id.player_item_one);
		mPlayerItemTwo = (PlayerItemView) findViewById(R.id.player_item_two);

		mPlayerItemOne.setFocusable(true);
		mPlayerItemTwo.setFocusable(true);

		// Slot one moves right to slot two and down to the checkbox row.
		mPlayerItemOne.setNextFocusRightId(R.id.player_item_two);
		mPlayerItemOne.setNextFocusDownId(R.id.layout_checkbox);

		mPlayerItemViewList.add(mPlayerItemOne);
		mPlayerItemViewList.add(mPlayerItemTwo);

		mPlayerItemOne.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				// Left on slot one is always consumed, even on the first page where refreshPlayer
				// does nothing, so focus never leaves the row to the left.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
					refreshPlayer(PlayerScrollDirection.LEFT);
					isConsumed = true;
				}
				return isConsumed;
			}
		});

		mPlayerItemTwo.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				// Right on slot two is consumed whether or not a later page exists, keeping focus
				// in the dialog; the page turns only when items remain past the last visible one.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (mPlayerLastVisibleItemIndex < mPlayerCount - 1) {
						refreshPlayer(PlayerScrollDirection.RIGHT);
					}
					isConsumed = true;
				}
				return isConsumed;
			}
		});

		// Runs after the slot key listeners are set; fills the first page and focuses slot one.
		initPlayer();

		mImgDefaultPlayer = (ImageView) findViewById(R.id.img_setDefaultPlayer);
		mSetDefaultPlayerLayout = (RelativeLayout) findViewById(R.id.layout_checkbox);
		mSetDefaultPlayerLayout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Blocks left, right and down on the checkbox row, so only up moves focus out
					// of it.
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						isConsumed = true;
					}
				}
				return isConsumed;
			}
		});
		mSetDefaultPlayerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelectedDefaultPlayer) {
					mImgDefaultPlayer.setImageResource(R.drawable.ic_uncheck);
				} else {
					mImgDefaultPlayer.setImageResource(R.drawable.ic_checked);
				}
				isSelectedDefaultPlayer = !isSelectedDefaultPlayer;
			}
		});
	}

	private void initPlayer() {
		mPlayerCount = mDisplayList.size();
		mPlayerFirstVisibleItemIndex = 0;
		if (mPlayerFirstVisibleItemIndex == 0) {
			mImgLeftArrow.setVisibility(View.INVISIBLE);
		}
		// Both slots start hidden and unfocusable, so with one player slot two stays hidden and
		// focus cannot reach it.
		for (PlayerItemView itemView : mPlayerItemViewList) {
			itemView.setVisibility(View.INVISIBLE);
			itemView.setFocusable(false);
		}
		// Fills at most two slots: for 5 players i runs 0..1, for 1 player only 0.
		for (int i = 0; i < (mPlayerCount > 2 ? 2 : mPlayerCount); i++) {

			final DisplayResolveInfo displayResolveInfo = mDisplayList.get(i);
			final PlayerItemView playerItemView = mPlayerItemViewList.get(i);
			playerItemView.setVisibility(View.VISIBLE);
			playerItemView.setFocusable(true);
			// Each listener captures its own entry, so a click matches what the slot shows until
			// the next rebind.
			playerItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handlePlayerItemClickListener(displayResolveInfo);
				}
			});
			bindView(playerItemView, displayResolveInfo);
			playerItemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						playerItemView.showPlayerImageIconBg();
					} else {
						playerItemView.hidePlayerImageIconBg();
					}
				}
			});
			if (i == 0) {
				playerItemView.requestFocus();
			}
		}
		// Last index is 1 when two slots are filled, else 0; with one player the right arrow is
		// hidden at once.
		if (mPlayerCount >= 2) {
			mPlayerLastVisibleItemIndex = 1;
		} else {
			mPlayerLastVisibleItemIndex = 0;
		}
		if (mPlayerLastVisibleItemIndex >= mPlayerCount - 1) {
			mImgRightArrow.setVisibility(View.INVISIBLE);
		}
	}

	enum PlayerScrollDirection {
		LEFT, RIGHT
	}

	/**
	 * Pages by two: LEFT shows first-2..first-1, RIGHT shows last+1 up to last+2 clamped to the
	 * final index, then both arrows are recomputed.
	 */
	private void refreshPlayer(PlayerScrollDirection direction) {
		if (direction == PlayerScrollDirection.LEFT) { // 左滚
			if (mPlayerFirstVisibleItemIndex != 0) {
				for (PlayerItemView itemView : mPlayerItemViewList) {
					itemView.setVisibility(View.INVISIBLE);
					itemView.setFocusable(false);
				}
				// The previous page is a full pair, so last becomes first-1; e.g. first 4 shows
				// items 2 and 3, last 3.
				mPlayerLastVisibleItemIndex = mPlayerFirstVisibleItemIndex - 1;
				int tempFirstIndex = mPlayerFirstVisibleItemIndex;
				// j is the data index placed in slot one, so i - j picks slot 0 then slot 1.
				int j = mPlayerFirstVisibleItemIndex - 2;
				for (int i = mPlayerFirstVisibleItemIndex - 2; i <= mPlayerFirstVisibleItemIndex - 1; i++) {
					// Decremented once per pass, ending at first-2 after two passes.
					tempFirstIndex--;
					final DisplayResolveInfo displayResolveInfo = mDisplayList.get(i);
					final PlayerItemView playerItemView = mPlayerItemViewList.get(i - j);
					playerItemView.setVisibility(View.VISIBLE);
					playerItemView.setFocusable(true);
					playerItemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handlePlayerItemClickListener(displayResolveInfo);
						}
					});
					bindView(playerItemView, displayResolveInfo);
					playerItemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								playerItemView.showPlayerImageIconBg();
							} else {
								playerItemView.hidePlayerImageIconBg();
							}
						}
					});
					if (i == mPlayerFirstVisibleItemIndex - 2) {
						if (playerItemView.getVisibility() == View.VISIBLE) {
							playerItemView.requestFocus();
						}
					}
				}
				mPlayerFirstVisibleItemIndex = tempFirstIndex;
				// Focus goes to slot one, the leftmost item of the new page.
				if (mPlayerItemOne.getVisibility() == View.VISIBLE) {
					mPlayerItemOne.requestFocus();
				}
				// Arrows show whether items lie before first or after last.
				if (mPlayerFirstVisibleItemIndex <= 0) {
					mImgLeftArrow.setVisibility(View.INVISIBLE);
				} else {
					mImgLeftArrow.setVisibility(View.VISIBLE);
				}
				if (mPlayerLastVisibleItemIndex < mPlayerCount - 1) {
					mImgRightArrow.setVisibility(View.VISIBLE);
				} else {
					mImgRightArrow.setVisibility(View.INVISIBLE);
				}
			}

		} else if (direction == PlayerScrollDirection.RIGHT) {
			// Nothing happens when the last item is already visible.
			if (mPlayerLastVisibleItemIndex != mPlayerCount - 1) {
				for (PlayerItemView itemView : mPlayerItemViewList) {
					itemView.setVisibility(View.INVISIBLE);
				}
				// Here last < count-1, so both branches yield last+1; e.g. count 5, last 3: 5 > 4,
				// first becomes 4.
				if (mPlayerLastVisibleItemIndex + 2 > mPlayerCount - 1) {
					mPlayerFirstVisibleItemIndex = mPlayerCount - 1;
				} else {
					mPlayerFirstVisibleItemIndex = mPlayerLastVisibleItemIndex + 1;
				}
				int tempLastIndex = mPlayerLastVisibleItemIndex;
				int j = mPlayerLastVisibleItemIndex + 1;
				// Upper bound is last+2 clamped to count-1: with count 5 and last 3 only i = 4
				// runs, filling slot one and leaving slot two hidden.
				for (int i = mPlayerLastVisibleItemIndex + 1; i <= (mPlayerLastVisibleItemIndex + 2 > mPlayerCount - 1 ? mPlayerCount - 1
						: mPlayerLastVisibleItemIndex + 2); i++) {
					tempLastIndex++;
					final DisplayResolveInfo displayResolveInfo = mDisplayList.get(i);
					final PlayerItemView playerItemView = mPlayerItemViewList.get(i - j);
					playerItemView.setVisibility(View.VISIBLE);
					playerItemView.setFocusable(true);
					playerItemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handlePlayerItemClickListener(displayResolveInfo);
						}
					});
					bindView(playerItemView, displayResolveInfo);
					playerItemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								playerItemView.showPlayerImageIconBg();
							} else {
								playerItemView.hidePlayerImageIconBg();
							}
						}
					});
				}
				// Raised once per filled slot, e.g. 3 becomes 4.
				mPlayerLastVisibleItemIndex = tempLastIndex;
				if (mPlayerItemOne.getVisibility() == View.VISIBLE) {
					mPlayerItemOne.requestFocus();
				}
				if (mPlayerFirstVisibleItemIndex <= 0) {
					mImgLeftArrow.setVisibility(View.INVISIBLE);
				} else {
					mImgLeftArrow.setVisibility(View.VISIBLE);
				}
				if (mPlayerLastVisibleItemIndex < mPlayerCount - 1) {
					mImgRightArrow.setVisibility(View.VISIBLE);
				} else {
					mImgRightArrow.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Writes the label to the name text and the slot's own name, and the icon to the image and the
	 * slot; the icon is loaded once and cached on the entry so later page turns reuse it.
	 */
	private void bindView(PlayerItemView view, DisplayResolveInfo info) {
		TextView tvPlayerName = (TextView) view.findViewById(R.id.tv_playername);
		tvPlayerName.setText(info.displayLabel);
		view.setPlayerName(info.displayLabel.toString());
		ImageView imgPlayerIcon = (ImageView) view.findViewById(R.id.img_playericon);
		if (info.displayIcon == null) {
			info.displayIcon = loadIconForResolveInfo(info.ri);
		}
		imgPlayerIcon.setImageDrawable(info.displayIcon);
		view.setPlayerImageIcon(info.displayIcon);
	}

	/**
	 * Tries the resolve package's resources with ri.icon, then the activity package's resources
	 * with getIconResource(); a null drawable or missing package falls through to
	 * ResolveInfo.loadIcon.
	 */
	Drawable loadIconForResolveInfo(ResolveInfo ri) {
		Drawable icon = null;
		try {
			if (ri.resolvePackageName != null && ri.icon != 0) {
				icon = getIcon(mPm.getResourcesForApplication(ri.resolvePackageName), ri.icon);
				if (icon != null) {
					return icon;
				}
			}
			final int iconRes = ri.getIconResource();
			if (iconRes != 0) {
				icon = getIcon(mPm.getResourcesForApplication(ri.activityInfo.packageName), iconRes);
				if (icon != null) {
					return icon;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The missing package is logged, not rethrown, so the loadIcon fallback still runs.
			XLLog.e("ChooseVideoPlayerDialog", "Couldn't find resources for package ----" + e);
		}

		return ri.loadIcon(mPm);
	}

	/**
	 * Returns null instead of throwing when the id is not in res, letting the caller try the next
	 * source.
	 */
	Drawable getIcon(Resources res, int resId) {
		Drawable result;
		try {
			result = res.getDrawable(resId);
		} catch (Resources.NotFoundException e) {
			result = null;
		}

		return result;
	}

	/**
	 * Display data for one app; displayIcon is filled lazily by bindView for ordinary apps, and
	 * both constructions here pass null for extendedInfo and origIntent.
	 */
	private final class DisplayResolveInfo {
		ResolveInfo ri;
		CharSequence displayLabel;
		Drawable displayIcon;
		CharSequence extendedInfo;
		Intent origIntent;

		DisplayResolveInfo(ResolveInfo pri, CharSequence pLabel, CharSequence pInfo, Intent pOrigIntent) {
			ri = pri;
			displayLabel = pLabel;
			extendedInfo = pInfo;
			origIntent = pOrigIntent;
		}
	}

	/**
	 * Looks up the same name and icon views that bindView uses.
	 */
	static class ViewHolder {
		public TextView text;
		public ImageView icon;

		public ViewHolder(View view) {
			text = (TextView) view.findViewById(R.id.tv_playername);
			icon = (ImageView) view.findViewById(R.id.img_playericon);
		}
	}

	/**
	 * Called after the picked player is launched and before the dialog closes, with the first path
	 * as given.
	 */
	public interface OnRealVideoItemPlayListener {
		void onRealVideoItemPlay(String path);
	}
}
