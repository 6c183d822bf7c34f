// Stands in for the app's cloud services (partner-api.example: QR text and phone-bind state;
// upgrade.boxservice.example: app upgrade query and APK download; guide.example: the bind guide page).
// JDK only. Run: java stubs/cloud/StandInCloud.java <folder>
// Serves HTTP on 127.0.0.2:80; the app's host names reach it through stubs/hosts (-Djdk.net.hosts.file=...).
// Every answer is computed from the request and from the folder, read again on each request:
//   <folder>/bound.txt                                    devices bound to a phone: "<deviceId> [<userId>]" per line, '#' comments
//   <folder>/upgrade/<versionCode>_<versionName>[_force].apk   the newest app version offered (highest versionCode wins)
//   <folder>/upgrade/<versionCode>_<versionName>.txt      optional release notes (UTF-8) for that version

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInCloud {

    static final String BIND_HOST = "127.0.0.2";
    static final int PORT = 80;

    static final String PARTNER_HOST = "partner-api.example";
    static final String UPGRADE_HOST = "upgrade.boxservice.example";
    static final String GUIDE_HOST = "guide.example";

    /** Same prefix as UrlConstants.URL_DEVICEHARDCODE_STARTWITH (the hardware code a phone scans). */
    static final String QR_PREFIX = "http://boxservice.example/g?";

    static final Pattern APK_NAME = Pattern.compile("(\\d+)_(.+?)(_force)?\\.apk");

    static File folder;

    public static void main(String[] args) throws IOException {
        if (args.length != 1 || !new File(args[0]).isDirectory()) {
            System.err.println("usage: java stubs/cloud/StandInCloud.java <folder>");
            System.exit(2);
        }
        folder = new File(args[0]).getAbsoluteFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(BIND_HOST, PORT), 0);
        server.createContext("/", StandInCloud::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("cloud stand-in on http://" + BIND_HOST + ":" + PORT + " for " + PARTNER_HOST + ", "
                + UPGRADE_HOST + ", " + GUIDE_HOST + "; folder " + folder);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String host = hostOf(ex);
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "GET");
                text(ex, 405, "method not allowed\n");
            } else if (PARTNER_HOST.equals(host) && "/qrcode/queryQrcode".equals(path)) {
                queryQrcode(ex, q);
            } else if (PARTNER_HOST.equals(host) && "/rope/queryDeviceBind".equals(path)) {
                queryDeviceBind(ex, q);
            } else if (UPGRADE_HOST.equals(host) && "/query".equals(path)) {
                queryUpdate(ex, q, host);
            } else if (UPGRADE_HOST.equals(host) && path.startsWith("/upgrade/")) {
                sendApk(ex, path.substring("/upgrade/".length()));
            } else if (GUIDE_HOST.equals(host) && "/common/fxzb/tvguide.html".equals(path)) {
                guidePage(ex, q);
            } else {
                text(ex, 404, "not found: " + host + path + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                text(ex, 500, "error: " + e + "\n");
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    // ---- partner-api.example ----

    /** {"code":0,"data":"<QR text>"}: the hardware-code URL of the device type and id asked about. */
    static void queryQrcode(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.get("deviceId");
        String type = q.get("deviceType");
        if (isEmpty(id) || "null".equals(id) || isEmpty(type) || !type.matches("-?\\d+")) {
            json(ex, "{\"code\":1,\"msg\":" + str("deviceType and deviceId required") + "}");
            return;
        }
        String data = QR_PREFIX + "deviceType=" + enc(type) + "&deviceId=" + enc(id);
        json(ex, "{\"code\":0,\"data\":" + str(data) + "}");
    }

    /** {"code":0,"data":[{"deviceId":..,"userId":..},..]}: the lines of bound.txt for this device; [] = not bound. */
    static void queryDeviceBind(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.get("deviceId");
        if (isEmpty(id) || "null".equals(id)) {
            json(ex, "{\"code\":1,\"msg\":" + str("deviceId required") + "}");
            return;
        }
        StringBuilder sb = new StringBuilder("{\"code\":0,\"data\":[");
        int n = 0;
        for (String[] b : boundEntries()) {
            if (!b[0].equalsIgnoreCase(id)) {
                continue;
            }
            if (n++ > 0) {
                sb.append(',');
            }
            sb.append("{\"deviceId\":").append(str(b[0]));
            if (b[1] != null) {
                sb.append(",\"userId\":").append(str(b[1]));
            }
            sb.append('}');
        }
        json(ex, sb.append("]}").toString());
    }

    static List<String[]> boundEntries() throws IOException {
        List<String[]> list = new ArrayList<>();
        File f = new File(folder, "bound.txt");
        if (!f.isFile()) {
            return list;
        }
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            list.add(new String[]{parts[0], parts.length > 1 ? parts[1].trim() : null});
        }
        return list;
    }

    // ---- upgrade.boxservice.example ----

    static class Apk {
        File file;
        int code;
        String name;
        boolean force;
    }

    /** The APK with the highest versionCode in <folder>/upgrade, or null. */
    static Apk newestApk() {
        File[] files = new File(folder, "upgrade").listFiles();
        Apk best = null;
        if (files == null) {
            return null;
        }
        for (File f : files) {
            Matcher m = APK_NAME.matcher(f.getName());
            if (!f.isFile() || !m.matches()) {
                continue;
            }
            int code;
            try {
                code = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                continue;
            }
            if (best == null || code > best.code) {
                best = new Apk();
                best.file = f;
                best.code = code;
                best.name = m.group(2);
                best.force = m.group(3) != null;
            }
        }
        return best;
    }

    /**
     * /query?appid=<package>&versioncode=<installed versionCode>. hasUpdate when the newest APK's code is greater
     * than versioncode; then softVersion (its code), versionName, versionInfo, ETag (MD5 hex of the file), url.
     */
    static void queryUpdate(HttpExchange ex, Map<String, String> q, String host) throws Exception {
        String appid = q.get("appid");
        String vc = q.get("versioncode");
        if (isEmpty(appid) || vc == null || !vc.matches("-?\\d+")) {
            text(ex, 400, "appid and numeric versioncode required\n");
            return;
        }
        int asked = Integer.parseInt(vc);
        Apk apk = newestApk();
        if (apk == null || apk.code <= asked) {
            json(ex, "{\"hasUpdate\":false,\"force\":false}");
            return;
        }
        File notes = new File(apk.file.getParentFile(), apk.code + "_" + apk.name + ".txt");
        String info = notes.isFile() ? new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8).trim()
                : "版本 " + apk.name;
        String url = "http://" + host + "/upgrade/" + enc(apk.file.getName());
        json(ex, "{\"hasUpdate\":true,\"force\":" + apk.force
                + ",\"softVersion\":" + str(String.valueOf(apk.code))
                + ",\"versionName\":" + str(apk.name)
                + ",\"versionInfo\":" + str(info)
                + ",\"ETag\":" + str(md5(apk.file))
                + ",\"url\":" + str(url) + "}");
    }

    /** /upgrade/<file>.apk: an APK from <folder>/upgrade, with Content-Length. */
    static void sendApk(HttpExchange ex, String rawName) throws IOException {
        String name = URLDecoder.decode(rawName, StandardCharsets.UTF_8);
        File f = new File(new File(folder, "upgrade"), name);
        if (name.contains("/") || name.contains("\\") || !APK_NAME.matcher(name).matches() || !f.isFile()) {
            text(ex, 404, "no such apk: " + name + "\n");
            return;
        }
        long len = f.length();
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, len == 0 ? -1 : len);
        log(ex, 200, len);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.transferTo(out);
        }
    }

    static String md5(File f) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- guide.example ----

    /** /common/fxzb/tvguide.html?deviceType=&deviceId=: how to bind, with this device's id and bind state. */
    static void guidePage(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.getOrDefault("deviceId", "");
        String type = q.getOrDefault("deviceType", "");
        boolean bound = false;
        for (String[] b : boundEntries()) {
            bound |= b[0].equalsIgnoreCase(id);
        }
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>手机绑定设备</title></head>\n<body>\n"
                + "<h1>用手机绑定设备</h1>\n"
                + "<ol><li>在手机上打开应用</li><li>扫描电视上显示的二维码</li><li>按提示完成绑定</li></ol>\n"
                + "<p>设备号：" + html(id) + "（类型 " + html(type) + "）</p>\n"
                + "<p>状态：" + (id.isEmpty() ? "未知设备" : bound ? "已绑定" : "未绑定") + "</p>\n"
                + "</body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    static String hostOf(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) {
            return "";
        }
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(']') < colon) {
            h = h.substring(0, colon);
        }
        return h.toLowerCase(Locale.ROOT);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) {
            return m;
        }
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.putIfAbsent(k, v);
            }
        }
        return m;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        log(ex, status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void log(HttpExchange ex, int status, long len) {
        System.out.println(ex.getRequestMethod() + " http://" + hostOf(ex) + ex.getRequestURI() + " -> " + status + " "
                + len + "B");
    }
}
