/*
 * Passes the connectivity checks and the IP lookup straight to the library class of the same name.
 * That class is written fully qualified because this class shadows its simple name. The connected
 * Wi-Fi SSID is read here through WifiManager.
 */
package com.cyvolio.timealbum.tv.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.SocketException;

/**
 * 网络状态与本机地址，取自库里的同名类；另有当前WiFi名称
 */
public class NetHelper {

    public static boolean isNetworkAvailable(Context context) {
        return com.cyvolio.library.utils.NetHelper.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return com.cyvolio.library.utils.NetHelper.isWifi(context);
    }

    public static boolean isMobileNet(Context context) {
        return com.cyvolio.library.utils.NetHelper.isMobileNet(context);
    }

    private static WifiManager getWifiManager(Context context) {
        // A null context gives null, which getSsid turns into "".
        if (context == null) {
            return null;
        }
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 本机IP，如"127.0.0.1"；没有网络状态时返回null
     */
    public static String getIPAddress(Context context) throws SocketException {
        return com.cyvolio.library.utils.NetHelper.getIPAddress(context);
    }

    /**
     * 当前WiFi名称，不带引号；未连接WiFi时返回""
     */
    public static String getSsid(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        // The system reports this placeholder when no SSID is known, and it counts here as not
        // connected.
        if (WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // Android wraps SSIDs that decode as UTF-8 in double quotes, so a quoted Home becomes
        // Home. The length check keeps a lone quote character from reaching substring(1, 0).
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
