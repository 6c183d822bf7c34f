/*
 * Creates and versions the SQLite table of found devices. onCreate makes the table, and any change
 * of version, up or down, rebuilds it empty.
 */
package com.cyvolio.timealbum.tv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvolio.library.utils.XLLog;

/**
 * deviceinfo.db 的建表与升级。列名与DBManager的读写一致。
 */
public class DeviceDBHelper extends SQLiteOpenHelper {
    private static final String TAG = DeviceDBHelper.class.getSimpleName();

    private static final String TABLE_DEVICE_INFO = "deviceInfo";

    /**
     * The if-not-exists clause lets onCreate run again from onUpgrade right after the drop without
     * failing.
     */
    private static final String SQL_CREATE_DEVICE_INFO = "create table if not exists " + TABLE_DEVICE_INFO + "("
            + "_id integer primary key autoincrement, "
            + "deviceId text, "
            + "deviceIp text, "
            + "deviceName text, "
            + "deviceMac text, "
            + "romversion integer, "
            + "component integer, "
            + "terminal integer, "
            + "httpport integer, "
            + "mpsPort integer, "
            + "xctlPort integer);";

    public DeviceDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        XLLog.d(TAG, "onCreate");
        db.execSQL(SQL_CREATE_DEVICE_INFO);
    }

    /**
     * An older table lacks the port columns. The stored box is dropped with it and is found
     * again by the next search.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        XLLog.d(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
        // The drop must come before onCreate, or the if-not-exists clause would keep the old table
        // without the new columns.
        db.execSQL("drop table if exists " + TABLE_DEVICE_INFO);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper throws on a downgrade by default, so a downgrade is handled like an
        // upgrade: the table is dropped and rebuilt.
        onUpgrade(db, oldVersion, newVersion);
    }
}
