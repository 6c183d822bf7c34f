/*
 * Robolectric tests that run the launcher with a temporary disk and check what it stores and
 * shows. The first two tests build the disk and pass it to standIns.box before starting the
 * launcher through home; the third starts first and calls standIns.box only after a Refresh.
 * assertOnline requires exactly one device row, plus the online title, the device layout and a
 * pager adapter on screen. The @After method stops standIns after every test.
 */
package com.cyvolio.timealbum.tv;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.db.DBManager;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.searcher.XLDevHandle;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.picture.new_photo_menu.PhotoMenuFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Starting with a box: search, heartbeat, firmware version, and Refresh from the no-device view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class BoxStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StandIns standIns = new StandIns();

    @After
    public void stop() {
        standIns.stop();
    }

    private File disk() throws Exception {
        // TemporaryFolder.newFolder fails when the folder already exists, so each test calls
        // disk() once. The disk holds only sda1/a.txt.
        File disk = tmp.newFolder("disk");
        StandIns.file(disk, "sda1/a.txt", 10);
        return disk;
    }

    /** Starts the launcher and waits for the home screen. */
    private static TvHost home() {
        TvHost host = new TvHost();
        host.start();
        // Waits up to 25 s for MainTabActivity, then 500 ms more so the screen settles before
        // callers read views.
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 25000));
        host.waitMs(500);
        return host;
    }

    private static void assertOnline(TvHost host) {
        List<XLDevHandle> rows = DBManager.getInstance().queryAllDeviceInfo();
        // Exactly one row is required, so a second stored copy or a dropped row both fail here.
        assertEquals(1, rows.size());
        // The name must be the fixed prefix followed by four uppercase hex digits.
        assertTrue(rows.get(0).getName().matches("下载宝[0-9A-F]{4}"));
        View screen = host.foreground().getWindow().getDecorView();
        // The device title is the stored name followed by "(在线)".
        assertEquals(rows.get(0).getName() + "(在线)", ((TextView) screen.findViewById(R.id.tv_devicename)).getText().toString());
        assertTrue(screen.findViewById(R.id.layout_device).isShown());
        assertNotNull(((ViewPager) screen.findViewById(R.id.viewpager_maintab)).getAdapter());
    }

    @Test
    public void firstStartSearchesAndStoresTheBoxThenTheNextStartFindsItByHeartbeat() throws Exception {
        standIns.box(disk());
        assertOnline(home());
        assertEquals(190, XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode());
        // a second start pings the stored box: a search would store it a second time
        assertOnline(home());
    }

    @Test
    public void aVersionOfZeroInTheReplyIsReadFromTheXml() throws Exception {
        // Even with "0" as the first extra argument, the current device must report ROM version
        // 190.
        standIns.box(disk(), "0", "190");
        assertOnline(home());
        assertEquals(190, XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode());
    }

    @Test
    public void aStoredBoxThatIsDownIsDroppedAndRefreshFindsItOnceItIsUp() throws Exception {
        // standIns.box has not run yet, so the launcher must show the no-device view and delete
        // this stored row.
        DBManager.getInstance().insertDeviceInfo("730CBAEA-6954-AB12-0000-000000000000", "127.0.0.1", "下载宝AB12", 190, 0, 1, 80, 81, 8200);
        TvHost host = home();
        View screen = host.foreground().getWindow().getDecorView();
        assertTrue(screen.findViewById(R.id.layout_nodevice).isShown());
        assertTrue(DBManager.getInstance().queryAllDeviceInfo().isEmpty());

        host.step("ok");   // Refresh, with the box still down for the first try
        standIns.box(disk());
        // Waits up to 15 s for the device layout, then 500 ms before assertOnline reads the
        // screen.
        assertTrue(host.until(() -> screen.findViewById(R.id.layout_device).isShown(), 15000));
        host.waitMs(500);
        assertOnline(host);
        boolean newPhotoMenu = false;
        for (Object f : ((FragmentActivity) host.foreground()).getSupportFragmentManager().getFragments()) {
            // Using |= lets the check pass if any fragment, at any position, is a
            // PhotoMenuFragment.
            newPhotoMenu |= f instanceof PhotoMenuFragment;
        }
        assertTrue(newPhotoMenu);   // firmware 190 found by Refresh selects the new photo menu
    }
}
