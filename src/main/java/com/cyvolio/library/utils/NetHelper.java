/*
 * Answers connectivity questions from ConnectivityManager's active network. It also works out the
 * device's IPv4 address and subnet broadcast address from WifiManager's DHCP state. Each public
 * method reads the system state again, so the result reflects the moment of the call. A null
 * context gives false or null rather than an error.
 */
package com.cyvolio.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.SocketException;

/**
 * 网络状态与本机地址。地址只取自系统的网络状态(WifiManager的DhcpInfo)，不枚举网卡。
 */
public class NetHelper {
    private static final String TAG = "NetHelper";

    /**
     * Null when there is no context, no ConnectivityManager or no active network, so callers only
     * need the one null check.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // The network must be connected and must be Wi-Fi; a connected mobile network gives false
        // here and true in isMobileNet.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Null when the system holds no DHCP state (no WifiManager, no DhcpInfo, or address 0).
     */
    private static DhcpInfo getDhcpInfo(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.ipAddress == 0) {
            return null;
        }
        return dhcpInfo;
    }

    /**
     * DhcpInfo keeps the first octet in the lowest byte, e.g. 127.0.0.1 is 0x0100007f.
     */
    private static byte[] toBytes(int address) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Tracing 0x0100007f: i=0 takes the low byte 0x7f (127), i=1 and i=2 take 0, and i=3
            // takes 0x01, so the array reads 127, 0, 0, 1.
            bytes[i] = (byte) ((address >> (i * 8)) & 0xFF);
        }
        return bytes;
    }

    /**
     * 本机IP，如"127.0.0.1"；没有网络状态时返回null
     */
    public static String getIPAddress(Context context) throws SocketException {
        DhcpInfo dhcpInfo = getDhcpInfo(context);
        if (dhcpInfo == null) {
            return null;
        }
        byte[] b = toBytes(dhcpInfo.ipAddress);
        // The & 0xFF turns each signed byte back into 0..255, so an octet of 192 prints as 192 and
        // not -64.
        return (b[0] & 0xFF) + "." + (b[1] & 0xFF) + "." + (b[2] & 0xFF) + "." + (b[3] & 0xFF);
    }

    /**
     * 子网广播地址(ip | ~netmask)，4个字节；没有网络状态或子网掩码时返回null
     */
    public static byte[] getBroadcastAddress(Context context) {
        DhcpInfo dhcpInfo = getDhcpInfo(context);
        // Without a mask the broadcast would be 255.255.255.255, which is never sent.
        if (dhcpInfo == null || dhcpInfo.netmask == 0) {
            return null;
        }
        int broadcast = dhcpInfo.ipAddress | ~dhcpInfo.netmask;
        byte[] bytes = toBytes(broadcast);
        XLLog.d(TAG, "broadcast address: " + (bytes[0] & 0xFF) + "." + (bytes[1] & 0xFF) + "."
                + (bytes[2] & 0xFF) + "." + (bytes[3] & 0xFF));
        return bytes;
    }
}
