package com.cyvolio.timealbum.tv.searcher.deprecated;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.searcher.SearchBase;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;

/**
 * SSDP方式搜索
 */
public class SSDPSearch extends SearchBase {
        public static String KEY_SSDP_SEARCH = "SSDPSearch";
        private static final String UUID_PREFIX = "uuid:";
        private byte[] recvBuff = new byte[8192];
        private static final String TAG = SSDPSearch.class.getSimpleName();

        static {
                // Appended once when the class loads; send uses the builder's current text as the
                // packet body.
                builder.append("M-SEARCH * HTTP/1.1\r\n");
                builder.append("Host: ").append("239.255.255.250:1900").append("\r\n");
                builder.append("ST: urn:schemas-upnp-org:device:MediaServer:").append("\r\n");
                builder.append("MAN: \"ssdp:discover\"\r\n");
                builder.append("MX: 3\r\n\r\n");
                String[] ipStr = "239.255.255.250".split("\\.");
                for (int i = 0; i < 4; ++i) {
                        // Masks and narrows each octet to a signed byte, e.g. 250 becomes (byte)
                        // -6.
                        deviceip[i] = (byte) (Integer.parseInt(ipStr[i]) & 0xFF);
                }
        }


        @Override
        @Deprecated
        protected void send() {
                // Without a socket nothing is sent; resolution and send errors are printed and
                // swallowed.
                if (getDatagramSocket() != null) {
                        try {
                                byte[] buffer = builder.toString().getBytes();
                                DatagramPacket dp = new DatagramPacket(buffer, buffer.length,
                                                InetAddress.getByAddress("device", deviceip), 1900);
                                getDatagramSocket().send(dp);
                        } catch (UnknownHostException e) {
                                e.printStackTrace();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }

        @Override
        protected void receive() {
                try {
                        for (int i = 0; i < recvBuff.length; ++i) {
                                recvBuff[i] = 0;
                        }
                        DatagramPacket dpRec = new DatagramPacket(recvBuff, recvBuff.length);
                        // With a 100 ms timeout, a call with no reply in time throws
                        // SocketTimeoutException, an IOException caught below, so each call
                        // handles at most one datagram.
                        getDatagramSocket().setSoTimeout(100);
                        getDatagramSocket().receive(dpRec);
                        String content = new String(recvBuff, 0, dpRec.getLength());
                        XLLog.d(TAG, "content=" + content);

                        if (content.contains(DEVICE_UUID)) {
                                Matcher m = IP_REGX.matcher(content);
                                if (m.find()) {
                                        XLLog.d(TAG, "发现近场设备（组播）：" + content);
                                        int pos = content.indexOf(UUID_PREFIX);
                                        // 41 covers the 5-character uuid: prefix and the 36
                                        // characters of a hyphenated UUID after it.
                                        if (pos >= 0 && pos + 41 <= content.length()) {
                                                String sub = content.substring(pos, pos + 41);
                                                sub = sub.replaceAll(UUID_PREFIX, "").toUpperCase();
                                        }
                                }
                        }
                } catch (IOException e) {
                        XLLog.d(TAG, "IOException 接收(组播)");
                        e.printStackTrace();
                }

        }

        @Override
        protected DatagramSocket getDatagramSocket() {
                return datagramSocket;
        }

}
