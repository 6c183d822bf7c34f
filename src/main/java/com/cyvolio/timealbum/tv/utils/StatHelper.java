/*
 * Reports usage events to the XLStat statistics library through one shared handle. init fills an
 * init struct with product, version, a hashed peer ID and the install channel, then keeps the
 * returned handle in mXLStatObject. Each onEvent overload always logs locally but forwards only
 * when that handle is non-null, so events sent before init, or after a failed init, are just
 * logged.
 */
package com.cyvolio.timealbum.tv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cyvolio.XLStat.CommonStruct;
import com.cyvolio.XLStat.XLStat;
import com.cyvolio.library.utils.AndroidConfig;
import com.cyvolio.library.utils.XLLog;

import java.util.ArrayList;
import java.util.Map;

public class StatHelper {
    private static String TAG = StatHelper.class.getSimpleName();

    /**
     * Set only by init; null means statistics are not registered.
     */
    static Object mXLStatObject;

    /**
     * The peer ID is the MD5 of the device ID joined with the Wi-Fi MAC. A null value from either
     * query becomes "IMEI" or "MAC", while a missing system service leaves "" in its place.
     */
    private static String getPeerId(Context context) {
        String strImei="";
        TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(TelephonyMgr != null) {
            strImei = TelephonyMgr.getDeviceId();
        }
        if(strImei == null) {
            strImei = "IMEI";
        }
        XLLog.i(TAG, "strImei=" + strImei);

        String strMAC="";
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if( wm != null && wm.getConnectionInfo() != null ) {
            strMAC = wm.getConnectionInfo().getMacAddress();
        }
        if(strMAC == null) {
            strMAC = "MAC";
        }
        XLLog.i(TAG, "strMAC=" + strMAC);

        String peerId = FileUtil.getMD5(strImei + strMAC);
        XLLog.i(TAG, "peerId=" + peerId);

        return peerId;
    }

    /**
     * Reads the "UMENG_CHANNEL" manifest meta-data. Any exception, such as missing meta-data, is
     * swallowed and "unKnow" is returned; a bundle without the key yields null.
     */
    static String getChannel(Context context) {
        String Channel = "unKnow";
        PackageManager pm=context.getPackageManager();
        ApplicationInfo appInfo  = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Channel=appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {

        }

        return Channel;
    }

    public static void init(Context context) {
        CommonStruct.XLStatInitStruct initStruct = new CommonStruct.XLStatInitStruct();
        initStruct.productName = "xl_xzb_client_android";
        initStruct.productKey = "YOUR_PRODUCT_KEY";
        // Version is name plus code, e.g. "1.2" and 15 give "1.2.15".
        initStruct.productVersion = AndroidConfig.getVersionName() + "." + AndroidConfig.getVersionCode();
        initStruct.peerID = getPeerId(context);
        String channel = getChannel(context);
        XLLog.i(TAG, "channel=" + channel);
        initStruct.installchannel = channel;
        initStruct.configPath ="stat/stat_config.xml";
        mXLStatObject = XLStat.initXLStat(context, initStruct);
        if(mXLStatObject == null) {
            XLLog.i(TAG, "注册失败");
        } else {
            XLLog.i(TAG, "注册成功");
        }

    }

    static void onEvent(String eventName) {
        XLLog.i(TAG, "onEvent:" + eventName);
        if(mXLStatObject != null) {
            XLStat.traceEvent(mXLStatObject, eventName);
        }
    }
    /**
     * The single attribute goes first, with "" as the second.
     */
    static void onEvent(String eventName, String attr) {
        XLLog.i(TAG, "onEvent:" + eventName  + " attr:" + attr);
        if(mXLStatObject != null) {
            XLStat.traceEventAttributes(mXLStatObject, eventName, attr, "");
        }
    }
    static void onEvent(String eventName, String attr1,String attr2) {
        XLLog.i(TAG, "onEvent:" + eventName  + " attr1:" + attr1 + " attr2:" + attr2);
        if(mXLStatObject != null) {
            XLStat.traceEventAttributes(mXLStatObject, eventName, attr1, attr2);
        }
    }
    static void onEvent(String eventName, String attr1, String attr2, Map<String, String> extraDataMap) {
        XLLog.i(TAG, "onEvent:" + eventName  + " attr1:" + attr1 + " attr2:" + attr2);
        if(mXLStatObject != null) {
            ArrayList<String> extData = new ArrayList<String>();
            // Extra data is flattened to "key=value" strings, one per map entry.
            for(Map.Entry<String, String> entry : extraDataMap.entrySet()) {
                extData.add(entry.getKey() + "=" + entry.getValue());
                XLLog.i(TAG, "onEvent:" + eventName + " extraData:" + entry.getKey()+ "=" + entry.getValue());
            }
            // The four numeric cost arguments are always 0, so this call carries only the
            // attributes and extra data.
            XLStat.traceEventCost(mXLStatObject, eventName ,
                    attr1 ,
                    attr2 ,
                    0,
                    0,
                    0,
                    0 ,
                    extData);
        }
    }
}
