// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (closed, not on
// Maven Central). Only the members TABaseActivity calls are declared; they record and send nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
