package com.cyvolio.library;

import android.app.Application;
import android.content.Context;

/**
 * 应用基类：保存全局的Application Context，供静态工具类使用
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate, before a subclass's own onCreate code runs after super.onCreate().
     */
    protected static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static Context getContext() {
        return appContext;
    }
}
