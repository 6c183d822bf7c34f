/*
 * Searches the local network for devices by sending a small JSON probe to UDP port 19000 at one or
 * more broadcast addresses. Each JSON reply that names a device becomes a SearchInstanceEvent on
 * the default EventBus. SearchBase's runnable calls send once and then calls receive repeatedly on
 * the search's executor thread, until the manager's searching flag drops or a newer search
 * replaces the socket. On Wi-Fi the broadcast address comes from the DHCP IP and netmask; on other
 * non-mobile links it is derived from the local IP for each prefix length from 18 to 29. Addresses
 * are handled as longs whose lowest byte is the first dotted octet, and strToInitIp, intToIp and
 * getBroadcastByMask all keep that order.
 */
package com.cyvolio.timealbum.tv.searcher;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.event.SearchInstanceEvent;
import com.cyvolio.timealbum.tv.utils.NetHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class BrocadcastSearch extends SearchBase {
    private static final String TAG = BrocadcastSearch.class.getSimpleName();
    public static String KEY_BROADCAST_SEARCH = "BrocadcastSearch";

    /**
     * 512-byte receive buffer; DatagramPacket discards bytes beyond it, so a longer reply is cut
     * off and then fails JSON parsing, which receive catches.
     */
    private byte[] recvBuff = new byte[0x200];

    private DhcpInfo mDhcpInfo;

    /**
     * Returns the socket that SearchBase.startSearch opens for each search; it is null if opening
     * failed, and sendDatagramByIp then skips sending.
     */
    @Override
    protected DatagramSocket getDatagramSocket() {
        return datagramSocket;
    }

    @Override
    protected void send() {
        XLLog.d(TAG, "call send");
        boolean isNetConnected = NetHelper.isNetworkAvailable(context);
        XLLog.d(TAG, "网络连接状态--》" + isNetConnected);
        // With no network or with mobile data nothing is sent, and the receive loop only waits out
        // the search.
        if (isNetConnected && !NetHelper.isMobileNet(context)) {
            if (NetHelper.isWifi(context)) {
                XLLog.d(TAG, "WIFI SEARCH");
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                mDhcpInfo = wifiManager.getDhcpInfo();  //获取dhcp服务
                // DhcpInfo holds the IP and netmask as ints with the first octet in the lowest
                // byte, the same order strToInitIp produces, so they go straight into
                // getBroadcastByMask.
                String broadcastAdd = getBroadcastByMask(mDhcpInfo.ipAddress, mDhcpInfo.netmask);
                XLLog.e(TAG, "broadcastAdd-->" + broadcastAdd);
                sendDatagramByIp(broadcastAdd);
            } else {
                XLLog.d(TAG, "ENTHERNET SEARCH");
                try {
                    String ip = NetHelper.getIPAddress(context);
                    XLLog.d(TAG, "initIp-->" + ip);
                    long initIp = strToInitIp(ip);
                    XLLog.d(TAG, "initIp-->" + initIp);
                    if (initIp <= 0) {
                        XLLog.d(TAG, "initIp 小于0");
                        return;
                    }
                    for (int i = 18; i < 30; i++)//循环遍历
                    {
                        sendBrocadcastByNetMaskNumber(initIp, i);
                    }
                } catch (Exception e) {
                    XLLog.e(TAG, "有线有异常 SEARCH");
                    e.printStackTrace();
                }
            }
        }
        XLLog.d(TAG, "发送(单播) 结束");
    }


    /**
     * 通过掩码位数计算并且发送
     *
     * @param initIp         一个long类型的Ip
     * @param netMaskNumber 掩码的位数
     */
    private void sendBrocadcastByNetMaskNumber(long initIp, int netMaskNumber) {
        // Builds the mask as a dotted string with only as many octets as it needs; strToInitIp
        // leaves the missing trailing octets as zero bytes. For 20: n=2 gives one "255.",
        // remainder 4 gives 128+64+32+16=240, so "255.255.240" becomes 255.255.240.0. For 24: two
        // "255." plus "255" gives 255.255.255.0. send only passes 18 to 29.
        XLLog.d(TAG, "进入优先发送广播");
        StringBuilder sb = new StringBuilder();
        int n = netMaskNumber / 8;//每组的ip地址都是0-255，所以是255.255.255.255
        for (int i = 0; i < n - 1; i++) {//有确定的mask位数
            sb.append("255.");
        }
        int modeCount = netMaskNumber % 8;//若不能整除8，说明在中间某一位会划分出两个子网
        if (modeCount == 0) {
            sb.append("255");
        } else {
            sb.append("255.");
            long leftNumber = 0;
            for (int i = 0; i < modeCount; i++) {
                leftNumber += Math.pow(2, 7 - i);//从左到右依次为128、64、32、16、8、4、2、1
            }
            sb.append(leftNumber + "");
        }

        long netMask = strToInitIp(sb.toString());
        XLLog.d(TAG, "netMask--->" + netMask);
        String broadcastAddress = getBroadcastByMask(initIp, netMask);
        XLLog.d(TAG, "mask --broadcastAddress-->" + intToIp(netMask) + "  " + broadcastAddress);
        sendDatagramByIp(broadcastAddress);
    }

    /**
     * 向指定地址发送搜索数据包
     *
     * @param broadcastAddress
     */
    private void sendDatagramByIp(String broadcastAddress) {
        XLLog.d(TAG, "sendDatagramByIp-->" +broadcastAddress);
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append("\"type\":");
            builder.append(0);
            builder.append(",");
            builder.append("\"seq\":");
            builder.append(1);
            builder.append("}");
            byte[] buffer = builder.toString().getBytes();


            InetAddress ipAddress = InetAddress.getByName(broadcastAddress);
            int port = 19000;
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length, ipAddress, port);

            if (getDatagramSocket() != null) {

                getDatagramSocket().send(dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void receive() {
        try {
            XLLog.d(TAG, "接收(单播) ENTER");
            for (int i = 0; i < recvBuff.length; i++) {
                recvBuff[i] = 0;
            }
            DatagramPacket dpRec = new DatagramPacket(recvBuff, recvBuff.length);
            // When nothing arrives within 200 ms, receive throws SocketTimeoutException, an
            // IOException caught below, so SearchBase's loop rechecks isTimeout at least that
            // often.
            getDatagramSocket().setSoTimeout(200);
            getDatagramSocket().receive(dpRec);
            String content = new String(recvBuff, 0, dpRec.getLength());
            try {
                JSONObject jsonobj = new JSONObject(content);
                int rtn = jsonobj.optInt("rtn", -1);
                if (rtn == 0) {
                    String id = jsonobj.optString("id", "");
                    String ip = jsonobj.optString("ip", "");
                    String name = jsonobj.optString("name", "");

                    String fw_ver = jsonobj.optString("fw_ver", "5.000.0");
                    // The ROM version is the last dotted part of fw_ver, e.g. "5.000.123" gives
                    // 123 and the default gives 0; a non-numeric part throws NumberFormatException
                    // and the reply is dropped.
                    String[] fw_verArray = fw_ver.split("\\.");
                    int romVersion = 0;
                    if (fw_verArray != null && fw_verArray.length > 0) {
                        romVersion = Integer.parseInt(fw_verArray[fw_verArray.length - 1]);
                    }

                    String componentHexStr = jsonobj.optString("component", "0");
                    // component and terminal are hex with an optional leading 0x, e.g. "0x1f"
                    // gives 31.
                    int component = Integer.parseInt(componentHexStr.replaceFirst("0x", ""), 16);

                    String terminalHexStr = jsonobj.optString("terminal", "1");
                    terminalHexStr = terminalHexStr.replaceFirst("0x", "");
                    int terminal = Integer.parseInt(terminalHexStr, 16);

                    int httpPort = jsonobj.optInt("http_port", 80);
                    int mpsPort = jsonobj.optInt("mps_port", 81);
                    int xctlPort = jsonobj.optInt("xctl_port", 8200);
                    // optInt defaults only cover absent keys. A reported 0 becomes 80/81 for
                    // terminal 1 or 0xd and 8000/8100 otherwise; xctl becomes 8200 in both cases.
                    if (terminal == 1 || terminal == 0xd) {
                        if (httpPort == 0) {
                            httpPort = 80;
                        }
                        if (mpsPort == 0) {
                            mpsPort = 81;
                        }

                        if (xctlPort == 0) {
                            xctlPort = 8200;
                        }
                    } else {
                        if (httpPort == 0) {
                            httpPort = 8000;
                        }
                        if (mpsPort == 0) {
                            mpsPort = 8100;
                        }
                        if (xctlPort == 0) {
                            xctlPort = 8200;
                        }
                    }

                    // Only ids containing SearchBase's DEVICE_UUID are reported;
                    // DeviceSearchManager.onEvent collects them on this thread.
                    if (id.contains(DEVICE_UUID)) {
                        XLLog.d(TAG, "发现近场设备（单播）：" + content);
                        EventBus.getDefault().post(new SearchInstanceEvent(id, name, ip, romVersion, component, terminal, httpPort, mpsPort, xctlPort));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            XLLog.d(TAG, "IOException 接收(单播)");
            e.printStackTrace();
        }
    }


    /**
     * ip地址转成long型数字：按.分隔后从最后一段开始逐段乘256累加，
     * 即第一段权为1，最后一段权为2的24次方
     *
     * @param strIp
     * @return ip的long型数字
     */
    public static long strToInitIp(String strIp) {
        String[] ipArray = strIp.split("\\.");
        long result = 0;
        int len = ipArray.length;
        for (int i = 0; i < len; i++) {
            result = result * 256 + Long.parseLong(ipArray[len - i - 1]);
        }
        return result;
    }

    /**
     * long型数字转成ip地址
     *
     * @param i
     * @return ip
     */
    public static String intToIp(long i) {
        return (i & 0xff) + "." + ((i >> 8) & 0xff) + "." + ((i >> 16) & 0xff)
                + "." + (i >> 24 & 0xff);
    }

    /**
     * 通过ip地址和掩码计算出广播地址---ip与掩码进行按位与为子网地址，再与掩码取反的结果按位或得到广播地址
     *
     * @param ip          ip地址
     * @param subnetMask 掩码
     * @return 广播地址
     */
    private String getBroadcastByMask(long ip, long subnetMask) {
        long notSubnetMask = ~subnetMask;
        long broadcast = (ip & subnetMask) | notSubnetMask;
        return intToIp(broadcast);
    }
}
