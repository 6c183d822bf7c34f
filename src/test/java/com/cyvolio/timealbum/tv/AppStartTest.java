/*
 * Robolectric tests of the launcher with no box present. The first inserts, reads back and deletes
 * one device row through DBManager. The second waits for the home screen, checks the no-device
 * view and its focused Refresh button, and counts SearchedEndEvent posts on the default EventBus
 * across two Refresh presses. It then adds the photo menu fragment to check its empty view.
 */
package com.cyvolio.timealbum.tv;

import android.view.View;

import com.cyvolio.timealbum.tv.db.DBManager;
import com.cyvolio.timealbum.tv.event.SearchedEndEvent;
import com.cyvolio.timealbum.tv.searcher.XLDevHandle;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.picture.new_photo_menu.PhotoMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class AppStartTest {

    @Test
    public void applicationOpensTheDatabaseThatStoresTheBox() {
        // Confirms that the application Robolectric created is the same object
        // TimeAlbumTVApplication.getInstance returns.
        assertSame(RuntimeEnvironment.getApplication(), TimeAlbumTVApplication.getInstance());
        DBManager db = DBManager.getInstance();
        // Of these arguments, the assertions read back the id, the IP, 190 through getRomVersion
        // and 8200 through getXctlPort.
        db.insertDeviceInfo("730CBAEA-6954-AB12", "127.0.0.1", "下载宝AB12", 190, 0, 1, 80, 81, 8200);
        List<XLDevHandle> all = db.queryAllDeviceInfo();
        assertEquals(1, all.size());
        XLDevHandle box = all.get(0);
        assertEquals("730CBAEA-6954-AB12", box.getID());
        assertEquals("127.0.0.1", box.getIP());
        assertEquals(190, box.getRomVersion());
        assertEquals(8200, box.getXctlPort());
        db.deleteAllDevice();
        assertTrue(db.queryAllDeviceInfo().isEmpty());
    }

    /** Counts the ends of the box searches. */
    public static class Searches {
        /**
         * EventBus finds onEvent by name on this public class and adds one for each
         * SearchedEndEvent.
         */
        int ended;

        public void onEvent(SearchedEndEvent event) {
            ended++;
        }
    }

    @Test
    public void withNoBoxTheLauncherEndsOnTheNoDeviceViewAndEachRefreshSearchesThreeTimes() {
        TvHost host = new TvHost();
        host.start();
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 25000));
        host.waitMs(500);
        View screen = host.foreground().getWindow().getDecorView();
        for (int id : new int[]{R.id.btn_refreshdevice, R.id.btn_buydevice, R.id.btn_qa}) {
            assertTrue(screen.findViewById(id).isShown());
        }
        assertTrue(screen.findViewById(R.id.layout_nodevice).isShown());
        // Focus sits on Refresh, so each "ok" step below presses it.
        assertSame(screen.findViewById(R.id.btn_refreshdevice), screen.findFocus());
        Searches searches = new Searches();
        EventBus.getDefault().register(searches);
        try {
            for (int refresh = 1; refresh <= 2; refresh++) {
                host.step("ok");
                // The counter is never reset, so the target is cumulative: 3 after the first
                // press, 6 after the second.
                int all = 3 * refresh;
                assertTrue(host.until(() -> searches.ended == all && TvHost.topDialog() == null, 25000));
                assertTrue(screen.findViewById(R.id.layout_nodevice).isShown());
            }
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the listener on the
            // shared default bus.
            EventBus.getDefault().unregister(searches);
        }
        PhotoMenuFragment photos = PhotoMenuFragment.newInstance();   // the photo menu with no box: its empty view
        ((MainTabActivity) host.foreground()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, photos).commit();
        host.waitMs(300);
        assertTrue(photos.getView().findViewById(R.id.layout_emptyview).isShown());
    }
}
