package com.cyvolio.timealbum.tv;

import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.VolleyManager;
import com.cyvolio.timealbum.tv.net.protocol.CheckDevUpdateInfoRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevGetUsbInfoRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevPingRequest;
import com.cyvolio.timealbum.tv.net.response.XLUSBInfoResponse;
import com.cyvolio.timealbum.tv.searcher.DeviceSearchManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request classes against the stand-in box: the callback path, the Rx path and their error branches. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * Gives each test its own folder for the disk contents, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StandIns standIns = new StandIns();
    /**
     * Used only for until, which advances the main looper, where Volley delivers the callbacks,
     * between checks.
     */
    private final TvHost host = new TvHost();

    @Before
    public void box() {
        XZBDeviceManager.getInstance().setCurrentDevice(new DeviceSearchManager.UDPSearchDevice(
                "730CBAEA-6954-AB12", "box", "127.0.0.1", 190, 0, 1, 80, 81, 8200));
    }

    @After
    public void stop() {
        standIns.stop();
    }

    /**
     * Sends one USB-info request and waits up to 15 seconds. The reference holds the DiskInfo on
     * success, the failure text on failure, or null if neither came in time, so the callers' casts
     * show which branch ran.
     */
    private AtomicReference<Object> usbInfo() {
        AtomicReference<Object> result = new AtomicReference<>();
        VolleyManager.getInstance().getQueue().add(new DevGetUsbInfoRequest("127.0.0.1",
                new DevGetUsbInfoRequest.GetUsbInfoCallbackListener() {
                    @Override
                    public void getUsbInfoSuccess(XLUSBInfoResponse.DiskInfo diskInfo) {
                        result.set(diskInfo);
                    }

                    @Override
                    public void getUsbInfoFail(String content) {
                        result.set(content);
                    }
                }).toVolleyRequest());
        host.until(() -> result.get() != null, 15000);
        return result;
    }

    @Test
    public void usbInfoIsDecodedOnTheCallbackPathAndReadThroughExposeOnTheRxPath() throws Exception {
        File disk = tmp.newFolder("disk");
        // The folder name mixes non-ASCII characters, a space and a plus, so the asserts below
        // check that all three survive decoding, both in the partition name and in the /media
        // root.
        new File(disk, "电影 a+b").mkdirs();
        standIns.box(disk);

        XLUSBInfoResponse.DiskInfo info = (XLUSBInfoResponse.DiskInfo) usbInfo().get();
        assertEquals("电影 a+b", info.partitionList.get(0).partName);
        assertEquals("/media/电影 a+b", info.partitionList.get(0).root);

        AtomicReference<XLUSBInfoResponse> rx = new AtomicReference<>();
        DevGetUsbInfoRequest.getObservable("127.0.0.1").subscribeOn(Schedulers.io()).subscribe(rx::set);
        assertTrue(host.until(() -> rx.get() != null, 15000));
        assertEquals(0, rx.get().rtn);
        // The Rx response's first disk has the same sn as the callback result, so both paths
        // decode the same answer.
        assertEquals(info.sn, rx.get().disklist.get(0).sn);
    }

    @Test
    public void usbInfoErrorsGiveTheirCodes() throws Exception {
        standIns.box(tmp.newFolder("empty"));
        // An empty disk folder gives error code 022; with the box stopped, nothing answers on the
        // port and code 026 comes back.
        assertTrue(((String) usbInfo().get()).contains("错误码022"));
        standIns.stop();
        assertTrue(((String) usbInfo().get()).contains("错误码026"));
    }

    @Test
    public void heartbeatAndFirmwareXml() throws Exception {
        // The extra arguments go onto the box's command line; the 183 comes back below as the
        // local version code.
        standIns.box(tmp.newFolder("disk"), "0", "183");
        AtomicReference<Boolean> alive = new AtomicReference<>();
        DevPingRequest.PingDeviceCallbackListener ping = new DevPingRequest.PingDeviceCallbackListener() {
            @Override
            public void pingDeviceSuccess() {
                alive.set(true);
            }

            @Override
            public void pingDeviceFail() {
                alive.set(false);
            }
        };
        VolleyManager.getInstance().getQueue().add(new DevPingRequest("127.0.0.1", ping).toVolleyRequest());
        assertTrue(host.until(() -> alive.get() != null, 15000) && alive.get());

        AtomicReference<Integer> version = new AtomicReference<>();
        CheckDevUpdateInfoRequest.getObservable("127.0.0.1").subscribeOn(Schedulers.io())
                .subscribe(r -> version.set(r.getLocalVersionCode()));
        assertTrue(host.until(() -> version.get() != null, 15000));
        assertEquals(183, (int) version.get());

        standIns.stop();
        // Cleared so that the wait below sees only the answer to the second ping, which fails now
        // that the box is stopped.
        alive.set(null);
        VolleyManager.getInstance().getQueue().add(new DevPingRequest("127.0.0.1", ping).toVolleyRequest());
        assertTrue(host.until(() -> alive.get() != null, 15000) && !alive.get());
    }
}
