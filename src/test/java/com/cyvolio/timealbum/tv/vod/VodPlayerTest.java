/*
 * Drives the built-in video player end to end on a simulated TV. startBoxAndApp writes three
 * episode files on the box served by standIns, starts the app through TvHost and waits for the
 * video tab. Each test then opens VodPlayerActivity through VodUtil and steers it with remote keys
 * and taps, reading the player's state from its views: the title, the elapsed time, the loading
 * views and the top dialog. One test walks pause, seeking, the setting bar, next and previous, the
 * end-of-list dialog, play history and a start at a chosen episode. The other cuts the network.
 * standIns is stopped after each test.
 */
package com.cyvolio.timealbum.tv.vod;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.library.R;
import com.cyvolio.library.vod.VodPlayerActivity;
import com.cyvolio.library.vod.VodPlayerParamFactory;
import com.cyvolio.library.vod.VodPlayerParams;
import com.cyvolio.library.vod.VodUtil;
import com.cyvolio.library.vod.protocol.EpisodeInfo;
import com.cyvolio.timealbum.tv.StandIns;
import com.cyvolio.timealbum.tv.TvHost;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The built-in player, started by VodUtil with a list of URLs on the stand-in box, driven with remote keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class VodPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StandIns standIns = new StandIns();
    private final TvHost host = new TvHost();

    @After
    public void stop() {
        standIns.stop();
    }

    private ArrayList<String> startBoxAndApp() throws Exception {
        // A fresh temporary folder per test serves as the box's disk.
        File disk = tmp.newFolder("disk");
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            StandIns.file(disk, "sda1/Show/ep" + i + ".mp4", 4096);
            urls.add("http://127.0.0.1:80/media/sda1/Show/ep" + i + ".mp4");
        }
        standIns.box(disk);
        host.start();
        // Waits up to 25 s for the main tab, with no dialog open and a visible "ep3" text, meaning
        // all three episodes are listed.
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity && !dialogShowing("")
                && TvHost.find(host.foreground().getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.isShown() && t.getText().toString().equals("ep3")), 25000));   // the video tab has loaded
        // One more second lets the tab settle before the player is started over it.
        host.waitMs(1000);
        return urls;
    }

    private View view(int id) {
        return host.foreground().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The elapsed time shown, in seconds. */
    private int elapsed() {
        String[] hms = text(R.id.vod_player_tv_time_elapsed).split(":");
        // Reads the "HH:MM:SS" label; for example "00:01:05" gives 0*3600 + 1*60 + 5 = 65.
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    private void keys(String... keys) throws Exception {
        for (String k : keys) {
            // Key names and "wait N" entries both go through step, and each is then reported under
            // its own name.
            host.step(k);
            host.report(k);
        }
    }

    private void tap(int id) throws Exception {
        // Only a visible, enabled button can be tapped, as on a device.
        assertTrue(view(id).isShown() && view(id).isEnabled());
        Thread.sleep(1100);   // the player's 1 s progress timer queues an update first, as it may on a device
        view(id).performClick();
        host.report("tap " + host.foreground().getResources().getResourceEntryName(id));
    }

    /** A dialog is showing with this text (any text for ""). */
    private boolean dialogShowing(String text) {
        Dialog d = TvHost.topDialog();
        // An empty text accepts any top dialog; otherwise some TextView in the dialog must match
        // exactly.
        return d != null && (text.isEmpty() || TvHost.find(d.getWindow().getDecorView(), TextView.class)
                .stream().anyMatch(t -> t.getText().toString().equals(text)));
    }

    /** The title is shown, loading is over and the controls are free. */
    private boolean playing(String title) {
        // Playing means the expected title shows, both loading views are gone and the main button
        // is enabled again.
        return title.equals(text(R.id.vod_player_tv_title)) && !view(R.id.vod_player_first_loading_view).isShown()
                && !view(R.id.vod_player_loading_progress).isShown() && view(R.id.vod_player_btn_main).isEnabled();
    }

    @Test
    public void playsPausesSeeksAndStepsThroughTheList() throws Exception {
        ArrayList<String> urls = startBoxAndApp();
        VodUtil.getInstance().startVodPlayFromNetwork(host.foreground(), urls);
        assertTrue(host.until(() -> host.foreground() instanceof VodPlayerActivity, 15000));
        host.report("player");
        assertTrue(view(R.id.vod_player_first_loading_view).isShown());
        // The first loading view shows the file name with its extension, while the title later
        // drops it.
        assertEquals("ep1.mp4", text(R.id.vod_player_first_loading_title));
        assertTrue(host.until(() -> playing("ep1"), 15000));

        keys("ok", "wait 300");                                 // pause: icon, bars, time and bar stand still
        assertTrue(view(R.id.vod_player_btn_status).isShown() && view(R.id.vod_player_bottom_bar).isShown());
        int paused = elapsed();
        host.waitMs(1500);
        assertEquals(paused, elapsed());
        // The seek bar counts milliseconds, so dividing by 1000 must give the same frozen seconds.
        assertEquals(paused, ((ProgressBar) view(R.id.vod_player_video_seekbar)).getProgress() / 1000);
        // 00:01:00 is 60 s, the length reported for each episode file.
        assertEquals("00:01:00", text(R.id.vod_player_tv_time_total));
        keys("ok", "right", "right", "wait 2500");              // resume, then +20 s
        assertTrue(elapsed() >= paused + 20);
        int seeked = elapsed();
        keys("left", "wait 2500");                              // -10 s
        // One left press moves back 10 s; with up to 2.5 s of playback after it, the time is still
        // about 7.5 s below seeked, safely under seeked - 5.
        assertTrue(elapsed() < seeked - 5);

        keys("menu", "ok");                                     // setting bar: audio tracks, back, subtitles
        assertTrue(view(R.id.vod_player_setting_bar).isShown() && view(R.id.fl_AudioTrackLayout).isShown());
        keys("back", "down", "ok");
        assertTrue(!view(R.id.fl_AudioTrackLayout).isShown() && view(R.id.fl_SubtitlesLayout).isShown());
        // The subtitle list always offers its no-subtitles entry, even for a file without
        // subtitles.
        assertTrue(TvHost.find(view(R.id.lv_Subtitles), TextView.class).stream()
                .anyMatch(t -> t.isShown() && t.getText().toString().equals("无字幕")));
        keys("ok", "back");
        assertTrue(!view(R.id.vod_player_setting_bar).isShown());

        tap(R.id.vod_player_btn_forward);                      // the control bar's buttons take taps only
        assertTrue(host.until(() -> playing("ep2"), 15000));
        tap(R.id.vod_player_btn_rewind);
        // Going back to ep1 resumes past 20 s, where the earlier seeks had left it, not from the
        // start.
        assertTrue(host.until(() -> playing("ep1") && elapsed() > 20, 15000));   // where it was left

        // From beyond 20 s, six right presses of 10 s each reach past the 60 s end.
        keys("right", "right", "right", "right", "right", "right");   // to the end: play the next one
        // The end-of-playback dialog comes up instead of the next episode starting at once.
        assertTrue(host.until(() -> dialogShowing("影片已播放完成"), 15000));
        // Right moves to the dialog's other choice and ok takes it, which plays ep2.
        keys("right", "ok");
        assertTrue(host.until(() -> playing("ep2"), 15000));
        keys("wait 2500", "back", "back");                     // exit: the history is kept

        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 15000));
        EpisodeInfo ep1 = new EpisodeInfo(), ep2 = new EpisodeInfo();
        ep1.mUrl = urls.get(0);
        ep2.mUrl = urls.get(1);
        // An episode watched to the end stores 0, so it starts over next time, while ep2 stopped
        // after some 2.5 s of play stores a position of at least 1000.
        assertEquals(0, VodUtil.getInstance().loadPlayHistory(host.foreground(), ep1));   // watched to the end
        assertTrue(VodUtil.getInstance().loadPlayHistory(host.foreground(), ep2) >= 1000);

        VodPlayerParams third = VodPlayerParamFactory.getParamMultiPlayFromNetwork(urls);   // the list, the third chosen
        // mCurEP is zero-based, so 2 picks ep3 from the three URLs.
        third.mCurEP = 2;
        host.foreground().startActivity(new Intent(host.foreground(), VodPlayerActivity.class)
                .putExtra(VodPlayerActivity.INTENT_KEY_VOD_PLAYER_PARAMS, third));
        assertTrue(host.until(() -> host.foreground() instanceof VodPlayerActivity && playing("ep3"), 15000));
        keys("wait 2500", "back", "back");
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 15000));
    }

    @Test
    public void aLostNetworkPausesWithANoticeThatResumes() throws Exception {
        ArrayList<String> urls = startBoxAndApp();
        VodUtil.getInstance().startVodPlayFromNetwork(host.foreground(), urls.get(0));
        assertTrue(host.until(() -> host.foreground() instanceof VodPlayerActivity && playing("ep1") && elapsed() >= 1, 15000));
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clearing the active network alone changes nothing in the player; the broadcast is what
        // makes it see the loss.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.until(() -> dialogShowing("网络连接已断开，请检查网络"), 15000));
        host.waitMs(300);
        int paused = elapsed();
        host.waitMs(1500);
        // While the notice is up, the time stands still for 1.5 s.
        assertEquals(paused, elapsed());
        // The network comes back before the dismissal so that playback can resume.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        keys("ok");                                             // 我知道了
        assertTrue(!dialogShowing("网络连接已断开，请检查网络"));
        // Playback moves past the paused time once the notice is gone.
        assertTrue(host.until(() -> elapsed() > paused, 15000));
    }
}
