/*
 * Drives the app's video tab through TvHost with remote keys, against a box process whose disk
 * holds Apple, Kite, 小猫, Zebra, 1984 and a three-episode Series1 folder under sda1. Each test
 * starts the app on the tab, moves with keys, and checks the grid and navigator texts, the chosen
 * player and the saved settings, with TvHost.until covering the asynchronous loading. Player
 * choices are stored under DEFAULT_PLAYER_KEY as package|activity strings. A player outside this
 * package shows up only as an intent in host.foreign.
 */
package com.cyvolio.timealbum.tv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.library.vod.VodPlayerActivity;
import com.cyvolio.library.vod.VodPlayerParams;
import com.cyvolio.timealbum.tv.common.UrlConstants;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.response.DevObtainRealVideosResponse;
import com.cyvolio.timealbum.tv.ui.ImageRowBean;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.dialog.ChooseOpenVideoDialog;
import com.cyvolio.timealbum.tv.ui.more.VideoPlaySettingActivity;
import com.cyvolio.timealbum.tv.ui.video.DeviceVideoPlayRecord;
import com.cyvolio.timealbum.tv.ui.video.NavItemDataBean;
import com.cyvolio.timealbum.tv.ui.video.SeriesVideoListActivity;
import com.cyvolio.timealbum.tv.ui.video.VideoFragment;
import com.cyvolio.timealbum.tv.utils.LocalPlayRecordManager;
import com.cyvolio.timealbum.tv.utils.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video tab against the stand-in box: lists, letters, series, playing, the player menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class VideoTabTest {
    /**
     * Saved default for the built-in player, package and activity split by '|'; installOtherPlayer
     * splits OTHER the same way.
     */
    private static final String BUILT_IN = "com.cyvolio.library|com.cyvolio.library.vod.VodPlayerActivity";
    private static final String OTHER = "org.example.player|org.example.player.PlayActivity";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StandIns standIns = new StandIns();
    private final TvHost host = new TvHost();

    @Before
    public void box() throws Exception {
        File disk = tmp.newFolder("disk");
        for (String name : new String[]{"Apple.mp4", "Kite.mp4", "小猫.mp4", "Zebra.mkv", "1984.mp4",
                "Series1/ep1.mp4", "Series1/ep2.mp4", "Series1/ep3.mp4"}) {
            StandIns.file(disk, "sda1/" + name, 1000);
        }
        standIns.box(disk);
    }

    @After
    public void stop() {
        standIns.stop();
    }

    /** From the launcher to the loaded video tab: grid rows 最近添加 (1) and 所有视频 (3), row 1 selected. */
    private void startOnVideoTab() {
        // quiet stops TvHost printing the intents sent to other apps.
        host.quiet = true;
        host.start();
        // Waits up to 30 seconds for both the activity and the video list's adapter; list returns
        // null while an activity without that view is in front.
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity
                && list(R.id.ls_videolist) != null && list(R.id.ls_videolist).getAdapter() != null, 30000));
        host.waitMs(300);
    }

    private ListView list(int id) {
        return (ListView) host.foreground().findViewById(id);
    }

    private View focus() {
        return host.foreground().getWindow().getDecorView().findFocus();
    }

    /**
     * Unlike TvHost's texts, this keeps empty texts and views outside the visible area, in tree
     * order, which the index-based asserts rely on.
     */
    private List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView tv : TvHost.find(root, TextView.class)) {
            if (tv.isShown()) out.add(tv.getText().toString());
        }
        return out;
    }

    private List<String> navLetters() {
        List<String> out = new ArrayList<>();
        ListAdapter nav = list(R.id.ls_videonav).getAdapter();
        for (int i = 0; i < nav.getCount(); i++) {
            // Each navigator entry is an ImageRowBean whose first item is the NavItemDataBean with
            // the letter; any other shape throws ClassCastException.
            out.add(((NavItemDataBean) ((ImageRowBean) nav.getItem(i)).getItemList().get(0)).getNavStr());
        }
        return out;
    }

    private void keys(String... keys) {
        // Each step sends the key and then lets 200 ms run.
        for (String k : keys) host.step(k);
    }

    /** An installed video app besides the built-in player. */
    private void installOtherPlayer() {
        String[] p = OTHER.split("\\|");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = p[0];
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = p[0];
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = p[0];
        ri.activityInfo.name = p[1];
        ri.activityInfo.applicationInfo = pkg.applicationInfo;
        ri.nonLocalizedLabel = "OtherPlayer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
        Intent video = new Intent(Intent.ACTION_VIEW).setType("video/*").addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(video, ri);
    }

    private VodPlayerParams playing() {
        assertTrue(host.until(() -> host.foreground() instanceof VodPlayerActivity, 15000));
        // The params come from the player's start intent extra.
        return (VodPlayerParams) host.foreground().getIntent().getSerializableExtra(VodPlayerActivity.INTENT_KEY_VOD_PLAYER_PARAMS);
    }

    private void leavePlayer() {
        keys("back");   // a playing player asks for a second BACK
        // Sends a second BACK only if the first left the player in front; otherwise it would reach
        // the activity below.
        if (host.foreground() instanceof VodPlayerActivity) keys("back");
    }

    @Test
    public void videoTabListsVideosFilesLettersAndMovesWithTheDpad() {
        startOnVideoTab();
        List<String> shown = texts(list(R.id.ls_videolist));
        for (String t : new String[]{"最近添加", "所有视频", "Apple", "Kite", "Series1", "小猫", "Zebra", "1984"}) {
            assertTrue(t + " in " + shown, shown.contains(t));
        }
        // No play record exists yet, so there is no 最近播放 row.
        assertFalse(shown.contains("最近播放"));
        assertEquals(List.of("@", "A", "K", "S", "X", "Z", "#"), navLetters());

        // the grid's selection moves the navigator: 小猫 (4th of 所有视频) lights X
        keys("down", "right", "right", "right");
        // Row 4 of the navigator is X in the list above (@ 0, A 1, K 2, S 3, X 4).
        assertEquals(4, ((com.cyvolio.timealbum.tv.ui.CustomListViewBaseAdapter) list(R.id.ls_videonav).getAdapter()).getSelectedItem().row);
        // RIGHT past the last column enters the navigator, LEFT leaves it, UP from the top row reaches the title bar
        keys("right", "right", "right");
        assertEquals(R.id.ls_videonav, focus().getId());
        keys("left");
        assertEquals(R.id.ls_videolist, focus().getId());
        keys("up", "up");
        assertTrue(((MainTabActivity) host.foreground()).isTitleFocused());
        keys("down");
        assertFalse(((MainTabActivity) host.foreground()).isTitleFocused());
        assertEquals(R.id.ls_videolist, focus().getId());
    }

    @Test
    public void seriesTileOpensItsEpisodesAndPlayingOneQueuesTheLaterOnes() {
        // A saved default lets OK start the built-in player without asking.
        AppSettings.setString(UrlConstants.DEFAULT_PLAYER_KEY, BUILT_IN);
        startOnVideoTab();
        // DOWN reaches the 所有视频 row and two RIGHTs reach its third tile, Series1 (Apple, Kite,
        // Series1, ...).
        keys("down", "right", "right", "ok");
        assertTrue(host.until(() -> host.foreground() instanceof SeriesVideoListActivity
                && list(R.id.ls_serialvideolist).getAdapter() != null, 15000));
        host.waitMs(300);
        List<String> shown = texts(host.foreground().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Series1", "ep1", "ep2", "ep3")));

        // RIGHT selects ep2, so the player gets ep2 and the later ep3: two episodes, starting at
        // ep2's URL.
        keys("right", "ok");
        VodPlayerParams params = playing();
        assertEquals(2, params.getEpisodeCount());
        assertEquals("http://127.0.0.1:80/media/sda1/Series1/ep2.mp4", params.getCurrentEpisode().mUrl);
        // the player leaves its URL where the series list picks it up on its return
        android.content.SharedPreferences last = RuntimeEnvironment.getApplication().getSharedPreferences("XLMediaPlayer_PlayHistory", 0);
        assertEquals(params.getCurrentEpisode().mUrl, last.getString("XLMediaPlayer_LastVideoUrl", ""));
        leavePlayer();
        assertTrue(host.until(() -> host.foreground() instanceof SeriesVideoListActivity, 15000));
        // Back in the series list, the value has been taken and reset to empty.
        assertEquals("", last.getString("XLMediaPlayer_LastVideoUrl", ""));
    }

    @Test
    public void okWithNoDefaultAsksThenTheBuiltInPlayerPlaysAndTheRecordShows() {
        // With a second video app and no default, OK opens the chooser dialog.
        installOtherPlayer();
        startOnVideoTab();
        // The second tile of 所有视频 is Kite.
        keys("down", "right", "ok");
        ChooseOpenVideoDialog dialog = (ChooseOpenVideoDialog) TvHost.topDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(List.of("下载宝播放器", "OtherPlayer")));

        keys("down", "ok", "up", "ok");   // tick "set default", back up to the built-in player, play
        VodPlayerParams params = playing();
        assertEquals(1, params.getEpisodeCount());
        assertEquals("http://127.0.0.1:80/media/sda1/Kite.mp4", params.getCurrentEpisode().mUrl);
        // The ticked box saved the chosen built-in player as the default.
        assertEquals(BUILT_IN, AppSettings.getString(UrlConstants.DEFAULT_PLAYER_KEY, null));

        leavePlayer();
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 15000));
        host.waitMs(300);
        // Once a play record exists, the navigator's first entry is '&'.
        assertEquals("&", navLetters().get(0));
        // Scrolls the grid to its top, so the first texts come from the 最近播放 row, whose title
        // comes before the recorded Kite.
        list(R.id.ls_videolist).setSelection(0);
        host.waitMs(300);
        List<String> shown = texts(list(R.id.ls_videolist));
        assertEquals(shown.toString(), "最近播放", shown.get(0));
        assertEquals("Kite", shown.get(1));
    }

    @Test
    public void playerMenuAndPlaySettingsSaveTheDefaultThatTheNextOkUses() {
        installOtherPlayer();
        startOnVideoTab();
        // MENU → 选择播放器 → the players and 播放时询问 (marked); UP twice picks the built-in one
        keys("menu", "ok");
        List<String> shown = texts(host.foreground().findViewById(R.id.rl_menubar));
        assertTrue(shown.toString(), shown.containsAll(List.of("选择播放器", "下载宝播放器", "OtherPlayer", "播放时询问")));
        keys("up", "up", "ok");
        // The menu saves the choice at once, before it is closed.
        assertEquals(BUILT_IN, AppSettings.getString(UrlConstants.DEFAULT_PLAYER_KEY, null));
        keys("back");
        assertEquals(View.GONE, host.foreground().findViewById(R.id.rl_menubar).getVisibility());
        // With the default saved, OK on the first tile of 所有视频 plays Apple without the dialog.
        keys("down", "ok");
        assertEquals("http://127.0.0.1:80/media/sda1/Apple.mp4", playing().getCurrentEpisode().mUrl);
        leavePlayer();
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 15000));

        // More → 播放设置: the list shows the players; OK on OtherPlayer saves it
        keys("up", "up", "up", "up", "right", "right", "right", "down", "ok");
        assertTrue(host.until(() -> host.foreground() instanceof VideoPlaySettingActivity, 15000));
        host.waitMs(300);
        // The settings list shows the same players as the menu, with the ask-every-time entry
        // last.
        assertEquals(List.of("下载宝播放器", "OtherPlayer", "每次播放时询问"),
                texts(host.foreground().findViewById(R.id.ls_player)));
        keys("down", "ok");
        // One DOWN and OK saves OtherPlayer, in the same package|activity form as BUILT_IN.
        assertEquals(OTHER, AppSettings.getString(UrlConstants.DEFAULT_PLAYER_KEY, null));
        keys("back");
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 15000));
        // Back on the video tab, OK now finds OTHER as the default. No dialog appears, and the
        // start intent goes to the other package, so the host records it in foreign instead of
        // launching it.
        keys("up", "left", "left", "left", "down", "ok");
        assertTrue(TvHost.topDialog() == null);
        Intent other = host.foreign.get(host.foreign.size() - 1);
        // OTHER with '|' turned into '/' is ComponentName's flattened package/class form.
        assertEquals(OTHER.replace('|', '/'), other.getComponent().flattenToString());
        assertTrue(other.getDataString().startsWith("http://127.0.0.1:80/media/sda1/"));
    }

    /** A box that sends no letters or names, and a record stored with no file name, still give a right tab. */
    @Test
    public void lettersAndNamesWhenTheBoxSendsNoneAndARecordWithNoFileName() throws Exception {
        startOnVideoTab();
        VideoFragment fragment = null;
        for (Fragment f : ((MainTabActivity) host.foreground()).getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment) fragment = (VideoFragment) f;
        }
        // Reaches the fragment's loaded list by reflection. It then blanks every first letter and
        // changes two names, giving the state a box that sends no letters would leave.
        Field all = VideoFragment.class.getDeclaredField("mAllVideoList");
        all.setAccessible(true);
        for (DevObtainRealVideosResponse.RealVideoListItem item : (List<DevObtainRealVideosResponse.RealVideoListItem>) all.get(fragment)) {
            item.firstletter = "";
            if (item.videoname.equals("Apple")) item.videoname = "";   // named from its file
            if (item.videoname.equals("Kite")) item.videoname = "kite";
        }
        // Rebuilds the tab from the edited list.
        fragment.notifyVideoUI();
        host.waitMs(300);
        // The same seven entries come back: with firstletter blank, the letters come from the
        // names, so lowercase kite still falls under K and the nameless Apple under A.
        assertEquals(List.of("@", "A", "K", "S", "X", "Z", "#"), navLetters());
        // An item with an empty name is shown by its file name.
        assertTrue(texts(list(R.id.ls_videolist)).contains("Apple.mp4"));

        XZBDeviceManager.XZBTVLanDevice box = XZBDeviceManager.getInstance().getCurrentDevice();
        // Stores an older record with no fileName field, in the JSON form the app keeps under
        // PlayHistory_<box name>, keyed by the disk serial.
        RuntimeEnvironment.getApplication().getSharedPreferences("PlayHistory_" + box.getName(), 0).edit()
                .putString(box.getDiskSn(), "{\"deviceVideoPlayRecords\":[{\"videoName\":\"Old\",\"type\":1,\"filePath\":\"/media/sda1/Old.mp4\"}]}").commit();
        keys("down", "ok", "ok");
        playing();
        List<DeviceVideoPlayRecord.VideoPlayRecord> records = LocalPlayRecordManager.getInstance()
                .getVideoPlayRecords(host.foreground(), box.getName(), box.getDiskSn());
        // There are two records, newest first: the Apple just played, then the old one, kept
        // despite its missing file name.
        assertEquals(2, records.size());
        assertEquals("/media/sda1/Apple.mp4", records.get(0).filePath);
    }
}
