/*
 * Robolectric tests that drive the launcher with key steps through TvHost. Each test builds the
 * disk tree in @Before, hands it to standIns.box, and reaches the dir tab through dirTab before
 * stepping into lists. Screens are checked with texts, which gathers visible non-empty TextViews
 * in TvHost.find order, and with the centre pixel of icons. Sent intents are read from the end of
 * host.foreign. Lists are waited on through rows(), which stays -1 until a ListView with an
 * adapter is on screen.
 */
package com.cyvolio.timealbum.tv;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.library.dialog.OneButtonDialog;
import com.cyvolio.library.vod.VodPlayerActivity;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.OpenAndDownloadFileActivity;
import com.cyvolio.timealbum.tv.ui.dialog.ChooseOpenFileDialog;
import com.cyvolio.timealbum.tv.ui.dialog.ChooseOpenVideoDialog;
import com.cyvolio.timealbum.tv.ui.dirmanager.DownloadFileActivity;
import com.cyvolio.timealbum.tv.ui.dirmanager.MineQueryDirFileActivity;
import com.cyvolio.timealbum.tv.ui.image_viewer.ImageViewerActivity;
import com.cyvolio.timealbum.tv.ui.view.MineDirItemView;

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
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dir tab against the stand-in box: tiles, downloaded files, browsing partitions, opening files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirTabTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StandIns standIns = new StandIns();
    private final TvHost host = new TvHost();
    private String pngSize;

    @Before
    public void disk() throws Exception {
        File disk = tmp.newFolder("box");
        // pngSize is the real PNG length plus " B", because the encoder decides the byte count.
        // The downloaded-files list must show this exact string.
        pngSize = png(disk, "sda1/downloads/我的 照片.png") + " B";
        StandIns.file(disk, "sda1/downloads/a movie.mp4", 2048);
        StandIns.file(disk, "sda1/downloads/song one.mp3", 1536);
        // The tree gives the counts asserted below: downloads has 4 entries, 相册 A has 5, sda1's
        // root has 4 (two folders, the text file and the PDF), and sda2 holds one folder.
        StandIns.file(disk, "sda1/downloads/pack 包/inner.txt", 10);
        png(disk, "sda1/相册 A/第一 张.png");
        png(disk, "sda1/相册 A/two.png");
        StandIns.file(disk, "sda1/相册 A/clip 1.mp4", 100);
        StandIns.file(disk, "sda1/相册 A/歌 one.mp3", 100);
        StandIns.file(disk, "sda1/相册 A/子 目录/deep.mp4", 100);
        // "hello " is 6 UTF-8 bytes and each of the two hanzi is 3, so the list shows "12 B" and
        // the download progress shows "12 B/12 B".
        Files.write(new File(disk, "sda1/read me.txt").toPath(), "hello 你好".getBytes("UTF-8"));
        // 3000 bytes is about 2.93 KB, shown as "2.9 KB"; likewise 2048 → "2.0 KB" and 1536 → "1.5
        // KB".
        StandIns.file(disk, "sda1/说明 文档.pdf", 3000);
        StandIns.file(disk, "sda2/影片/片 一.mkv", 500);
        standIns.box(disk);
    }

    @After
    public void stop() {
        standIns.stop();
    }

    @Test
    public void dirTabShowsDownloadedFilesAndEachPartition() {
        dirTab();
        assertEquals(List.of("已下载文件", "sda1", "sda2"), texts(host.foreground().findViewById(R.id.ls_partitionlist)));
    }

    @Test
    public void tilesMovedIntoViewShowThePartitionImage() {
        for (int i = 3; i <= 20; i++) new File(tmp.getRoot(), "box/sdb" + i).mkdirs();   // seven rows of tiles
        dirTab();
        ListView list = host.foreground().findViewById(R.id.ls_partitionlist);
        // Eighteen sdbN folders plus the three base tiles make 21. Eight DOWN steps scroll far
        // enough for the top rows' views to be reused.
        for (int i = 0; i < 8; i++) host.step("down");
        host.waitMs(1000);
        assertTrue(list.getFirstVisiblePosition() > 3);   // the first row's view now shows another row
        int downloaded = centre(host.foreground().getDrawable(R.drawable.dir_downloaded_files));
        for (MineDirItemView tile : TvHost.find(list, MineDirItemView.class)) {
            if (!tile.isShown()) continue;
            int shown = centre(((ImageView) tile.findViewById(R.id.img_partitionicon)).getDrawable());
            // A summed RGB distance above 30 between centre pixels means a visible tile does not
            // show the downloaded-files image. Identical pixels give 0 and fail.
            assertTrue(Math.abs(Color.red(shown) - Color.red(downloaded)) + Math.abs(Color.green(shown) - Color.green(downloaded))
                    + Math.abs(Color.blue(shown) - Color.blue(downloaded)) > 30);
        }
    }

    private static int centre(Drawable d) {
        return centre(((BitmapDrawable) d).getBitmap());
    }

    @Test
    public void downloadedFilesListNamesSizesAndTypeIcons() {
        dirTab();
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof DownloadFileActivity && rows() == 4, 15000));
        host.waitMs(1000);
        // The title and count come first, then a name and size per row. The folder comes first and
        // shows its item count instead of a size.
        assertEquals(List.of("已下载文件", "4项", "pack 包", "1项", "我的 照片.png", pngSize, "a movie.mp4", "2.0 KB",
                "song one.mp3", "1.5 KB"), texts(host.foreground().getWindow().getDecorView()));
        BitmapFactory.Options rgb565 = new BitmapFactory.Options();
        rgb565.inPreferredConfig = Bitmap.Config.RGB_565;   // as the file list loads them
        int[] icons = {R.drawable.file_folder2, R.drawable.file_image, R.drawable.file_video, R.drawable.file_music};
        for (int i = 0; i < icons.length; i++) {
            // icons[] follows the row order asserted above, and each row's icon centre must equal
            // the centre of its resource decoded in RGB_565.
            assertEquals(centre(BitmapFactory.decodeResource(host.foreground().getResources(), icons[i], rgb565)), icon(i));
        }
        select("song one.mp3");
        host.step("ok");
        // The URL is built from the box IP, port 80, the path under /media/, and %20 for each
        // space.
        Intent audio = host.foreign.get(host.foreign.size() - 1);
        assertEquals("audio/*", audio.getType());
        assertEquals("http://127.0.0.1:80/media/sda1/downloads/song%20one.mp3", audio.getDataString());
    }

    @Test
    public void partitionOpensFoldersWithItemCountsIntoAndBackOut() {
        dirTab();
        // RIGHT from the downloaded-files tile selects sda1, and ok opens it.
        host.step("right");
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof MineQueryDirFileActivity && rows() == 4, 15000));
        host.waitMs(500);
        // Folders are listed before files and show item counts, while files show sizes.
        assertEquals(List.of("sda1", "4项", "downloads", "4项", "相册 A", "5项", "说明 文档.pdf", "2.9 KB", "read me.txt", "12 B"),
                texts(host.foreground().getWindow().getDecorView()));
        select("相册 A");
        host.step("ok");
        assertTrue(host.until(() -> rows() == 5, 15000));
        host.waitMs(500);
        assertEquals(List.of("相册 A", "5项", "子 目录", "1项"), texts(host.foreground().getWindow().getDecorView()).subList(0, 4));
        host.step("ok");
        assertTrue(host.until(() -> rows() == 1, 15000));
        assertEquals(List.of("子 目录", "1项", "deep.mp4", "100 B"), texts(host.foreground().getWindow().getDecorView()));
        // The first back leaves 子 目录 and the second leaves 相册 A. sda1's list must come back with
        // 相册 A still selected.
        host.step("back");
        host.step("back");
        assertEquals("sda1", ((TextView) host.foreground().findViewById(R.id.tv_titletext)).getText().toString());
        assertEquals("相册 A", selectedName());
        // A third back leaves the partition list for the main tabs.
        host.step("back");
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 15000));
    }

    @Test
    public void filesOpenTheViewerThePlayerAndAnAudioIntent() {
        openAlbumA();
        select("第一 张.png");
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof ImageViewerActivity, 15000));
        ViewPager pager = (ViewPager) host.foreground().findViewById(R.id.viewPager);
        // The pager holds only the two images of 相册 A and opens on the chosen one at index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // back returns to the album list, where the next selections happen.
        host.step("back");

        select("歌 one.mp3");
        host.step("ok");
        Intent audio = host.foreign.get(host.foreign.size() - 1);
        assertEquals(Intent.ACTION_VIEW, audio.getAction());
        assertEquals("audio/*", audio.getType());
        // Non-ASCII path segments are percent-encoded along with the space.
        assertEquals("http://127.0.0.1:80/media/sda1/%E7%9B%B8%E5%86%8C%20A/%E6%AD%8C%20one.mp3", audio.getDataString());

        select("clip 1.mp4");
        host.step("ok");
        // A video first shows ChooseOpenVideoDialog, and ok in that dialog starts
        // VodPlayerActivity.
        assertTrue(TvHost.topDialog() instanceof ChooseOpenVideoDialog);
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof VodPlayerActivity, 15000));
    }

    @Test
    public void otherFilesDownloadIntoTheCacheThenOpenWithTheChosenApp() throws Exception {
        // Registering the viewer before start lets Reader appear in the chooser.
        ComponentName reader = viewerFor("text/plain");
        dirTab();
        host.step("right");
        host.step("ok");
        assertTrue(host.until(() -> rows() == 4, 15000));
        select("read me.txt");
        host.step("ok");
        // The text file is downloaded in OpenAndDownloadFileActivity before ChooseOpenFileDialog
        // appears.
        assertTrue(host.until(() -> TvHost.topDialog() instanceof ChooseOpenFileDialog, 15000));
        assertTrue(host.foreground() instanceof OpenAndDownloadFileActivity);
        assertEquals("12 B/12 B", ((TextView) host.foreground().findViewById(R.id.progress_tv)).getText().toString());
        Dialog chooser = TvHost.topDialog();
        // The dialog's first two texts are its title and the registered app.
        assertEquals(List.of("请选择打开方式", "Reader"), texts(chooser.findViewById(android.R.id.content)).subList(0, 2));
        host.step("down");
        host.step("ok");   // always
        Intent open = host.foreign.get(host.foreign.size() - 1);
        assertEquals(reader, open.getComponent());
        File cached = new File(open.getData().getPath());
        // The cached copy keeps the original name after a prefix that ends in an underscore, and
        // it holds the same bytes.
        assertTrue(cached.getName().endsWith("_read me.txt"));
        assertEquals("hello 你好", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));

        host.step("back");
        assertTrue(host.until(() -> host.foreground() instanceof MineQueryDirFileActivity, 15000));
        // Counting intents before the second ok proves that exactly one more is sent, to the same
        // cached file and app, without leaving MineQueryDirFileActivity.
        int sent = host.foreign.size();
        host.step("ok");   // the cached copy, with the app chosen "always"
        assertEquals(sent + 1, host.foreign.size());
        assertEquals(open.getData(), host.foreign.get(sent).getData());
        assertEquals(reader, host.foreign.get(sent).getComponent());
        assertTrue(host.foreground() instanceof MineQueryDirFileActivity);
    }

    @Test
    public void withNoAppForTheFileTheOneButtonDialogSaysSo() {
        dirTab();
        host.step("right");
        host.step("ok");
        assertTrue(host.until(() -> rows() == 4, 15000));
        select("说明 文档.pdf");
        host.step("ok");
        Dialog dialog = TvHost.topDialog();
        // No activity accepts the PDF, so a OneButtonDialog explains this and the file list stays
        // in front.
        assertTrue(dialog instanceof OneButtonDialog && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("手机中未找到可以打开该文件的工具，请安装后再试！"));
        assertTrue(host.foreground() instanceof MineQueryDirFileActivity);
    }

    // --- moving through the app as a user does ---

    /** From the launcher to the dir tab (title bar, RIGHT twice) and DOWN into its tiles. */
    private void dirTab() {
        host.quiet = true;
        host.start();
        // Waits until the partition tiles include sda2, so the whole disk has been listed.
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity
                && texts(host.foreground().findViewById(R.id.ls_partitionlist)).contains("sda2"), 20000));
        host.waitMs(1500);   // the other tabs settle
        // Takes up to three back steps until MainTabActivity reports its title bar focused, since
        // the start may leave focus elsewhere.
        for (int i = 0; i < 3 && !((MainTabActivity) host.foreground()).isTitleFocused(); i++) host.step("back");
        host.step("right");
        host.step("right");
        host.waitMs(600);
        // Two RIGHT steps along the title bar reach the dir tab, and DOWN moves focus into its
        // first tile.
        host.step("down");
    }

    private void openAlbumA() {
        dirTab();
        host.step("right");
        host.step("ok");
        // Four rows mean sda1 is listed, and five mean 相册 A is.
        assertTrue(host.until(() -> rows() == 4, 15000));
        select("相册 A");
        host.step("ok");
        assertTrue(host.until(() -> rows() == 5, 15000));
    }

    private void select(String name) {
        // Tries DOWN up to 8 times, then UP up to 8 times, so a row above or below the current one
        // can be reached. The assert fails if neither direction reaches it.
        for (String key : new String[]{"down", "up"}) {
            for (int i = 0; i < 8 && !name.equals(selectedName()); i++) host.step(key);
        }
        assertEquals(name, selectedName());
    }

    private String selectedName() {
        View row = list().getSelectedView();
        // Null when nothing is selected, so select keeps stepping.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_fileitem_name)).getText().toString();
    }

    private int rows() {
        ListView list = list();
        // Stays -1 while no list or adapter exists, so host.until keeps waiting instead of
        // matching a count.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private ListView list() {
        List<ListView> lists = TvHost.find(host.foreground().getWindow().getDecorView(), ListView.class);
        // The first ListView found among the foreground window's views, or null when there is
        // none.
        return lists.isEmpty() ? null : lists.get(0);
    }

    private int icon(int position) {
        View row = list().getChildAt(position);
        // getChildAt counts visible rows, so position matches an adapter row only while the list
        // is scrolled to the top.
        return centre(((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_fileitem_icon)).getDrawable()).getBitmap());
    }

    private static int centre(Bitmap b) {
        // Returns the colour of the middle pixel using integer halves: an 8×6 bitmap gives (4, 3).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView tv : TvHost.find(root, TextView.class)) {
            if (tv.isShown() && tv.getText().length() > 0) out.add(tv.getText().toString());
        }
        return out;
    }

    /** An installed app that views local files of this type. */
    private static ComponentName viewerFor(String mime) throws Exception {
        ComponentName c = new ComponentName("com.example.reader", "com.example.reader.ViewActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // addActivityIfNotPresent makes the package manager know this activity, and its label is
        // the "Reader" text the chooser shows.
        pm.addActivityIfNotPresent(c).nonLocalizedLabel = "Reader";
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches file: URIs of the given MIME type with the default category, which
        // implicit ACTION_VIEW intents carry.
        filter.addDataScheme("file");
        filter.addDataType(mime);
        pm.addIntentFilterForActivity(c, filter);
        return c;
    }

    private static long png(File root, String path) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        // A new TYPE_INT_RGB image is all black. Its encoded byte length is returned for the size
        // text.
        BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "png", f);
        return f.length();
    }
}
