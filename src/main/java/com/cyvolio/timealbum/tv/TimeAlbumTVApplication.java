/*
 * Application entry point that sets up crash handling, logging and the database at start, and
 * keeps a list of live activities used as a stack. Activities join in onActivityCreate and leave
 * in onActivityDestroy; when the last one leaves, exitApp finishes all of them, closes the
 * database and ends the process. It also holds two flags, boot origin and background state, that
 * other code sets and reads.
 */
package com.cyvolio.timealbum.tv;

import android.app.Activity;

import com.cyvolio.library.BaseApplication;
import com.cyvolio.library.utils.CrashHandler;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.db.DBManager;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * @Description: 时光相册应用入口Application类
 */
public class TimeAlbumTVApplication extends BaseApplication {
    private List<Activity> mActivityList = new LinkedList<Activity>();
    private boolean isFromBootActivity;
    // 应用是否处于后台
    private boolean isBackGround = false;
	private static TimeAlbumTVApplication instance;

	/**
	 * Storing this in the constructor lets static code reach the application through getInstance;
	 * before the framework builds the application it returns null.
	 */
	public TimeAlbumTVApplication() {
		instance = this;
	}

	public static TimeAlbumTVApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(appContext);
		XLLog.init(appContext);
        
        // The database is opened here, once per process start, and closed only in exitApp.
        DBManager.getInstance().openDatabase(instance);
    }
    
	@Override
	public void onTerminate() {
		super.onTerminate();
    }

    /**
     * 将各页面加载到栈中
     * @param activity
     */
    public void onActivityCreate(Activity activity) {
        mActivityList.add(activity);
    }

    /**
     * 将页面从栈中移除
     * @param activity
     */
    public void onActivityDestroy(Activity activity) {
        mActivityList.remove(activity);
        // Removing the last registered activity ends the whole process through exitApp, not just
        // the screen.
        if (mActivityList.size() <= 0) {
            exitApp();
        }
    }

    /**
     * 获取当前显示的activity
     * @return
     */
    public Activity topActivity() {
        // The most recently added activity counts as the top one; with no activities registered
        // this returns null.
        return mActivityList.size() > 0 ? mActivityList.get(mActivityList.size() - 1) : null;
    }

	/**
	 * 退出整个应用
	 */
	public void exitApp() {
        finishAllActivity();
        DBManager.getInstance().closeDatabase();
        // System.exit(0) ends the process at once, so nothing after a call to exitApp runs.
        System.exit(0);
    }
	/**
     * 
     * @Description: 关闭所有的Activity
     */
    public void finishAllActivity() {
    	// The size is read once before the loop; null entries are skipped, and the list is emptied
    	// afterwards so the finished activities are no longer tracked.
    	int count = mActivityList.size();
		for (int i=0;i<count;i++) {
			if (mActivityList.get(i) != null) {
				mActivityList.get(i).finish();
			}
		}
		mActivityList.clear();
	}
    

    public boolean getIsFromBootActivity() {
        return isFromBootActivity;
    }

    public void setIsFromBootActivity(boolean value) {
        isFromBootActivity = value;
    }

    /**
     * 应用处于后台
     */
    public void onBackground() {
        // This flag and isFromBootActivity only change when callers set them; nothing in this
        // class updates them from activity events.
        isBackGround = true;
    }

    /**
     * 当前应用是否处于后台
     */
    public boolean isOnBackGround() {
        return isBackGround;
    }

    /**
     * 应用回到前台
     */
    public void onForeground() {
        isBackGround = false;
    }
}
