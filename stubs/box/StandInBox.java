// Stands in for the LAN storage box the app talks to: the UDP discovery reply (0.0.0.0:19000), the dlna.csp JSON API
// (xctl port 8200), the firmware version XML of protocol.csp (mps port 81) and the files with Range (http port 80);
// the TCP servers listen on 127.0.0.1 only. JDK only. Run: java stubs/box/StandInBox.java <folder> [fw] [xmlfw]
//   fw     the number in the UDP reply's fw_ver "5.000.<fw>" (default 190; 0 or less makes the app read the XML)
//   xmlfw  the number in the XML's <local_version>5.000.<xmlfw></local_version> (default: fw)
// Every answer is computed from <folder>, the box's disk, read again on each request (see /work/tools/README-box.md):
//   <folder>/<name>/                              a partition, "/media/<name>" in app paths (hidden names are skipped)
//   <folder>/<name>/downloads/*                   the downloaded files (getdownloadfiles)
//   <folder>/<name>/backup/<devid>__<brand>/...   the photos and videos one device backed up (getbackupdevs/files)
//   a folder, other than a partition root, that directly holds 2 or more videos is a series
//   <video base name>.jpg|.jpeg|.png beside a video is its poster; cover|folder|poster.<image ext> in a series is its cover

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.text.Collator;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInBox {

    static final String TCP_HOST = "127.0.0.1";
    static final int UDP_PORT = 19000;
    static final int HTTP_PORT = 80;
    static final int MPS_PORT = 81;
    static final int XCTL_PORT = 8200;

    /** Same prefix as the app's search checks (SingleSearch). */
    static final String ID_PREFIX = "730CBAEA-6954-";
    static final String MEDIA = "/media";
    static final String DOWNLOADS = "downloads";
    static final String BACKUP = "backup";
    static final String DEV_SEP = "__";
    static final String THUMBS = ".Thumbs";

    /** getrealvideo: the one video category the app asks for. */
    static final int VIDEO_CATEGORY = 830;
    /** get: 17201 non-backup images, 821 all images; businesstype 803 (0x0323) personal images. */
    static final long TYPE_NON_BACKUP_IMAGES = 17201L;
    static final long TYPE_ALL_IMAGES = 821L;
    static final int BUSINESS_PERSONAL_IMAGES = 0x0323;

    static final int RTN_OK = 0;
    static final int RTN_UNKNOWN = -1;
    static final int RTN_BAD_PARAM = -2;
    static final int RTN_NOT_FOUND = -3;
    static final int RTN_INTERNAL = -4;

    static final List<String> VIDEO_EXT = List.of("mp4", "mkv", "avi", "mov", "ts", "flv", "rmvb", "wmv", "3gp", "m4v");
    static final List<String> IMAGE_EXT = List.of("jpg", "jpeg", "png", "gif", "bmp");
    static final List<String> MP4_FAMILY = List.of("mp4", "m4v", "mov", "3gp");
    static final List<String> COVER_NAMES = List.of("cover", "folder", "poster");

    static final Pattern THUMB_NAME = Pattern.compile("(.+)_(min|full)_-?\\d+\\.jpg");
    static final Pattern PROBE_TYPE = Pattern.compile("\"type\"\\s*:\\s*0(?![0-9.])");
    static final char[] HEX = "0123456789ABCDEF".toCharArray();
    static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

    /** GB2312 level-1 hanzi are in pinyin order: the first code of each initial letter (I, U, V have none). */
    static final int[] GB_LETTER_START = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324,
            49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481};
    static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    static final int GB_LEVEL1_END = 55289;

    static Path root;
    static int fwUdp = 190;
    static int fwXml;
    static String devId;
    static String diskSn;
    static String boxName;

    static final Map<String, int[]> imageSizeCache = new ConcurrentHashMap<>();
    static final Map<String, Long> durationCache = new ConcurrentHashMap<>();

    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        if (args.length < 1 || args.length > 3 || !Files.isDirectory(Paths.get(args[0]))) {
            usage();
        }
        try {
            if (args.length > 1) {
                fwUdp = Integer.parseInt(args[1]);
            }
            fwXml = args.length > 2 ? Integer.parseInt(args[2]) : fwUdp;
        } catch (NumberFormatException e) {
            usage();
        }
        root = Paths.get(args[0]).toAbsolutePath().normalize();
        String h = sha256Hex(root.toString());
        devId = ID_PREFIX + h.substring(0, 4) + "-" + h.substring(4, 8) + "-" + h.substring(8, 20);
        diskSn = "SIB" + h.substring(20, 32);
        String folderName = root.getFileName() == null ? "box" : root.getFileName().toString();
        boxName = folderName.length() > 32 ? folderName.substring(0, 32) : folderName;
        ImageIO.setUseCache(false);

        try {
            startUdp();
            listen("http", HTTP_PORT, StandInBox::files);
            listen("mps", MPS_PORT, StandInBox::protocol);
            listen("xctl", XCTL_PORT, StandInBox::dlna);
        } catch (IOException e) {
            System.err.println("StandInBox: cannot bind: " + e);
            System.exit(1);
        }
        System.out.println("box stand-in: udp 0.0.0.0:" + UDP_PORT + ", http " + TCP_HOST + ":" + HTTP_PORT + ", mps "
                + TCP_HOST + ":" + MPS_PORT + ", xctl " + TCP_HOST + ":" + XCTL_PORT + "; id " + devId + ", fw_ver "
                + fwVersion(fwUdp) + ", xml " + fwVersion(fwXml) + "; folder " + root);
    }

    static void usage() {
        System.err.println("usage: java stubs/box/StandInBox.java <folder> [fw (default 190)] [xmlfw (default fw)]");
        System.exit(2);
    }

    static String fwVersion(int v) {
        return "5.000." + v;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // UDP discovery

    static void startUdp() throws IOException {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress("0.0.0.0", UDP_PORT));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (true) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String text = new String(p.getData(), p.getOffset(), p.getLength(), UTF_8);
                    String from = p.getAddress().getHostAddress() + ":" + p.getPort();
                    if (text.trim().startsWith("{") && PROBE_TYPE.matcher(text).find()) {
                        byte[] reply = udpReply().getBytes(UTF_8);
                        socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                        log("udp:" + UDP_PORT + " " + from + " " + oneLine(text) + " -> reply " + reply.length + "B");
                    } else {
                        log("udp:" + UDP_PORT + " " + from + " " + oneLine(text) + " -> ignored (not a probe)");
                    }
                } catch (Exception e) {
                    log("udp:" + UDP_PORT + " error " + e);
                }
            }
        }, "udp-" + UDP_PORT);
        t.start();
    }

    static String udpReply() {
        Map<String, Object> m = obj("rtn", RTN_OK, "id", devId, "ip", TCP_HOST, "name", boxName,
                "fw_ver", fwVersion(fwUdp), "component", "0x0", "terminal", "0x1",
                "http_port", HTTP_PORT, "mps_port", MPS_PORT, "xctl_port", XCTL_PORT);
        String s = json(m);
        // The app reads the reply into a 512-byte buffer.
        while (s.getBytes(UTF_8).length > 512 && ((String) m.get("name")).length() > 1) {
            String n = (String) m.get("name");
            m.put("name", n.substring(0, n.length() / 2));
            s = json(m);
        }
        return s;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // A small HTTP/1.1 server (GET and HEAD, keep-alive, one thread per connection)

    static final class Req {
        String method;
        String target;
        String rawPath;
        String rawQuery;
        String version;
        String client;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> q = new LinkedHashMap<>();

        String param(String name) {
            return q.get(name);
        }
    }

    static final class Resp {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body = new byte[0];
        Path file;
        long offset;
        long length;
        final Map<String, String> headers = new LinkedHashMap<>();
        String note = "";

        long bodyLength() {
            return file != null ? length : body.length;
        }
    }

    interface Handler {
        Resp handle(Req r) throws Exception;
    }

    static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "box-conn");
        t.setDaemon(true);
        return t;
    });

    static void listen(String label, int port, Handler handler) throws IOException {
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(TCP_HOST), port), 64);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> connection(label + ":" + port, s, handler));
                } catch (IOException e) {
                    log(label + ":" + port + " accept error " + e);
                }
            }
        }, label + "-" + port);
        t.start();
    }

    static void connection(String label, Socket s, Handler handler) {
        String client = s.getInetAddress().getHostAddress() + ":" + s.getPort();
        try (Socket sock = s) {
            sock.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = new BufferedOutputStream(sock.getOutputStream(), 65536);
            while (true) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                // the request target's raw bytes are taken as UTF-8
                line = new String(line.getBytes(ISO_8859_1), UTF_8);
                Req r = new Req();
                r.client = client;
                String[] parts = line.split(" ");
                boolean bad = parts.length != 3 || !parts[2].startsWith("HTTP/");
                int headerCount = 0;
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    int c = h.indexOf(':');
                    if (c > 0 && ++headerCount <= 100) {
                        r.headers.putIfAbsent(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                    }
                }
                if (h == null) {
                    return;
                }
                if (bad) {
                    Resp resp = text(400, "bad request line\n");
                    write(out, null, resp, false);
                    log(label + " " + client + " " + oneLine(line) + " -> 400");
                    return;
                }
                r.method = parts[0];
                r.target = parts[1];
                r.version = parts[2];
                int qm = r.target.indexOf('?');
                r.rawPath = qm < 0 ? r.target : r.target.substring(0, qm);
                r.rawQuery = qm < 0 ? "" : r.target.substring(qm + 1);
                parseQuery(r.rawQuery, r.q);
                skipBody(in, r.headers.get("content-length"));
                String conn = r.headers.getOrDefault("connection", "");
                boolean keep = "HTTP/1.1".equals(r.version) ? !"close".equalsIgnoreCase(conn) : "keep-alive".equalsIgnoreCase(conn);

                Resp resp;
                if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
                    resp = text(405, "only GET and HEAD\n");
                    resp.headers.put("Allow", "GET, HEAD");
                } else {
                    try {
                        resp = handler.handle(r);
                    } catch (Throwable e) {
                        resp = jsonResp(500, obj("rtn", RTN_INTERNAL, "msg", "internal error: " + e), false);
                    }
                }
                try {
                    write(out, r, resp, keep);
                } finally {
                    log(label + " " + client + " " + r.method + " " + r.target + " -> " + resp.status + " "
                            + resp.bodyLength() + "B" + (resp.note.isEmpty() ? "" : " " + resp.note));
                }
                if (!keep) {
                    return;
                }
            }
        } catch (SocketException e) {
            // the client went away
        } catch (IOException e) {
            // read timeout or broken pipe
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                byte[] bytes = b.toByteArray();
                int n = bytes.length;
                if (n > 0 && bytes[n - 1] == '\r') {
                    n--;
                }
                return new String(bytes, 0, n, ISO_8859_1);
            }
            if (b.size() >= 16384) {
                throw new IOException("line too long");
            }
            b.write(c);
        }
        return b.size() == 0 ? null : b.toString(ISO_8859_1);
    }

    static void skipBody(InputStream in, String contentLength) throws IOException {
        if (contentLength == null) {
            return;
        }
        long n;
        try {
            n = Long.parseLong(contentLength.trim());
        } catch (NumberFormatException e) {
            return;
        }
        while (n > 0) {
            long k = in.skip(n);
            if (k <= 0) {
                if (in.read() == -1) {
                    return;
                }
                k = 1;
            }
            n -= k;
        }
    }

    static void write(OutputStream out, Req r, Resp resp, boolean keep) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(resp.status).append(' ').append(reason(resp.status)).append("\r\n");
        sb.append("Date: ").append(HTTP_DATE.format(Instant.now())).append("\r\n");
        sb.append("Server: StandInBox\r\n");
        sb.append("Content-Type: ").append(resp.type).append("\r\n");
        sb.append("Content-Length: ").append(resp.bodyLength()).append("\r\n");
        for (Map.Entry<String, String> e : resp.headers.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        sb.append("Connection: ").append(keep ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(sb.toString().getBytes(ISO_8859_1));
        boolean head = r != null && "HEAD".equals(r.method);
        if (!head) {
            if (resp.file != null) {
                try (FileChannel ch = FileChannel.open(resp.file, StandardOpenOption.READ)) {
                    ByteBuffer buf = ByteBuffer.allocate(65536);
                    long pos = resp.offset;
                    long left = resp.length;
                    while (left > 0) {
                        buf.clear();
                        if (left < buf.capacity()) {
                            buf.limit((int) left);
                        }
                        int n = ch.read(buf, pos);
                        if (n <= 0) {
                            throw new IOException("file shrank while sending");
                        }
                        out.write(buf.array(), 0, n);
                        pos += n;
                        left -= n;
                    }
                }
            } else {
                out.write(resp.body);
            }
        }
        out.flush();
    }

    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 416: return "Range Not Satisfiable";
            default: return status >= 500 ? "Internal Server Error" : "Status";
        }
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            into.putIfAbsent(formDecode(k), formDecode(v));
        }
    }

    static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static Resp text(int status, String body) {
        Resp r = new Resp();
        r.status = status;
        r.body = body.getBytes(UTF_8);
        return r;
    }

    /**
     * wholeDecoded: the app runs URLDecoder over the whole body before parsing it (getusbinfo, getrealvideo), so
     * every '%' and '+' in the JSON text is sent escaped (%25, %2B) and comes back as itself after that decode.
     */
    static Resp jsonResp(int status, Map<String, Object> m, boolean wholeDecoded) {
        String s = json(m);
        if (wholeDecoded) {
            s = s.replace("%", "%25").replace("+", "%2B");
        }
        Resp r = new Resp();
        r.status = status;
        r.type = "application/json; charset=utf-8";
        r.body = s.getBytes(UTF_8);
        Object rtn = m.get("rtn");
        r.note = "rtn=" + rtn + (m.containsKey("msg") ? " (" + m.get("msg") + ")" : "");
        return r;
    }

    static Resp ok(Map<String, Object> m) {
        return jsonResp(200, m, false);
    }

    /** A file (or a range of it) with Accept-Ranges; r == null answers the whole file. */
    static Resp fileResp(Req r, Path f) throws IOException {
        BasicFileAttributes a = Files.readAttributes(f, BasicFileAttributes.class);
        long len = a.size();
        Resp resp = new Resp();
        resp.type = contentType(f.getFileName().toString());
        resp.headers.put("Accept-Ranges", "bytes");
        resp.headers.put("Last-Modified", HTTP_DATE.format(a.lastModifiedTime().toInstant()));
        resp.file = f;
        resp.offset = 0;
        resp.length = len;
        String range = r == null ? null : r.headers.get("range");
        if (range != null) {
            long[] se = parseRange(range, len);
            if (se == null) {
                // not a single byte range we understand: the whole file
            } else if (se.length == 0) {
                Resp bad = text(416, "range not satisfiable\n");
                bad.headers.put("Content-Range", "bytes */" + len);
                bad.headers.put("Accept-Ranges", "bytes");
                bad.note = "range " + range;
                return bad;
            } else {
                resp.status = 206;
                resp.offset = se[0];
                resp.length = se[1] - se[0] + 1;
                resp.headers.put("Content-Range", "bytes " + se[0] + "-" + se[1] + "/" + len);
                resp.note = "range " + range;
            }
        }
        return resp;
    }

    /** {start, end} inclusive; an empty array when unsatisfiable; null when absent, malformed or multiple. */
    static long[] parseRange(String h, long len) {
        String s = h.trim();
        if (!s.toLowerCase(Locale.ROOT).startsWith("bytes=")) {
            return null;
        }
        s = s.substring(6).trim();
        if (s.contains(",")) {
            return null;
        }
        int dash = s.indexOf('-');
        if (dash < 0) {
            return null;
        }
        String a = s.substring(0, dash).trim();
        String b = s.substring(dash + 1).trim();
        try {
            if (a.isEmpty()) {
                if (b.isEmpty()) {
                    return null;
                }
                long n = Long.parseLong(b);
                if (n <= 0 || len == 0) {
                    return new long[0];
                }
                return new long[]{Math.max(0, len - n), len - 1};
            }
            long start = Long.parseLong(a);
            long end = b.isEmpty() ? Long.MAX_VALUE : Long.parseLong(b);
            if (start < 0 || end < start) {
                return null;
            }
            if (start >= len) {
                return new long[0];
            }
            return new long[]{start, Math.min(end, len - 1)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String contentType(String name) {
        switch (ext(name)) {
            case "mp4": return "video/mp4";
            case "m4v": return "video/x-m4v";
            case "mkv": return "video/x-matroska";
            case "avi": return "video/x-msvideo";
            case "mov": return "video/quicktime";
            case "ts": return "video/mp2t";
            case "flv": return "video/x-flv";
            case "rmvb": return "application/vnd.rn-realmedia-vbr";
            case "wmv": return "video/x-ms-wmv";
            case "3gp": return "video/3gpp";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "aac": return "audio/aac";
            case "flac": return "audio/flac";
            case "wav": return "audio/wav";
            case "ogg": return "audio/ogg";
            case "apk": return "application/vnd.android.package-archive";
            case "txt": return "text/plain; charset=utf-8";
            case "html":
            case "htm": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "xml": return "text/xml; charset=utf-8";
            case "pdf": return "application/pdf";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // http port: the files

    static Resp files(Req r) throws IOException {
        String path = percentDecodePath(r.rawPath);
        if (path == null) {
            return text(400, "bad path encoding\n");
        }
        path = cleanPath(path);
        Path f = local(path);
        if (f != null && Files.isRegularFile(f)) {
            return fileResp(r, f);
        }
        if (f != null && Files.exists(f)) {
            return text(404, "not a file: " + path + "\n");
        }
        // not on disk: a .Thumbs or poster "x2" name stands for an image that is
        Path img = imageFor(path, 0);
        if (img != null) {
            Resp resp = fileResp(r, img);
            resp.note = (resp.note + " served " + appPath(img)).trim();
            return resp;
        }
        return text(404, "not found: " + path + "\n");
    }

    // ---------------------------------------------------------------------------------------------------------------
    // mps port: protocol.csp

    static Resp protocol(Req r) {
        if (!"/protocol.csp".equals(r.rawPath)) {
            return jsonResp(404, err(RTN_UNKNOWN, "unknown path " + r.rawPath), false);
        }
        if (!"system".equals(r.param("fname")) || !"auto_update".equals(r.param("opt"))
                || !"get".equals(r.param("function"))) {
            return ok(err(RTN_UNKNOWN, "only fname=system&opt=auto_update&function=get"));
        }
        Resp resp = text(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<auto_update><local_version>"
                + fwVersion(fwXml) + "</local_version></auto_update>");
        resp.type = "text/xml; charset=utf-8";
        resp.note = "local_version " + fwVersion(fwXml);
        return resp;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // xctl port: dlna.csp

    static final class BoxError extends Exception {
        final int rtn;

        BoxError(int rtn, String msg) {
            super(msg);
            this.rtn = rtn;
        }
    }

    static Map<String, Object> err(int rtn, String msg) {
        return obj("rtn", rtn, "msg", msg);
    }

    static Resp dlna(Req r) throws IOException {
        if (!"/dlna.csp".equals(r.rawPath)) {
            return jsonResp(404, err(RTN_UNKNOWN, "unknown path " + r.rawPath), false);
        }
        String opt = r.param("opt");
        try {
            if (!"dlna".equals(r.param("fname"))) {
                throw new BoxError(RTN_UNKNOWN, "fname must be dlna");
            }
            switch (opt == null ? "" : opt) {
                case "heartbeat": return ok(obj("rtn", RTN_OK));
                case "getusbinfo": return getUsbInfo();
                case "querydir": return queryDir(r);
                case "getdownloadfiles": return getDownloadFiles(r);
                case "getrealvideo": return getRealVideo(r);
                case "get": return getFiles(r);
                case "getbackupdevs": return getBackupDevs();
                case "getbackupfiles": return getBackupFiles(r);
                case "getfiledata": return getFileData(r);
                case "getphotoalbum": return getPhotoAlbum(r);
                default: throw new BoxError(RTN_UNKNOWN, "unknown opt " + opt);
            }
        } catch (BoxError e) {
            // Whole-body decoders would turn a raw '%' in the message into an error of their own.
            boolean decoded = "getusbinfo".equals(opt) || "getrealvideo".equals(opt);
            return jsonResp("getfiledata".equals(opt) ? 404 : 200, err(e.rtn, e.getMessage()), decoded);
        }
    }

    static int intParam(Req r, String name, Integer def, int min) throws BoxError {
        String v = r.param(name);
        if (v == null || v.isEmpty()) {
            if (def == null) {
                throw new BoxError(RTN_BAD_PARAM, "missing " + name);
            }
            return def;
        }
        try {
            int n = Integer.parseInt(v.trim());
            if (n < min) {
                throw new BoxError(RTN_BAD_PARAM, name + " must be >= " + min + ": " + v);
            }
            return n;
        } catch (NumberFormatException e) {
            throw new BoxError(RTN_BAD_PARAM, name + " is not a number: " + v);
        }
    }

    static long longParam(Req r, String name) throws BoxError {
        String v = r.param(name);
        if (v == null || v.isEmpty()) {
            throw new BoxError(RTN_BAD_PARAM, "missing " + name);
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new BoxError(RTN_BAD_PARAM, name + " is not a number: " + v);
        }
    }

    static String pathParam(Req r) throws BoxError {
        String p = r.param("path");
        if (p == null || p.isEmpty()) {
            throw new BoxError(RTN_BAD_PARAM, "missing path");
        }
        return cleanPath(p);
    }

    static <T> List<T> page(List<T> all, int start, int count) {
        if (start >= all.size() || count <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(start, (int) Math.min((long) start + count, all.size())));
    }

    static Resp getUsbInfo() throws IOException {
        List<Object> parts = new ArrayList<>();
        for (Path p : partitions()) {
            String name = p.getFileName().toString();
            parts.add(obj("partName", name, "root", MEDIA + "/" + name));
        }
        List<Object> disks = new ArrayList<>();
        if (!parts.isEmpty()) {
            disks.add(obj("sn", diskSn, "partitionList", parts));
        }
        return jsonResp(200, obj("rtn", RTN_OK, "disklist", disks), true);
    }

    static Resp queryDir(Req r) throws BoxError, IOException {
        String path = pathParam(r);
        List<Object> list = new ArrayList<>();
        if (path.equals("/")) {
            list.add(obj("name", "media", "attribute", "0x01", "size", 0));
        } else if (path.equals(MEDIA)) {
            for (Path p : partitions()) {
                list.add(obj("name", pct(p.getFileName().toString(), false), "attribute", "0x01", "size", 0));
            }
        } else {
            Path dir = local(path);
            if (dir == null || !Files.isDirectory(dir)) {
                throw new BoxError(RTN_NOT_FOUND, "no such folder: " + path);
            }
            for (Path c : children(dir)) {
                boolean isDir = Files.isDirectory(c);
                list.add(obj("name", pct(c.getFileName().toString(), false), "attribute", isDir ? "0x01" : "0x02",
                        "size", isDir ? 0 : Files.size(c)));
            }
        }
        return ok(obj("rtn", RTN_OK, "path", path, "filelist", list));
    }

    static Resp getDownloadFiles(Req r) throws BoxError, IOException {
        int start = intParam(r, "start", 0, 0);
        int count = intParam(r, "count", 10000, 0);
        int fileType = intParam(r, "filetype", 0, 0);
        if (fileType != 0) {
            throw new BoxError(RTN_BAD_PARAM, "filetype: only 0 (all) is known");
        }
        List<Path> items = new ArrayList<>();
        for (Path p : partitions()) {
            Path d = p.resolve(DOWNLOADS);
            if (Files.isDirectory(d)) {
                items.addAll(children(d));
            }
        }
        items.sort(Comparator.comparingLong(StandInBox::mtime).reversed().thenComparing(StandInBox::appPath));
        List<Object> list = new ArrayList<>();
        for (Path f : page(items, start, count)) {
            boolean isDir = Files.isDirectory(f);
            list.add(obj("type", isDir ? 1 : 2, "path", pct(appPath(f), true), "size", isDir ? treeSize(f) : Files.size(f),
                    "time", mtime(f) / 1000, "name", f.getFileName().toString()));
        }
        return ok(obj("rtn", RTN_OK, "totle", items.size(), "filelist", list));
    }

    // ----- videos

    static final class VItem {
        int type;
        String videoname = "";
        String seriesname = "";
        long seriesid;
        int filecount;
        String filepath;
        long filesize;
        String imgpath = "";
        String imagepath = "";
        String firstletter;
        long time;
        String sortName;

        Map<String, Object> toJson() {
            return obj("type", type, "videoname", videoname, "seriesname", seriesname, "seriesid", seriesid,
                    "filecount", filecount, "filepath", filepath, "filesize", filesize, "imgpath", imgpath,
                    "imagepath", imagepath, "firstletter", firstletter);
        }
    }

    static VItem videoItem(Path v, String seriesName, long seriesId) throws IOException {
        VItem it = new VItem();
        it.type = 1;
        String name = v.getFileName().toString();
        it.videoname = name.substring(0, name.length() - ext(name).length() - 1);
        it.seriesname = seriesName;
        it.seriesid = seriesId;
        it.filepath = appPath(v);
        it.filesize = Files.size(v);
        Path poster = poster(v);
        it.imgpath = poster == null ? "" : appPath(poster);
        it.firstletter = firstLetter(it.videoname);
        it.time = mtime(v);
        it.sortName = it.videoname;
        return it;
    }

    static Resp getRealVideo(Req r) throws BoxError, IOException {
        int start = intParam(r, "start", 0, 0);
        int count = intParam(r, "count", null, 0);
        int sortBy = intParam(r, "sortby", 1, 0);
        int sortType = intParam(r, "sorttype", 0, 0);
        int category = intParam(r, "type", VIDEO_CATEGORY, Integer.MIN_VALUE);
        int seriesId = intParam(r, "seriesid", -1, Integer.MIN_VALUE);
        if (sortBy > 1) {
            throw new BoxError(RTN_BAD_PARAM, "sortby: 0 (time) or 1 (name)");
        }
        if (sortType > 1) {
            throw new BoxError(RTN_BAD_PARAM, "sorttype: 0 (ascending) or 1 (descending)");
        }
        if (category != VIDEO_CATEGORY) {
            throw new BoxError(RTN_BAD_PARAM, "type: only " + VIDEO_CATEGORY + " (all videos) is known");
        }

        // videos grouped by their folder; a folder (not a partition root) with >= 2 of them is a series
        Map<Path, List<Path>> byDir = new TreeMap<>();
        for (Path p : partitions()) {
            for (Path v : walk(p, StandInBox::isVideo, d -> false)) {
                byDir.computeIfAbsent(v.getParent(), k -> new ArrayList<>()).add(v);
            }
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        List<VItem> items = new ArrayList<>();
        int videoTotal = 0;
        int seriesTotal = 0;
        boolean found = seriesId == -1;
        for (Map.Entry<Path, List<Path>> e : byDir.entrySet()) {
            Path dir = e.getKey();
            List<Path> vids = e.getValue();
            vids.sort(Comparator.comparing((Path p) -> p.getFileName().toString(), collator));
            boolean series = vids.size() >= 2 && !dir.getParent().equals(root);
            if (!series) {
                if (seriesId == -1) {
                    for (Path v : vids) {
                        items.add(videoItem(v, "", 0));
                    }
                    videoTotal += vids.size();
                }
                continue;
            }
            String name = dir.getFileName().toString();
            long id = seriesId(appPath(dir));
            if (seriesId == -1) {
                VItem it = new VItem();
                it.type = 2;
                it.seriesname = name;
                it.seriesid = id;
                it.filecount = vids.size();
                it.filepath = appPath(dir);
                for (Path v : vids) {
                    it.filesize += Files.size(v);
                    it.time = Math.max(it.time, mtime(v));
                }
                Path cover = cover(dir, vids);
                it.imagepath = cover == null ? "" : appPath(cover);
                it.firstletter = firstLetter(name);
                it.sortName = name;
                items.add(it);
                videoTotal += vids.size();
                seriesTotal++;
            } else if (id == seriesId) {
                found = true;
                for (Path v : vids) {
                    items.add(videoItem(v, name, id));
                }
                videoTotal += vids.size();
            }
        }
        if (!found) {
            throw new BoxError(RTN_NOT_FOUND, "no series with id " + seriesId);
        }
        Comparator<VItem> cmp;
        if (sortBy == 0) {
            cmp = Comparator.comparingLong((VItem v) -> v.time).thenComparing(v -> v.sortName, collator);
        } else {
            cmp = Comparator.comparingInt((VItem v) -> letterRank(v.firstletter)).thenComparing(v -> v.sortName, collator);
        }
        cmp = cmp.thenComparing(v -> v.filepath);
        items.sort(sortType == 1 ? cmp.reversed() : cmp);
        List<Object> list = new ArrayList<>();
        for (VItem it : page(items, start, count)) {
            list.add(it.toJson());
        }
        return jsonResp(200, obj("rtn", RTN_OK, "videototle", videoTotal, "seriestotle", seriesTotal,
                "videolist", list), true);
    }

    /** A..Z first, then "#". */
    static int letterRank(String letter) {
        if (letter != null && letter.length() == 1 && letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z') {
            return letter.charAt(0) - 'A';
        }
        return 26;
    }

    /** Upper-case A-Z for a Latin letter or a common (GB2312 level 1) hanzi, else "#". */
    static String firstLetter(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char c = name.charAt(0);
        if (c < 128) {
            return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        }
        try {
            byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            if (b.length == 2) {
                int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
                if (code >= GB_LETTER_START[0] && code <= GB_LEVEL1_END) {
                    for (int i = GB_LETTER_START.length - 1; i >= 0; i--) {
                        if (code >= GB_LETTER_START[i]) {
                            return String.valueOf(GB_LETTERS.charAt(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // no GB2312 in this JDK
        }
        return "#";
    }

    static long seriesId(String appPath) {
        CRC32 crc = new CRC32();
        crc.update(appPath.getBytes(UTF_8));
        long id = crc.getValue() & 0x7fffffffL;
        return id == 0 ? 1 : id;
    }

    // ----- photos

    static boolean isBackupRoot(Path dir) {
        Path rel = root.relativize(dir);
        return rel.getNameCount() == 2 && rel.getFileName().toString().equals(BACKUP);
    }

    static final class Dev {
        String id;
        String brand;
        final List<Path> dirs = new ArrayList<>();
    }

    static Map<String, Dev> backupDevs() throws IOException {
        Map<String, Dev> devs = new LinkedHashMap<>();
        for (Path p : partitions()) {
            Path b = p.resolve(BACKUP);
            if (!Files.isDirectory(b)) {
                continue;
            }
            for (Path d : children(b)) {
                if (!Files.isDirectory(d)) {
                    continue;
                }
                String n = d.getFileName().toString();
                int sep = n.indexOf(DEV_SEP);
                String id = sep < 0 ? n : n.substring(0, sep);
                String brand = sep < 0 ? n : n.substring(sep + DEV_SEP.length());
                Dev dev = devs.computeIfAbsent(id, k -> new Dev());
                if (dev.id == null) {
                    dev.id = id;
                    dev.brand = brand;
                }
                dev.dirs.add(d);
            }
        }
        return devs;
    }

    static Resp getBackupDevs() throws IOException {
        List<Object> list = new ArrayList<>();
        for (Dev d : backupDevs().values()) {
            list.add(obj("id", d.id, "brand", d.brand));
        }
        return ok(obj("rtn", RTN_OK, "backupDevices", list));
    }

    static Resp getBackupFiles(Req r) throws BoxError, IOException {
        int start = intParam(r, "start", 0, 0);
        int count = intParam(r, "count", null, 0);
        String devid = r.param("devid");
        Map<String, Dev> devs = backupDevs();
        List<Path> dirs = new ArrayList<>();
        if (devid == null || devid.isEmpty()) {
            for (Dev d : devs.values()) {
                dirs.addAll(d.dirs);
            }
        } else {
            Dev d = devs.get(devid);
            if (d == null) {
                throw new BoxError(RTN_NOT_FOUND, "no backup device " + devid);
            }
            dirs.addAll(d.dirs);
        }
        List<Path> media = new ArrayList<>();
        for (Path d : dirs) {
            media.addAll(walk(d, p -> isImage(p) || isVideo(p), x -> false));
        }
        media.sort(Comparator.comparingLong(StandInBox::mtime).reversed().thenComparing(StandInBox::appPath));
        List<Object> list = new ArrayList<>();
        for (Path f : page(media, start, count)) {
            list.add(album(f));
        }
        return ok(obj("rtn", RTN_OK, "total", media.size(), "albumlist", list));
    }

    static Resp getFiles(Req r) throws BoxError, IOException {
        int start = intParam(r, "start", 0, 0);
        int count = intParam(r, "count", null, 0);
        String sortBy = r.param("sortby") == null ? "time" : r.param("sortby");
        String sortType = r.param("sorttype") == null ? "down" : r.param("sorttype");
        int tagId = intParam(r, "tagid", 0, Integer.MIN_VALUE);
        long type = longParam(r, "type");
        int business = intParam(r, "businesstype", BUSINESS_PERSONAL_IMAGES, Integer.MIN_VALUE);
        if (!sortBy.equals("time") && !sortBy.equals("name")) {
            throw new BoxError(RTN_BAD_PARAM, "sortby: time or name");
        }
        if (!sortType.equals("up") && !sortType.equals("down")) {
            throw new BoxError(RTN_BAD_PARAM, "sorttype: up or down");
        }
        if (type != TYPE_NON_BACKUP_IMAGES && type != TYPE_ALL_IMAGES) {
            throw new BoxError(RTN_BAD_PARAM, "type: " + TYPE_NON_BACKUP_IMAGES + " (non-backup images) or "
                    + TYPE_ALL_IMAGES + " (all images)");
        }
        if (business != BUSINESS_PERSONAL_IMAGES) {
            throw new BoxError(RTN_BAD_PARAM, "businesstype: only " + BUSINESS_PERSONAL_IMAGES + " (personal images)");
        }
        final boolean skipBackup = type == TYPE_NON_BACKUP_IMAGES;
        List<Path> images = new ArrayList<>();
        if (tagId <= 0) {
            // this box has no tags: a tag id selects nothing
            for (Path p : partitions()) {
                images.addAll(walk(p, StandInBox::isImage, d -> skipBackup && isBackupRoot(d)));
            }
        }
        Comparator<Path> cmp = sortBy.equals("time")
                ? Comparator.comparingLong(StandInBox::mtime)
                : Comparator.comparing((Path p) -> p.getFileName().toString(), Collator.getInstance(Locale.CHINA));
        cmp = cmp.thenComparing(StandInBox::appPath);
        images.sort(sortType.equals("down") ? cmp.reversed() : cmp);
        List<Object> list = new ArrayList<>();
        for (Path f : page(images, start, count)) {
            list.add(album(f));
        }
        return ok(obj("rtn", RTN_OK, "total", images.size(), "albumlist", list));
    }

    static Map<String, Object> album(Path f) throws IOException {
        BasicFileAttributes a = Files.readAttributes(f, BasicFileAttributes.class);
        String app = appPath(f);
        boolean img = isImage(f);
        int[] wh = img ? imageSize(f, a) : new int[]{0, 0};
        List<Object> thumbs = new ArrayList<>();
        thumbs.add(pct(thumbPath(app, "min", a.size()), true));
        thumbs.add(pct(thumbPath(app, "full", a.size()), true));
        long id = Long.parseLong(sha256Hex(app).substring(0, 15), 16);
        return obj("id", id, "path", pct(app, true), "time", a.lastModifiedTime().toMillis() / 1000,
                "thumblist", thumbs, "type", img ? 1 : 2, "size", a.size(), "duration", img ? 0 : videoSeconds(f, a),
                "rotation", 0, "width", wh[0], "height", wh[1]);
    }

    static Resp getPhotoAlbum(Req r) throws BoxError, IOException {
        String path = pathParam(r);
        int type = intParam(r, "type", 1, 0);
        if (type > 2) {
            throw new BoxError(RTN_BAD_PARAM, "type: 0, 1 or 2");
        }
        Path dir = local(path);
        if (dir == null || !Files.isDirectory(dir)) {
            throw new BoxError(RTN_NOT_FOUND, "no such folder: " + path);
        }
        List<Object> list = new ArrayList<>();
        int total = 0;
        for (Path c : children(dir)) {
            boolean isDir = Files.isDirectory(c);
            if (!isDir && !isImage(c)) {
                continue;
            }
            total++;
            if (type != 2) {
                list.add(obj("name", pct(c.getFileName().toString(), false), "path", pct(path, true),
                        "attribute", isDir ? "0x01" : "0x02", "size", isDir ? 0 : Files.size(c)));
            }
        }
        return ok(obj("rtn", RTN_OK, "path", pct(path, true), "total", total, "filelist", list));
    }

    static Resp getFileData(Req r) throws BoxError, IOException {
        String path = pathParam(r);
        int order = intParam(r, "order", 3, 1);
        if (order > 3) {
            throw new BoxError(RTN_BAD_PARAM, "order: 1 (small), 2 (large) or 3 (original)");
        }
        Path img = imageFor(path, 0);
        if (img == null) {
            throw new BoxError(RTN_NOT_FOUND, "no image for " + path);
        }
        // every order answers the original image
        Resp resp = fileResp(r, img);
        resp.note = (resp.note + " order " + order + " served " + appPath(img)).trim();
        return resp;
    }

    /**
     * The image that stands for an app path: an image itself; a video's poster; a series folder's cover; and for a
     * path that is not on disk, the .Thumbs form (…/.Thumbs/…/name_min_N.jpg, _full_) or a poster's "x2" name.
     */
    static Path imageFor(String appPath, int depth) throws IOException {
        if (depth > 2) {
            return null;
        }
        Path f = local(appPath);
        if (f != null && Files.exists(f)) {
            if (Files.isDirectory(f)) {
                return cover(f, null);
            }
            if (isImage(f)) {
                return f;
            }
            if (isVideo(f)) {
                return poster(f);
            }
            return null;
        }
        String original = thumbOriginal(appPath);
        if (original != null) {
            return imageFor(original, depth + 1);
        }
        if (appPath.endsWith("x2.jpg")) {
            return imageFor(appPath.substring(0, appPath.length() - "x2.jpg".length()) + ".jpg", depth + 1);
        }
        return null;
    }

    /** /a/b/c/d/e.jpg, min, 1024 -> /a/b/c/.Thumbs/d/e.jpg_min_1024.jpg (as MinFullPathUtil does). */
    static String thumbPath(String appPath, String kind, long size) {
        String[] seg = appPath.split("/");
        List<String> out = new ArrayList<>();
        int at = Math.min(4, seg.length - 1);
        for (int i = 0; i < seg.length - 1; i++) {
            if (i == at) {
                out.add(THUMBS);
            }
            out.add(seg[i]);
        }
        if (at == seg.length - 1) {
            out.add(THUMBS);
        }
        return String.join("/", out) + "/" + seg[seg.length - 1] + "_" + kind + "_" + size + ".jpg";
    }

    static String thumbOriginal(String appPath) {
        String[] seg = appPath.split("/");
        int at = -1;
        for (int i = 0; i < seg.length - 1; i++) {
            if (seg[i].equals(THUMBS)) {
                at = i;
                break;
            }
        }
        if (at < 0) {
            return null;
        }
        Matcher m = THUMB_NAME.matcher(seg[seg.length - 1]);
        if (!m.matches()) {
            return null;
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < seg.length - 1; i++) {
            if (i != at) {
                out.add(seg[i]);
            }
        }
        out.add(m.group(1));
        return String.join("/", out);
    }

    /** <base>.jpg, .jpeg or .png (then .gif, .bmp) beside the video. */
    static Path poster(Path video) throws IOException {
        String name = video.getFileName().toString();
        String base = name.substring(0, name.length() - ext(name).length() - 1);
        Path best = null;
        int bestRank = Integer.MAX_VALUE;
        for (Path c : children(video.getParent())) {
            String n = c.getFileName().toString();
            String e = ext(n);
            int rank = IMAGE_EXT.indexOf(e);
            if (rank >= 0 && n.length() == base.length() + e.length() + 1 && n.startsWith(base)
                    && Files.isRegularFile(c) && rank < bestRank) {
                best = c;
                bestRank = rank;
            }
        }
        return best;
    }

    /** cover|folder|poster.<image ext> in the folder, else the poster of its first video. */
    static Path cover(Path dir, List<Path> videos) throws IOException {
        List<Path> kids = children(dir);
        for (String want : COVER_NAMES) {
            for (Path c : kids) {
                String n = c.getFileName().toString();
                String e = ext(n);
                if (IMAGE_EXT.contains(e) && n.substring(0, n.length() - e.length() - 1).equalsIgnoreCase(want)
                        && Files.isRegularFile(c)) {
                    return c;
                }
            }
        }
        List<Path> vids = videos;
        if (vids == null) {
            vids = new ArrayList<>();
            for (Path c : kids) {
                if (isVideo(c) && Files.isRegularFile(c)) {
                    vids.add(c);
                }
            }
        }
        for (Path v : vids) {
            Path p = poster(v);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    static int[] imageSize(Path f, BasicFileAttributes a) {
        String key = f + "|" + a.size() + "|" + a.lastModifiedTime().toMillis();
        return imageSizeCache.computeIfAbsent(key, k -> {
            try (ImageInputStream in = ImageIO.createImageInputStream(f.toFile())) {
                if (in == null) {
                    return new int[]{0, 0};
                }
                Iterator<ImageReader> it = ImageIO.getImageReaders(in);
                if (!it.hasNext()) {
                    return new int[]{0, 0};
                }
                ImageReader rd = it.next();
                try {
                    rd.setInput(in, true, true);
                    return new int[]{rd.getWidth(0), rd.getHeight(0)};
                } finally {
                    rd.dispose();
                }
            } catch (Exception e) {
                return new int[]{0, 0};
            }
        });
    }

    /** Seconds, from the mvhd box of an MP4/MOV/3GP/M4V file; 0 for other formats or when it cannot be read. */
    static long videoSeconds(Path f, BasicFileAttributes a) {
        if (!MP4_FAMILY.contains(ext(f.getFileName().toString()))) {
            return 0;
        }
        String key = f + "|" + a.size() + "|" + a.lastModifiedTime().toMillis();
        return durationCache.computeIfAbsent(key, k -> {
            try (RandomAccessFile raf = new RandomAccessFile(f.toFile(), "r")) {
                long[] moov = findBox(raf, 0, raf.length(), "moov");
                long[] mvhd = moov == null ? null : findBox(raf, moov[0], moov[1], "mvhd");
                if (mvhd == null) {
                    return 0L;
                }
                raf.seek(mvhd[0]);
                int version = raf.readUnsignedByte();
                raf.skipBytes(3);
                long scale;
                long duration;
                if (version == 1) {
                    raf.skipBytes(16);
                    scale = raf.readInt() & 0xffffffffL;
                    duration = raf.readLong();
                } else {
                    raf.skipBytes(8);
                    scale = raf.readInt() & 0xffffffffL;
                    duration = raf.readInt() & 0xffffffffL;
                }
                return scale > 0 && duration > 0 ? duration / scale : 0L;
            } catch (Exception e) {
                return 0L;
            }
        });
    }

    /** {payload start, payload end} of the first box of that type in [from, to). */
    static long[] findBox(RandomAccessFile raf, long from, long to, String type) throws IOException {
        long pos = from;
        byte[] t = new byte[4];
        for (int guard = 0; pos + 8 <= to && guard < 100000; guard++) {
            raf.seek(pos);
            long size = raf.readInt() & 0xffffffffL;
            raf.readFully(t);
            long header = 8;
            if (size == 1) {
                size = raf.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < header) {
                return null;
            }
            if (new String(t, ISO_8859_1).equals(type)) {
                return new long[]{pos + header, Math.min(pos + size, to)};
            }
            pos += size;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // The disk

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i <= 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    static boolean isVideo(Path p) {
        return VIDEO_EXT.contains(ext(p.getFileName().toString()));
    }

    static boolean isImage(Path p) {
        return IMAGE_EXT.contains(ext(p.getFileName().toString()));
    }

    static boolean hidden(Path p) {
        return p.getFileName().toString().startsWith(".");
    }

    static long mtime(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    static long treeSize(Path dir) {
        long total = 0;
        for (Path f : walk(dir, x -> true, x -> false)) {
            try {
                total += Files.size(f);
            } catch (IOException e) {
                // gone meanwhile
            }
        }
        return total;
    }

    /** The partitions: the folder's non-hidden sub-folders, by name. */
    static List<Path> partitions() throws IOException {
        List<Path> out = new ArrayList<>();
        for (Path c : children(root)) {
            if (Files.isDirectory(c)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Non-hidden entries, folders first, then by name. */
    static List<Path> children(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path c : ds) {
                if (!hidden(c)) {
                    out.add(c);
                }
            }
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        out.sort(Comparator.comparing((Path p) -> !Files.isDirectory(p))
                .thenComparing(p -> p.getFileName().toString(), collator));
        return out;
    }

    /** Regular non-hidden files under start for which want holds, not entering hidden folders or skipped ones. */
    static List<Path> walk(Path start, Predicate<Path> want, Predicate<Path> skipDir) {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(start)) {
            return out;
        }
        try {
            Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                    if (!dir.equals(start) && (hidden(dir) || skipDir.test(dir))) {
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    if (attrs.isRegularFile() && !hidden(file) && want.test(file)) {
                        out.add(file);
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) {
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // partial result
        }
        return out;
    }

    /** Local file -> "/media/<partition>/…". */
    static String appPath(Path p) {
        StringBuilder sb = new StringBuilder(MEDIA);
        for (Path part : root.relativize(p)) {
            sb.append('/').append(part);
        }
        return sb.toString();
    }

    /** "/media/<partition>/…" -> local file; null for any other path or one with "." / ".." segments. */
    static Path local(String appPath) {
        String p = cleanPath(appPath);
        if (!p.startsWith(MEDIA + "/")) {
            return null;
        }
        String[] seg = p.substring(MEDIA.length() + 1).split("/");
        Path out = root;
        try {
            for (String s : seg) {
                if (s.isEmpty() || s.equals(".") || s.equals("..") || s.indexOf('\0') >= 0 || s.indexOf('\\') >= 0) {
                    return null;
                }
                out = out.resolve(s);
            }
        } catch (InvalidPathException e) {
            return null;
        }
        return out.normalize().startsWith(root) ? out : null;
    }

    /** Collapses repeated slashes, drops a trailing one, adds a leading one. */
    static String cleanPath(String p) {
        String s = p.trim().replaceAll("/{2,}", "/");
        if (!s.startsWith("/")) {
            s = "/" + s;
        }
        while (s.length() > 1 && s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /** Percent-encoded UTF-8; unreserved characters (and '/' when keepSlash) stay as they are; a space is %20. */
    static String pct(String s, boolean keepSlash) {
        StringBuilder sb = new StringBuilder();
        for (byte x : s.getBytes(UTF_8)) {
            int c = x & 0xff;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_'
                    || c == '.' || c == '~' || (keepSlash && c == '/')) {
                sb.append((char) c);
            } else {
                sb.append('%').append(HEX[c >> 4]).append(HEX[c & 15]);
            }
        }
        return sb.toString();
    }

    /** %XX decoding of a URL path ('+' stays '+'); null when an escape is malformed. */
    static String percentDecodePath(String raw) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%') {
                if (i + 2 >= raw.length()) {
                    return null;
                }
                int hi = Character.digit(raw.charAt(i + 1), 16);
                int lo = Character.digit(raw.charAt(i + 2), 16);
                if (hi < 0 || lo < 0) {
                    return null;
                }
                b.write(hi * 16 + lo);
                i += 2;
            } else {
                byte[] bytes = String.valueOf(c).getBytes(UTF_8);
                b.write(bytes, 0, bytes.length);
            }
        }
        return b.toString(UTF_8);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // JSON, hashing, logging

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof String) {
            String s = (String) o;
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object x : (Collection<?>) o) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, x);
            }
            sb.append(']');
        } else {
            writeJson(sb, String.valueOf(o));
        }
    }

    static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(HEX[(b >> 4) & 15]).append(HEX[b & 15]);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String oneLine(String s) {
        return s.replaceAll("[\\r\\n]+", " ").trim();
    }

    static void log(String line) {
        System.out.println(LocalTime.now().format(LOG_TIME) + " " + line.replaceAll("\\p{Cntrl}", "?"));
    }
}
