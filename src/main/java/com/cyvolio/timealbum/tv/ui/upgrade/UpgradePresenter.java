package com.cyvolio.timealbum.tv.ui.upgrade;

import android.app.Activity;
import android.content.Context;

import com.cyvolio.timealbum.tv.net.response.QueryUpdateResponse;

public interface UpgradePresenter {
    /** 升级检测 */
    void checkUpgrade();

    /** 安装APP */
    void installApk(Activity activity);

    void gotoUpgrade(Context context);

    /**
     * UpgradeActivity reads versionName and versionInfo from this when showing an upgrade.
     */
    QueryUpdateResponse getResponse();

    /** Drops an upgrade check still under way, so that its answer reaches no view. */
    void onDestroy();
}
