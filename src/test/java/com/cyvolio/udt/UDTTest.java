/*
 * Exercises the UDT JNI binding against libudt over 127.0.0.1. Sockets come from open, which
 * records them in opened so that tearDown closes them newest first. pair builds a connected client
 * and accepted peer by binding a server to port 0, reading back the port it got and accepting on a
 * pool thread while the client connects. Addresses are byte arrays written by loopback and read by
 * port, and integer options pass through bytesOf and intOf in native byte order. startup runs
 * before each test and cleanup once after all of them. The tests cover socket states and
 * addresses, stream data, file transfer and counters, datagram boundaries, and epoll and select
 * readiness.
 */
package com.cyvolio.udt;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The JNI glue over libudt, with pairs of UDT sockets on 127.0.0.1.
 */
public class UDTTest {
    // Linux values, the same on x86 and Arm
    private static final int AF_INET = 2;
    private static final int SOCK_STREAM = 1;
    private static final int SOCK_DGRAM = 2;
    private static final int UDT_EPOLL_IN = 0x1;
    /**
     * UDT error codes as getlasterror_code returns them; CONNECTED is the raw state number that
     * the UDT_STATE option yields, unlike the enum that getsockstate returns.
     */
    private static final int EINVSOCK = 5004;
    private static final int ETIMEOUT = 6003;
    private static final int CONNECTED = 5;

    private static final UDT udt = new UDT();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs the calls that block until the other side acts, such as accept and sendfile, beside the
     * test thread; shutdownNow in tearDown interrupts any that are left.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Every socket in the order it was made, accepted ones included.
     */
    private final List<Integer> opened = new ArrayList<>();

    @Before
    public void setUp() {
        assertEquals(0, udt.startup());
    }

    @After
    public void tearDown() {
        // Reverse order closes the accepted peer and the client before the server they came from;
        // a socket the test already closed is closed again and that result is not checked.
        for (int i = opened.size() - 1; i >= 0; i--) {
            udt.close(opened.get(i));
        }
        pool.shutdownNow();
    }

    @AfterClass
    public static void cleanUp() {
        udt.cleanup();
    }

    @Test(timeout = 20000)
    public void connectsOnLoopbackWithAddressesStatesAndErrors() throws Exception {
        int server = open(SOCK_STREAM);
        assertEquals(UDT.UDTSTATUS.INIT, udt.getsockstate(server));
        // Port 0 lets the system choose a free port, which getsockname then reads back.
        assertEquals(0, udt.bind(server, loopback(0), 20));
        assertEquals(UDT.UDTSTATUS.OPENED, udt.getsockstate(server));
        UDT.sockaddr local = addr();
        assertEquals(0, udt.getsockname(server, local, 20));
        assertEquals(AF_INET, local.sa_family);
        // Bytes 0 and 1 of sa_data hold the port, big-endian, and bytes 2 to 5 the IPv4 address,
        // the layout that loopback writes.
        assertArrayEquals(new byte[] {127, 0, 0, 1}, Arrays.copyOfRange(local.sa_data, 2, 6));
        assertEquals(0, udt.listen(server, 4));
        assertEquals(UDT.UDTSTATUS.LISTENING, udt.getsockstate(server));

        UDT.sockaddr from = addr();
        // accept blocks until a client connects, so it runs on the pool; from receives the
        // client's address.
        Future<Integer> accepted = pool.submit(() -> udt.accept(server, from, 20));
        int client = open(SOCK_STREAM);
        assertEquals(0, udt.bind2(client, 0));
        assertEquals(UDT.UDTSTATUS.OPENED, udt.getsockstate(client));
        assertEquals(0, udt.connect(client, loopback(port(local)), 20));
        // The 5 s bound turns a connect that never arrives into a failure rather than a hang.
        int peer = accepted.get(5, TimeUnit.SECONDS);
        opened.add(peer);
        assertEquals(UDT.UDTSTATUS.CONNECTED, udt.getsockstate(client));

        // accept and getpeername both name the client's own address
        UDT.sockaddr clientName = addr();
        UDT.sockaddr peerName = addr();
        assertEquals(0, udt.getsockname(client, clientName, 20));
        assertEquals(0, udt.getpeername(peer, peerName, 20));
        assertTrue(port(clientName) > 0);
        // The first six bytes cover the port and the address, so this compares the whole endpoint.
        assertArrayEquals(Arrays.copyOf(clientName.sa_data, 6), Arrays.copyOf(peerName.sa_data, 6));
        assertArrayEquals(Arrays.copyOf(clientName.sa_data, 6), Arrays.copyOf(from.sa_data, 6));

        // options by ordinal: UDT_STATE reads the native number, RCVTIMEO round-trips
        byte[] opt = new byte[4];
        // The return value is the option's length, 4 bytes for an int.
        assertEquals(4, udt.getsockopt(client, 0, UDT.SOCKOPT.UDT_STATE, opt, 4));
        assertEquals(CONNECTED, intOf(opt));
        assertEquals(0, udt.setsockopt(peer, 0, UDT.SOCKOPT.UDT_RCVTIMEO, bytesOf(3000), 4));
        assertEquals(4, udt.getsockopt(peer, 0, UDT.SOCKOPT.UDT_RCVTIMEO, opt, 4));
        assertEquals(3000, intOf(opt));

        assertEquals(0, udt.close(client));
        assertEquals(UDT.UDTSTATUS.CLOSED, udt.getsockstate(client));
        // Sending on a closed socket fails with -1 and leaves EINVSOCK as the last error.
        assertEquals(-1, udt.send(client, new byte[1], 1, 0));
        assertEquals(EINVSOCK, udt.getlasterror_code());
        assertTrue(new String(udt.getlasterror_desc(), US_ASCII).contains("socket"));
        assertNotNull(udt.getlasterror());
    }

    @Test(timeout = 30000)
    public void streamCarriesDataAndFilesAndCountsThem() throws Exception {
        int[] pair = pair(SOCK_STREAM);
        int client = pair[0];
        int peer = pair[1];
        byte[] hello = "hello udt, and more".getBytes(US_ASCII);
        // The length argument limits the send, so only the first 9 bytes, "hello udt", go out.
        assertEquals(9, udt.send(client, hello, 9, 0));
        byte[] got = new byte[64];
        // recv returns as much as has arrived, up to the 64-byte buffer, here the 9 bytes sent.
        int n = udt.recv(peer, got, got.length, 0);
        assertEquals("hello udt", new String(got, 0, n, US_ASCII));

        byte[] data = new byte[300000];
        new Random(7).nextBytes(data);
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        // Offset 1000 and size 250000 send bytes 1000 to 250999 of the stream in 4096-byte blocks;
        // this blocks until the peer reads, so it runs on the pool.
        Future<Long> sent = pool.submit(() -> udt.sendfile(client, in, 1000, 250000, 4096));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(250000, udt.recvfile(peer, out, 0, 250000, 10000));
        assertEquals(250000, (long) sent.get(5, TimeUnit.SECONDS));
        assertArrayEquals(Arrays.copyOfRange(data, 1000, 251000), out.toByteArray());
        // 300000 - 251000 = 49000 bytes stay unread, so sendfile skipped exactly 1000 bytes and
        // read no further than it sent.
        assertEquals(data.length - 251000, in.available());

        File src = tmp.newFile();
        File dst = tmp.newFile();
        Files.write(src.toPath(), data);
        // The 2 variants take the file's path as bytes instead of a stream.
        Future<Long> sent2 = pool.submit(() -> udt.sendfile2(client, src.getPath().getBytes(), 0, data.length, 65536));
        assertEquals(data.length, udt.recvfile2(peer, dst.getPath().getBytes(), 0, data.length, 65536));
        assertEquals(data.length, (long) sent2.get(5, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));

        UDT.TRACEINFO perf = new UDT.TRACEINFO();
        assertEquals(0, udt.perfmon(client, perf, true));
        assertTrue(perf.msTimeStamp > 0);
        // 9 + 250000 + 300000 is about 550000 bytes; at no more than 1500 bytes per packet that
        // needs at least 366 packets.
        assertTrue(perf.pktSentTotal >= 550000 / 1500);
        assertTrue(perf.pktSent > 0);
        assertTrue(perf.pktRecvACKTotal > 0);
        assertTrue(perf.mbpsSendRate > 0);
        assertTrue(perf.pktFlowWindow > 0);
        assertTrue(perf.byteAvailSndBuf > 0);
        UDT.TRACEINFO again = new UDT.TRACEINFO();
        // The first perfmon call cleared the interval counters, so pktSent now counts only what
        // followed, while the running total cannot shrink.
        assertEquals(0, udt.perfmon(client, again, false));
        assertTrue(again.pktSent < perf.pktSent);
        assertTrue(again.pktSentTotal >= perf.pktSentTotal);
    }

    @Test(timeout = 20000)
    public void datagramsKeepMessageBoundaries() throws Exception {
        int[] pair = pair(SOCK_DGRAM);
        byte[] first = "first-and-more".getBytes(US_ASCII);
        byte[] second = "second message".getBytes(US_ASCII);
        // A length of 5 sends "first" as one message; a TTL of -1 gives it no expiry and true
        // keeps it in order.
        assertEquals(5, udt.sendmsg(pair[0], first, 5, -1, true));
        assertEquals(second.length, udt.sendmsg(pair[0], second, second.length, -1, true));
        byte[] buf = new byte[64];
        // Each recvmsg returns exactly one message, however much room the 64-byte buffer leaves.
        assertEquals(5, udt.recvmsg(pair[1], buf, buf.length));
        assertEquals("first", new String(buf, 0, 5, US_ASCII));
        assertEquals(second.length, udt.recvmsg(pair[1], buf, buf.length));
        assertEquals("second message", new String(buf, 0, second.length, US_ASCII));
    }

    @Test(timeout = 20000)
    public void epollAndSelectReportReadiness() throws Exception {
        int[] pair = pair(SOCK_STREAM);
        int client = pair[0];
        int peer = pair[1];
        int eid = udt.epoll_create();
        assertTrue(eid >= 0);
        assertEquals(0, udt.epoll_add_usock(eid, peer, new int[] {UDT_EPOLL_IN}));
        // Seeded with -7 to show that epoll_wait empties the set before filling it.
        Set<Integer> ready = new HashSet<>(Collections.singleton(-7));
        // With nothing to read, a 100 ms wait fails with -1 and ETIMEOUT and leaves the set empty.
        assertEquals(-1, udt.epoll_wait(eid, ready, null, 100, null, null));
        assertEquals(ETIMEOUT, udt.getlasterror_code());
        assertTrue(ready.isEmpty());

        assertEquals(4, udt.send(client, "ping".getBytes(US_ASCII), 4, 0));
        assertEquals(1, udt.epoll_wait(eid, ready, null, 5000, null, null));
        assertEquals(Collections.singleton(peer), ready);
        int[] fds = new int[4];
        int[] num = new int[1];
        int[] wnum = {4};
        // The read list holds 4 slots; num returns the ready readers, 1, and wnum goes in as the
        // write list's room, 4, and comes back as its count, 0.
        assertEquals(1, udt.epoll_wait2(eid, fds, new int[4], null, null, 1000, num, wnum, null, null));
        assertEquals(1, num[0]);
        assertEquals(peer, fds[0]);
        assertEquals(0, wnum[0]);

        // only the ready socket stays in the set and the lists
        UDT.udset reads = new UDT.udset();
        reads.ud_set = new HashSet<>(Arrays.asList(peer, client));
        UDT.timeval tv = new UDT.timeval();
        tv.tv_sec = 1;
        // select with a 1 s timeout removes every socket that is not ready from the set it is
        // given.
        assertEquals(1, udt.select(2, reads, null, null, tv));
        assertEquals(Collections.singleton(peer), reads.ud_set);
        // Seeded with -7 to show that selectEx replaces the list's contents.
        List<Integer> readable = new ArrayList<>(Collections.singleton(-7));
        assertEquals(1, udt.selectEx(Arrays.asList(peer, client), readable, null, null, 1000));
        assertEquals(Collections.singletonList(peer), readable);

        assertEquals(0, udt.epoll_remove_usock(eid, peer));
        assertEquals(0, udt.epoll_release(eid));
    }

    /** A connected pair {client, accepted}. */
    private int[] pair(int type) throws Exception {
        int server = open(type);
        assertEquals(0, udt.bind(server, loopback(0), 20));
        UDT.sockaddr local = addr();
        assertEquals(0, udt.getsockname(server, local, 20));
        assertEquals(0, udt.listen(server, 4));
        // null with length 0 because the pair does not need the client's address.
        Future<Integer> accepted = pool.submit(() -> udt.accept(server, null, 0));
        int client = open(type);
        assertEquals(0, udt.connect(client, loopback(port(local)), 20));
        int peer = accepted.get(5, TimeUnit.SECONDS);
        assertTrue(peer >= 0);
        opened.add(peer);
        // libudt's recvmsg sits out the whole UDT_RCVTIMEO even once a message is in, so datagram
        // pairs keep the blocking default and rely on the test's timeout
        for (int s : type == SOCK_STREAM ? new int[] {client, peer} : new int[0]) {
            assertEquals(0, udt.setsockopt(s, 0, UDT.SOCKOPT.UDT_RCVTIMEO, bytesOf(5000), 4));
        }
        return new int[] {client, peer};
    }

    private int open(int type) {
        // A descriptor of 0 or more means the socket was made.
        int s = udt.socket(AF_INET, type, 0);
        assertTrue(s >= 0);
        opened.add(s);
        return s;
    }

    private static UDT.sockaddr addr() {
        UDT.sockaddr a = new UDT.sockaddr();
        a.sa_data = new byte[20];
        return a;
    }

    private static UDT.sockaddr loopback(int port) {
        UDT.sockaddr a = addr();
        a.sa_family = AF_INET;
        // Port in network order, for example 9000 = 0x2328 gives bytes 0x23 and 0x28; the address
        // takes bytes 2 to 5, where 3 and 4 stay 0 for 127.0.0.1.
        a.sa_data[0] = (byte) (port >> 8);
        a.sa_data[1] = (byte) port;
        a.sa_data[2] = 127;
        a.sa_data[5] = 1;
        return a;
    }

    private static int port(UDT.sockaddr a) {
        // The masks undo sign extension: without them a byte such as 0x95 would be read as -107.
        return (a.sa_data[0] & 0xff) << 8 | (a.sa_data[1] & 0xff);
    }

    private static byte[] bytesOf(int v) {
        // Native order, because the native side reads the option value as a raw int in the
        // machine's own byte order.
        return ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(v).array();
    }

    private static int intOf(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.nativeOrder()).getInt();
    }
}
