/*
 * Drives the TV app through TvHost key presses, against the box and cloud from StandIns, to check
 * the More tab, the About page and the upgrade flow. setUp gives each test a disk holding one
 * movie and a cloud with an empty upgrade folder. It then clears MainTabActivity's static
 * mUpgradeQueried, so the home screen asks the cloud for an upgrade again. Tests put offered APKs
 * and notes into that folder, and earlier downloads into the path from cachedApk, before calling
 * home(), because the query runs as the home screen starts. queries() reads the cloud's answer
 * count from its log, and an install shows up as an Intent in host.foreign.
 */
package com.cyvolio.timealbum.tv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.ui.FeedbackActivity;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.QAActivity;
import com.cyvolio.timealbum.tv.ui.dialog.DownloadFileDialog;
import com.cyvolio.timealbum.tv.ui.dialog.UpgradeDialog;
import com.cyvolio.timealbum.tv.ui.more.VideoPlaySettingActivity;
import com.cyvolio.timealbum.tv.ui.upgrade.UpgradeActivity;
import com.cyvolio.timealbum.tv.utils.AppSettings;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The More tab, the About page and the app upgrade, from the launcher with the stand-in box and cloud up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreAndUpgradeTest {
    /**
     * A fresh folder for each test, so disks, clouds and offered APKs never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started by box and cloud in setUp and stopped in tearDown; each test gets a new instance.
     */
    private final StandIns standIns = new StandIns();
    private final TvHost host = new TvHost();
    private File cloud;

    @Before
    public void setUp() throws Exception {
        File disk = tmp.newFolder("disk");
        StandIns.file(disk, "sda1/Movies/a.mp4", 1000);
        cloud = tmp.newFolder("cloud");
        // Offered APKs and their notes go here; a test that writes none offers no upgrade, which
        // the first test relies on to see "already latest".
        new File(cloud, "upgrade").mkdirs();
        standIns.box(disk);
        standIns.cloud(cloud);
        // Must run before each start: the flag is static, so a previous start would otherwise keep
        // the home screen from querying.
        resetUpgradeQueried();
    }

    /** The home asks for an upgrade once per process; each start here stands for a new process. */
    private static void resetUpgradeQueried() throws Exception {
        // The field is private and static, so reflection is the only way to clear it; null is
        // passed as the instance.
        Field queried = MainTabActivity.class.getDeclaredField("mUpgradeQueried");
        queried.setAccessible(true);
        queried.set(null, false);
    }

    /** How many upgrade queries the cloud has answered (its log: target/StandInCloud.java.log). */
    private static long queries() {
        // Counts from the cloud's log rather than from the app, so a query the app makes but never
        // gets answered is not counted.
        return StandIns.answered("StandInCloud.java", "upgrade.boxservice.example/query?");
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void moreTabShowsTheBindQrCodeAndOpensPlaySettingsQaAboutAndFeedback() throws Exception {
        // Version code 1 stands for the installed app; the About page is expected to delete it
        // (checked below) once it finds nothing newer.
        File oldApk = cachedApk("1");   // the APK of the installed version, left from the last upgrade
        Files.write(oldApk.toPath(), new byte[100]);
        home();
        host.step("up");   // from the video page onto the title bar
        for (int i = 0; i < 3; i++) host.step("right");
        // Three rights from the first tab reach index 3, the More tab.
        ViewPager pager = (ViewPager) host.foreground().findViewById(R.id.viewpager_maintab);
        assertEquals(3, pager.getCurrentItem());
        ImageView qr = (ImageView) pager.findViewById(R.id.img_weixin_qrcode);
        // The QR image is set after the app builds it, so the test polls until the drawable
        // becomes a bitmap.
        assertTrue(host.until(() -> qr.getDrawable() instanceof BitmapDrawable, 15000));
        XZBDeviceManager.XZBTVLanDevice box = XZBDeviceManager.getInstance().getCurrentDevice();
        // The decoded text must end with the ID of the device the app currently holds, read from
        // XZBDeviceManager.
        assertEquals("http://boxservice.example/g?deviceType=1&deviceId=" + box.getID(),
                decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // Down reaches the first button row, whose first button opens the play settings; after
        // each back, focus is expected to return to that same button.
        host.step("down");
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof VideoPlaySettingActivity, 15000));
        host.step("back");
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 15000));
        host.step("right");
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof QAActivity, 15000));
        host.step("back");
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 15000));
        host.step("down");
        host.step("ok");
        // UpgradeActivity is the About page; with no APK offered, it shows the latest-version text
        // and hides the upgrade info.
        assertTrue(host.until(() -> host.foreground() instanceof UpgradeActivity, 15000));
        View about = host.foreground().findViewById(R.id.tv_already_latest);
        assertTrue(host.until(about::isShown, 15000));
        assertFalse(host.foreground().findViewById(R.id.ll_upgrade_info).isShown());
        assertFalse(oldApk.exists());

        host.step("ok");   // the feedback button, the page's only button
        assertTrue(host.until(() -> host.foreground() instanceof FeedbackActivity, 15000));
    }

    @Test
    public void optionalUpgradeNotNowIsRememberedAndAboutInstallsTheCachedApk() throws Exception {
        byte[] apk = apk("2_1.1.apk");
        // The note offered with version 2 (shown as 1.1); the dialog must show it verbatim.
        Files.write(new File(cloud, "upgrade/2_1.1.txt").toPath(), "新功能：更快".getBytes("UTF-8"));
        File cached = cachedApk("2");
        // Kept so the last check can prove the file was never rewritten.
        Files.write(cached.toPath(), apk);   // same MD5 as the offered APK: no download
        long mtime = cached.lastModified();
        home();
        Dialog ask = dialog(UpgradeDialog.class);
        assertTrue(texts(ask).contains("新功能：更快"));
        host.step("left");   // onto "not now"
        assertEquals(R.id.btn_no, ask.getCurrentFocus().getId());
        host.step("ok");
        assertFalse(ask.isShowing());
        // Declining stores the offered version code, 2, which is what the restart at the end
        // relies on.
        assertEquals(2, AppSettings.getLastDeniedApkVerCode());

        host.step("up");   // from the video page onto the title bar
        for (int i = 0; i < 3; i++) host.step("right");
        // From the More tab: down to the first row, right, down to the About button, ok.
        for (String key : new String[]{"down", "right", "down", "ok"}) host.step(key);
        assertTrue(host.until(() -> host.foreground() instanceof UpgradeActivity, 15000));
        View upgrade = host.foreground().findViewById(R.id.btn_upgrade);
        assertTrue(host.until(upgrade::isShown, 15000));
        assertEquals("1.1", ((TextView) host.foreground().findViewById(R.id.tv_new_ver)).getText().toString());
        // With an offer present, focus lands on the upgrade button, so the next ok starts the
        // install.
        assertTrue(upgrade.isFocused());
        host.step("ok");
        assertTrue(host.until(() -> !host.foreign.isEmpty(), 15000));
        assertInstall(host.foreign.get(0), cached);
        // Because the cached APK matches, no download dialog appears, and the file's time stays
        // unchanged.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadFileDialog);
        assertEquals(mtime, cached.lastModified());

        // The next start of the app asks again and does not offer the version declined.
        resetUpgradeQueried();
        host.start();
        // Three answered queries: the first home start, the About page, and this second start.
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity
                && queries() == 3, 25000));   // home, About, home again
        host.waitMs(1000);
        // ShadowDialog keeps every dialog shown during the test, so a count of one means the
        // second start showed no dialog for the declined version 2.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpgradeDialog).count());
    }

    @Test
    public void forcedUpgradeDownloadsTheApkWithProgressChecksItsMd5AndInstallsIt() throws Exception {
        byte[] apk = apk("2_1.1_force.apk");
        File cached = cachedApk("2");
        // Same length as the offered APK but all zeros, so only the MD5 check, not the size, can
        // reject it.
        Files.write(cached.toPath(), new byte[apk.length]);   // a broken earlier download: wrong MD5
        home();
        Dialog ask = dialog(UpgradeDialog.class);
        String shown = texts(ask);
        for (int text : new int[]{R.string.upgrade_force_hint, R.string.upgrade_quit_app, R.string.upgrade_upgrade_now}) {
            assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(text)));
        }
        host.step("right");   // onto "upgrade now"; never press "quit" (it ends the JVM)
        assertEquals(R.id.btn_yes, ask.getCurrentFocus().getId());
        host.step("ok");
        // Pressing "upgrade now" opens the download dialog, whose progress views are read after
        // the install.
        Dialog download = dialog(DownloadFileDialog.class);
        assertTrue(host.until(() -> !host.foreign.isEmpty(), 15000));
        assertInstall(host.foreign.get(0), cached);
        // The download replaced the broken file byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(cached.toPath()));
        // 300000 bytes / 1024 = 292.97, shown with one decimal as 293.0 KB for both done and
        // total.
        assertEquals("293.0 KB/293.0 KB", ((TextView) download.findViewById(R.id.tv_progress)).getText().toString());
        ProgressBar bar = (ProgressBar) download.findViewById(R.id.pb_progress);
        assertEquals(apk.length, bar.getMax());
        assertEquals(apk.length, bar.getProgress());
    }

    /**
     * Launches the app and waits up to 25 s for the home screen, then one more second before the
     * test goes on.
     */
    private void home() {
        host.start();
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 25000));
        host.waitMs(1000);
    }

    /**
     * Polls until the topmost dialog is of that type, then returns it.
     */
    private Dialog dialog(Class<? extends Dialog> type) {
        assertTrue(host.until(() -> type.isInstance(TvHost.topDialog()), 15000));
        return TvHost.topDialog();
    }

    /** An APK of 300000 random bytes offered by the cloud under that name. */
    private byte[] apk(String name) throws Exception {
        byte[] bytes = new byte[300000];
        new Random(7).nextBytes(bytes);
        Files.write(new File(cloud, "upgrade/" + name).toPath(), bytes);
        return bytes;
    }

    /** Where the app keeps the APK of that version code. */
    private static File cachedApk(String version) {
        // Chooses the folder the same way: the external cache's "update" subfolder when storage is
        // mounted and that cache exists, otherwise the internal cache dir.
        Context app = RuntimeEnvironment.getApplication();
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && app.getExternalCacheDir() != null ? new File(app.getExternalCacheDir(), "update") : app.getCacheDir();
        dir.mkdirs();
        return new File(dir, "xiazaibao_update_" + version + ".apk");
    }

    /**
     * Checks the Intent that installs the APK: a VIEW of the file's URI with the Android package
     * MIME type.
     */
    private static void assertInstall(Intent intent, File apk) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    /**
     * Only shown TextViews count; brackets separate them, so a contains check cannot match across
     * two views.
     */
    private static String texts(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        for (TextView tv : TvHost.find(dialog.getWindow().getDecorView(), TextView.class)) {
            if (tv.isShown()) sb.append('[').append(tv.getText()).append(']');
        }
        return sb.toString();
    }

    /**
     * PURE_BARCODE tells the reader that the bitmap holds only the code, with no background to
     * search, which suits the app's generated image.
     */
    private static String decodeQr(Bitmap bmp) throws Exception {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
