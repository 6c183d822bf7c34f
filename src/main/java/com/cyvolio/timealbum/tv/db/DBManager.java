/*
 * Keeps one shared SQLite connection to a device table and runs insert, update, delete and list
 * queries on it. openDatabase must run before any other method, because every statement uses the
 * handle it sets. closeDatabase releases that handle and clears both fields, so later statements
 * fail until openDatabase runs again. queryAllDeviceInfo turns each stored row back into a
 * search-result device object.
 */
package com.cyvolio.timealbum.tv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.searcher.DeviceSearchManager;
import com.cyvolio.timealbum.tv.searcher.XLDevHandle;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private static final String TAG = DBManager.class.getSimpleName();


    private  DeviceDBHelper mHelper;

    private SQLiteDatabase mDb;

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the database
     * stays closed until openDatabase is called.
     */
    private static DBManager instance = new DBManager();

    private DBManager() {

    }

    public static DBManager getInstance(){
        return instance;
    }

    public void openDatabase(Context context) {
        // The helper is given the file name and schema version 2, and the writable handle is kept
        // for all later statements.
        this.mHelper = new DeviceDBHelper(context, "deviceinfo.db", null, 2);
        mDb = mHelper.getWritableDatabase();
    }

    public void closeDatabase() {
        // The null check makes a repeated close do nothing; mHelper is cleared only here, so it is
        // expected to be non-null whenever mDb is.
        if (this.mDb != null) {
            this.mDb.close();
            mDb = null;
            mHelper.close();
            mHelper = null;
        }
    }

    /**
     * 插入一条设备信息
     */
    public void insertDeviceInfo(String deviceId, String deviceIp, String deviceName,int romVersionCode, int component, int terminal,int httpPort,int mpsPort, int xctlPort) {
        String sql = "insert into deviceInfo(deviceId, deviceIp, deviceName," +
                "romversion, component, terminal, httpport, mpsPort, xctlPort) " +
                "values(?, ?, ?, ?, ?, ?, ?, ?, ?);";
        XLLog.e(TAG,"insert sql-->"+sql);
        // Numeric arguments are bound as their decimal strings, so a port of 8200 is passed as
        // "8200".
        mDb.execSQL(sql, new Object[]{deviceId, deviceIp, deviceName,
                String.valueOf(romVersionCode), String.valueOf(component), String.valueOf(terminal),
                String.valueOf(httpPort), String.valueOf(mpsPort), String.valueOf(xctlPort)});
    }

    public void updateDeviceInfo(String deviceId, String deviceMac, String deviceIp, String deviceName) {
        // Rows are matched by deviceId, so an unknown id changes nothing and raises no error.
        String sql = "update deviceInfo set deviceIp = ?, deviceName = ?, deviceMac = ? where deviceId = ?";
        mDb.execSQL(sql, new Object[]{deviceIp, deviceName, deviceMac, deviceId});
    }

    public void deleteDeviceInfo(String deviceId) {
        String sql = "delete from deviceInfo where deviceId = ?";
        mDb.execSQL(sql, new Object[]{deviceId});
    }

    public void deleteAllDevice() {
        String sql = "delete from deviceInfo";
        mDb.execSQL(sql);
    }

    public XLDevHandle queryDeviceInfo(String deviceId) {
        return null;
    }

    public List<XLDevHandle> queryAllDeviceInfo(){
        List<XLDevHandle> list = new ArrayList<>();
        // Every column of every row is selected with no ordering, so the list follows whatever
        // order SQLite returns.
        Cursor cursor = mDb.query("deviceInfo", null, null, null, null, null, null);
        if (cursor != null){
            while (cursor.moveToNext()) {
                String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
                String deviceIp = cursor.getString(cursor.getColumnIndex("deviceIp"));
                String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                int romVersionCode = cursor.getInt(cursor.getColumnIndex("romversion"));
                int component = cursor.getInt(cursor.getColumnIndex("component"));
                int terminal=cursor.getInt(cursor.getColumnIndex("terminal"));
                int httpPort=cursor.getInt(cursor.getColumnIndex("httpport"));
                int mpsPort=cursor.getInt(cursor.getColumnIndex("mpsPort"));
                int xctlPort=cursor.getInt(cursor.getColumnIndex("xctlPort"));
                // Rows with terminal 2 always get a fixed display name, and the stored name for
                // them is discarded.
                if(terminal==2) {
                    deviceName = "下载宝Lite";
                }
                DeviceSearchManager.UDPSearchDevice device = new DeviceSearchManager.UDPSearchDevice(deviceId,deviceName,deviceIp, romVersionCode,component,terminal,httpPort,mpsPort,xctlPort);
                list.add(device);
            }
            cursor.close();
        }
        // An empty table gives an empty list, not null.
        return list;
    }


}
