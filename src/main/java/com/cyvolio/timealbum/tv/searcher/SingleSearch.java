/*
 * Sends a JSON probe to UDP port 19000 at a single broadcast address and turns each reply that
 * names a device into a SearchInstanceEvent. SearchBase runs send once and then receive in a loop
 * on the search's executor until the search ends. The broadcast address comes from NetHelper when
 * it provides one, and otherwise from the local IP with its last octet set to 255. As a side
 * effect send records the local IP in ipAddr, which DeviceSearchManager compares with each reply's
 * ip to recognise this machine.
 */
package com.cyvolio.timealbum.tv.searcher;

import android.text.TextUtils;

import com.cyvolio.library.utils.NetHelper;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;
import com.cyvolio.timealbum.tv.event.SearchInstanceEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleSearch extends SearchBase {
    private static final String TAG = SingleSearch.class.getSimpleName();

    public static final String KEY_SINGLE_SEARCH = "SingleSearch";

    /**
     * 512-byte buffer reused for each datagram; longer replies are truncated and then fail JSON
     * parsing.
     */
    private byte[] recvBuff_single = new byte[0x200];

    /**
     * 本机地址
     */
    private String ipAddr = "";

    @Override
    protected DatagramSocket getDatagramSocket() {
        return datagramSocket;
    }

    /**
     * Empty until send first finds a local IP; a later failed lookup leaves the previous value in
     * place.
     */
    public String getLocalIp() {
        return this.ipAddr;
    }

    /**
     * 根据本机ip生成最后一段为255的广播地址
     *
     * @return
     */
    private byte[] getIpAddress() {
        byte[] ipCode = null;

        try {
            String ip = NetHelper.getIPAddress(TimeAlbumTVApplication.getContext());
            if (TextUtils.isEmpty(ip)) {
                return null;
            }
            Pattern pattern = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
            Matcher matcher = pattern.matcher(ip);

            if (matcher.find()) {
                ipAddr = matcher.group();
                XLLog.d(TAG, "getIpAddress ip = " + ipAddr);
                String ipSection1 = matcher.group(1);
                String ipSection2 = matcher.group(2);
                String ipSection3 = matcher.group(3);

                int ip1 = Integer.valueOf(ipSection1);
                int ip2 = Integer.valueOf(ipSection2);
                int ip3 = Integer.valueOf(ipSection3);

                ipCode = new byte[4];
                ipCode[0] = (byte) ip1;
                ipCode[1] = (byte) ip2;
                ipCode[2] = (byte) ip3;
                ipCode[3] = (byte) 0xFF;


            }
        } catch (SocketException e) {
            XLLog.d(TAG, "getIpAddress SocketException");
        } catch (NumberFormatException e) {
            XLLog.d(TAG, "getIpAddress NumberFormatException");
        }

        return ipCode;
    }

    @Override
    protected void send() {
        XLLog.d(TAG, "发送(单播) ENTER");
        try {
            // getIpAddress runs even when NetHelper supplies the address, so ipAddr is refreshed
            // on every send.
            byte[] localIpBroadcastAdd = getIpAddress();
            byte[] ipBroadcastAdd = NetHelper.getBroadcastAddress(TimeAlbumTVApplication.getContext());
            if (ipBroadcastAdd == null) {
                ipBroadcastAdd = localIpBroadcastAdd;
            }

            // With neither address nothing is sent, and the receive loop only waits out the
            // search.
            if (ipBroadcastAdd == null) {
                return;
            }

            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append("\"type\":");
            builder.append(0);
            builder.append(",");
            builder.append("\"seq\":");
            builder.append(1);
            builder.append("}");
            byte[] buffer = builder.toString().getBytes();

            InetAddress ipAddress = InetAddress.getByAddress(ipBroadcastAdd);
            int port = 19000;
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length, ipAddress, port);

            if (getDatagramSocket() != null) {
                getDatagramSocket().send(dp);
            }
        } catch (UnknownHostException e) {
            XLLog.d(TAG, "发送(单播) UnknownHostException");
            e.printStackTrace();
        } catch (IOException e) {
            XLLog.d(TAG, "发送(单播) IOException");
            e.printStackTrace();
        }
        XLLog.d(TAG, "发送(单播) 结束");
    }

    @Override
    protected void receive() {
        try {
            XLLog.d(TAG, "接收(单播) ENTER");
            for (int i = 0; i < recvBuff_single.length; i++) {
                recvBuff_single[i] = 0;
            }

            DatagramPacket dpRec = new DatagramPacket(recvBuff_single, recvBuff_single.length);
            // When no reply arrives within 100 ms, receive throws SocketTimeoutException, an
            // IOException, so SearchBase's loop rechecks isTimeout and the socket at least that
            // often. A null socket throws NullPointerException here, which the last catch absorbs.
            getDatagramSocket().setSoTimeout(100);
            getDatagramSocket().receive(dpRec);
            String content = new String(recvBuff_single, 0, dpRec.getLength());
            try {

                JSONObject jsonobj = new JSONObject(content);
                int rtn = jsonobj.optInt("rtn", -1);
                // Parsing matches BrocadcastSearch.receive: the ROM version is the last dotted
                // part of fw_ver ("5.000.7" gives 7), component and terminal are hex with an
                // optional 0x, and a port of 0 becomes 80/81 for terminal 1 or 0xd, 8000/8100
                // otherwise, and 8200 for xctl.
                if (rtn == 0) {
                    String ip = jsonobj.optString("ip", "");
                    String id = jsonobj.optString("id", "");
                    String name = jsonobj.optString("name", "");

                    String fw_ver = jsonobj.optString("fw_ver", "5.000.0");
                    String[] fw_verArray = fw_ver.split("\\.");
                    int romVersion = 0;
                    if (fw_verArray != null && fw_verArray.length > 0) {
                        romVersion = Integer.parseInt(fw_verArray[fw_verArray.length - 1]);
                    }

                    String componentHexStr = jsonobj.optString("component", "0");
                    int component = Integer.parseInt(componentHexStr.replaceFirst("0x", ""), 16);

                    String terminalHexStr = jsonobj.optString("terminal", "1");
                    terminalHexStr = terminalHexStr.replaceFirst("0x", "");
                    int terminal = Integer.parseInt(terminalHexStr, 16);

                    int httpPort = jsonobj.optInt("http_port", 80);
                    int mpsPort = jsonobj.optInt("mps_port", 81);
                    int xctlPort = jsonobj.optInt("xctl_port", 8200);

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

                    // Only ids containing DEVICE_UUID are posted; bad JSON or numbers drop the
                    // reply through the catches below.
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
        } catch (NullPointerException e) {

        }
    }
}
