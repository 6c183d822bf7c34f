/*
 * Parses the box firmware's auto_update XML into its version string and a numeric code. The code
 * is taken from the last dot-separated segment of that string. fromXmlString is the only place
 * that fills an instance, and getLocalVersionCode is how callers read the code.
 */
package com.cyvolio.timealbum.tv.net.response;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 盒子固件版本(protocol.csp auto_update)。返回XML：
 * <pre>
 * &lt;auto_update&gt;&lt;local_version&gt;5.000.190&lt;/local_version&gt;&lt;/auto_update&gt;
 * </pre>
 */
public class DevUpdateInfoResponse {

    private static final String TAG_LOCAL_VERSION = "local_version";

    private String localVersion;

    private int localVersionCode;

    /**
     * Throws when the XML is malformed, has no local_version, or its last "."-segment is not a
     * number (the same rule SingleSearch applies to fw_ver).
     */
    public static DevUpdateInfoResponse fromXmlString(String xml) throws Exception {
        if (TextUtils.isEmpty(xml)) {
            throw new IllegalArgumentException("empty auto_update response");
        }
        XmlPullParser parser = Xml.newPullParser();
        // Trimmed because whitespace before an XML declaration makes the pull parser fail.
        parser.setInput(new StringReader(xml.trim()));
        String localVersion = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Only the first local_version element counts, however deeply it is nested; the loop
            // stops as soon as it reads it.
            if (eventType == XmlPullParser.START_TAG && TAG_LOCAL_VERSION.equals(parser.getName())) {
                // nextText requires text-only content, so a child element inside local_version
                // throws here.
                localVersion = parser.nextText().trim();
                break;
            }
            eventType = parser.next();
        }
        if (TextUtils.isEmpty(localVersion)) {
            throw new IllegalArgumentException("no local_version in auto_update response");
        }
        // "5.000.190" splits into "5", "000" and "190". A version with no dot gives one part, the
        // whole string. "5.000." gives "5" and "000", because split drops trailing empty strings.
        String[] parts = localVersion.split("\\.");
        DevUpdateInfoResponse response = new DevUpdateInfoResponse();
        response.localVersion = localVersion;
        // parseInt throws NumberFormatException on text such as "190a". Leading zeros are dropped,
        // so "5.000.007" gives 7.
        response.localVersionCode = Integer.parseInt(parts[parts.length - 1]);
        return response;
    }

    /**
     * For example 190 for "5.000.190".
     */
    public int getLocalVersionCode() {
        return localVersionCode;
    }

    @Override
    public String toString() {
        return "DevUpdateInfoResponse{localVersion=" + localVersion + "}";
    }
}
