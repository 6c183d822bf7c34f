/*
 * Base activity for the app's screens: it logs each lifecycle step, reports resume and pause to
 * MobclickAgent analytics, and tells the application object when screens are created or destroyed
 * and when the app moves between foreground and background. It also owns a lazily created loading
 * dialog and a reused Toast for subclasses. onCreate sends the user to BootActivity and finishes
 * when the application says the launch did not go through it. isOnSaveInstanceStateCalled is set
 * after state is saved and cleared on resume, so subclasses can check it.
 */
package com.cyvolio.timealbum.tv.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;
import com.cyvolio.timealbum.tv.ui.dialog.LoadingDialog;
import com.cyvolio.timealbum.tv.utils.ProcessUtils;

public class TABaseActivity extends FragmentActivity implements LTView {
	protected final String TAG = getClass().getSimpleName();

	/**
	 * True from onSaveInstanceState until the next onResume.
	 */
	protected boolean isOnSaveInstanceStateCalled = false;
	
	/** 用于控制是否打印生命周期的log */
	protected final boolean LOG_LIFE_CYCLE = true;
	/**
	 * One Toast reused by every showToast call, so a new message replaces the current text and
	 * duration.
	 */
	private Toast mToast;

	private void _logLifeCycle(String tag) {
		XLLog.v(TAG, this + tag);
	}

	/**
	 * Adds the in-screen and no-limits window flags so the layout can extend under screen
	 * decorations, then sets layoutId as the content.
	 */
	protected void setContentViewSmoothScreen(int layoutId, int smoothScreenLayoutId) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		this.setContentView(layoutId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onNewIntent, intent:" + intent);
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onRestoreInstanceState");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the boot check, so the onActivityDestroy call in onDestroy has its
		// pair even when this activity finishes right away.
		TimeAlbumTVApplication.getInstance().onActivityCreate(this);
		if (LOG_LIFE_CYCLE) {
			// When the app was not entered through BootActivity, starts it and finishes this
			// activity; onCreate still returns normally, so subclass code after super.onCreate
			// keeps running.
			if(!TimeAlbumTVApplication.getInstance().getIsFromBootActivity()){
				XLLog.d(TAG, "不是从BootActivity进来的，重启BootActivity");
				Intent intent = new Intent(this, BootActivity.class);
				startActivity(intent);
				finish();
				
			}
			
			_logLifeCycle(":onCreate");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onStart");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onResume");
		}
		// Coming back to a visible screen while the application is marked as backgrounded switches
		// it back to foreground.
		if (TimeAlbumTVApplication.getInstance().isOnBackGround()) {
			TimeAlbumTVApplication.getInstance().onForeground();
		}
		isOnSaveInstanceStateCalled = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onPause");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onStop");
		}
		// The application is told it went to the background only when ProcessUtils reports that
		// this process is not on top.
		boolean isForeGround = ProcessUtils.isMyProcessOnTopByTopActivity(TABaseActivity.this);
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onStop");
		}
		if (!isForeGround) {
			TimeAlbumTVApplication.getInstance().onBackground();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog is not left on a destroyed window.
		hideWaitingDialog();
		super.onDestroy();

		TimeAlbumTVApplication.getInstance().onActivityDestroy(this);
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onDestroy");
		}
	}

	private LoadingDialog loadingDialog;

	@Override
	public LoadingDialog showWaitingDialog(String loadMsg, boolean cancelable) {
		// Reused across calls; later calls only update the message and cancelable flag, and show
		// plus startAni run only when it is not already visible.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setLoadingMsg(loadMsg);
		loadingDialog.setCancelable(cancelable);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.startAni();
		}
		return loadingDialog;
	}

	@Override
	public void hideWaitingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			// Dropped after dismissal, so the next showWaitingDialog builds a new dialog and any
			// cancel listener set earlier is gone.
			loadingDialog = null;
		}
	}

	@Override
	public void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public void showToast(String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	public boolean isWaitingDialoagShowing() {
		return (loadingDialog != null && loadingDialog.isShowing());
	}

	/**
	 * Has an effect only while the dialog is showing, so call it after showWaitingDialog.
	 */
	public void setDialogCancelListener(DialogInterface.OnCancelListener cancelListener) {
		if (isWaitingDialoagShowing()) {
			loadingDialog.setOnCancelListener(cancelListener);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		XLLog.w(this.getClass().getSimpleName(), ":onTrimMemory level=" + level);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		XLLog.w(this.getClass().getSimpleName(), ":onLowMemory");
		System.gc();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (LOG_LIFE_CYCLE) {
			_logLifeCycle(":onSaveInstanceState");
		}
		super.onSaveInstanceState(outState);
		isOnSaveInstanceStateCalled = true;
	}

	/**
	 * Resolves the string resource and shows it with the short duration.
	 */
	public void showToast(int strResId) {
		showToast(getResources().getString(strResId));
	}
}
