/*
 * Checks the photo tab of the TV app as a user reaches it by keys, with StandIns serving a disk of
 * solid-colour images from disk() and photo(). Each image has one colour from the constants and a
 * fixed modification time, so tests can check grid order and content through shows() and
 * cellShows(), and the month labels through dates. Each test passes a firmware string to
 * standIns.box, and the asserts expect a menu of disk and backup tiles, a single paged disk grid,
 * or a fail page, depending on it. The last tests open the image viewer and the video player from
 * the backup grid.
 */
package com.cyvolio.timealbum.tv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.library.vod.VodPlayerActivity;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.image_viewer.ImageViewerActivity;
import com.cyvolio.timealbum.tv.ui.picture.backup_dev_content.BackupFilesActivity;
import com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album.PhotoAlbumActivity;
import com.cyvolio.timealbum.tv.ui.picture.disk_photos.DiskImageActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo tab for both firmware kinds, its grids and the image viewer, from the launcher with the stand-in box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {
    /**
     * Each pair of colours differs by far more than the tolerance of 24 in shows() on at least one
     * channel, so no colour can pass for another.
     */
    private static final int RED = 0xffcc2020, GREEN = 0xff20cc20, BLUE = 0xff2020cc, YELLOW = 0xffcccc20, GREY = 0xff808080;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StandIns standIns = new StandIns();
    private final TvHost host = new TvHost();

    @After
    public void stop() {
        standIns.stop();
    }

    /** sda1: a (2015-01), b (2015-04), c (2017-07, right in the partition); backup Nexus: d (2018-03), a video v (2019-05, poster v.jpg). */
    private File disk() throws Exception {
        // Dates give newest-first orders: disk grid c, b, a; backup grid v.mp4, v.jpg, d.
        File disk = tmp.newFolder("disk");
        photo(disk, "sda1/2015/a.png", RED, "2015-01-10");
        photo(disk, "sda1/2015/b.jpg", GREEN, "2015-04-10");
        photo(disk, "sda1/c.png", BLUE, "2017-07-10");
        photo(disk, "sda1/backup/PHONE-01__Nexus/d.png", YELLOW, "2018-03-10");
        photo(disk, "sda1/backup/PHONE-01__Nexus/v.jpg", GREY, "2019-05-10");
        File video = new File(disk, "sda1/backup/PHONE-01__Nexus/v.mp4");   // a moov box with an mvhd of 42 s
        // A 36-byte moov box holding a 28-byte mvhd: version/flags, creation time and modification
        // time are zero, the timescale is 1000 and the duration is 42000, so 42000 / 1000 = 42 s,
        // shown as 00:42.
        Files.write(video.toPath(), ByteBuffer.allocate(36).putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(42000).array());
        video.setLastModified(time("2019-05-11"));
        return disk;
    }

    private static void photo(File disk, String path, int argb, String date) throws Exception {
        // A 64×48 image filled with one colour, so the centre pixel that shows() reads is that
        // colour.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, argb);
        File f = new File(disk, path);
        f.getParentFile().mkdirs();
        // The last three characters give the ImageIO format name, "png" or "jpg".
        ImageIO.write(image, path.substring(path.length() - 3), f);
        f.setLastModified(time(date));
    }

    private static long time(String date) {
        // Noon UTC of that day in epoch milliseconds; for example, 1970-01-02 gives (86400 +
        // 43200) × 1000 = 129600000.
        return LocalDate.parse(date).atTime(12, 0).toEpochSecond(ZoneOffset.UTC) * 1000;
    }

    /** From the launcher to the photo tab, as a user: wait for the home screen, up to the title bar, right. */
    private void photoTab() {
        host.start();
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity, 25000));
        // Gives the home screen time to settle before the first key, so up lands on the title bar.
        host.waitMs(1500);
        host.step("up");
        host.step("right");
        ViewPager pager = host.foreground().findViewById(R.id.viewpager_maintab);
        // One right from the first tab reaches index 1, the photo tab.
        assertEquals(1, pager.getCurrentItem());
    }

    private <T extends View> T view(int id) {
        // Looks through the foreground window's whole view tree; the cast to T is unchecked, so a
        // wrong id type fails at the caller.
        return host.foreground().getWindow().getDecorView().findViewById(id);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether the image view shows a decoded image of about that colour (not the placeholder). */
    private static boolean shows(ImageView v, int argb) {
        Drawable d = v.getDrawable();
        // A placeholder that is not a bitmap, or no drawable at all, counts as not shown.
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // A tolerance of 24 per channel lets JPEG-compressed images match their source colour.
        return Math.abs(Color.red(p) - Color.red(argb)) < 24 && Math.abs(Color.green(p) - Color.green(argb)) < 24
                && Math.abs(Color.blue(p) - Color.blue(argb)) < 24;
    }

    private boolean cellShows(GridView grid, int position, int argb) {
        // getChildAt takes an index among visible children, so the adapter position is shifted by
        // the first visible one; an off-screen cell gives null and false.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return cell != null && shows((ImageView) cell.findViewById(R.id.image_thumbnail), argb);
    }

    @Test
    public void newFirmwarePhotoMenuOpensTheDiskAndBackupGrids() throws Exception {
        standIns.box(disk(), "190");
        photoTab();
        GridView menu = view(R.id.gv_menu);
        // The disk tile's thumbnail is c, the newest photo outside the backup folder, and the
        // backup tile's is v.jpg.
        assertTrue(host.until(() -> menu.getChildCount() == 2 && shows((ImageView) menu.getChildAt(0).findViewById(R.id.iv_thumb), BLUE)
                && shows((ImageView) menu.getChildAt(1).findViewById(R.id.iv_thumb), GREY), 15000));
        // Three photos: a, b and c; the backup folder's files are not counted.
        assertEquals("(3张)", text(menu.getChildAt(0), R.id.tv_count));
        assertEquals("Nexus备份", text(menu.getChildAt(1), R.id.tv_title));

        host.step("down");
        // The 400 ms waits let the focus scale animation finish: 1.1 when focused, 1.0 after back.
        host.waitMs(400);
        View tile = menu.getChildAt(0).findViewById(R.id.rl_inner_layout);
        assertEquals(1.1f, tile.getScaleX(), 0.001f);
        host.step("back");   // to the tab row: the chosen tile shrinks back
        host.waitMs(400);
        assertEquals(1.0f, tile.getScaleX(), 0.001f);
        host.step("down");
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof DiskImageActivity, 15000));
        GridView disk = view(R.id.gv_files);
        // Newest first: c (blue), b (green), a (red); the month labels follow the selected cell, c
        // in July 2017.
        assertTrue(host.until(() -> disk.getChildCount() == 3 && cellShows(disk, 0, BLUE) && cellShows(disk, 1, GREEN)
                && cellShows(disk, 2, RED), 15000));
        assertEquals("7月", text(disk.getRootView(), R.id.tv_date_month));
        assertEquals("2017", text(disk.getRootView(), R.id.tv_date_year));

        host.step("back");
        host.step("right");
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof BackupFilesActivity, 15000));
        GridView backup = view(R.id.gv_files);
        assertTrue(host.until(() -> backup.getChildCount() == 3 && cellShows(backup, 0, GREY) && cellShows(backup, 1, GREY)
                && cellShows(backup, 2, YELLOW), 15000));
        assertEquals("Nexus备份", text(backup.getRootView(), R.id.tv_titletext));
    }

    @Test
    public void oldFirmwarePhotoTabPagesTheDiskGridByMonthWithThumbsFromTheBox() throws Exception {
        File disk = disk();
        // Forty green photos dated 2016-02-10 to 2016-02-19, between c and b in the order.
        for (int i = 0; i < 40; i++) photo(disk, "sda1/2016/p" + i + ".jpg", GREEN, "2016-02-" + (10 + i % 10));
        standIns.box(disk, "182");
        photoTab();
        GridView grid = view(R.id.gv_files);   // v.jpg, d, c, 40 of 2016, b, a: all images, 40 a page
        // 45 images in all, newest first: v.jpg, d, c, the 40 of 2016, b, a. The first page holds
        // 40.
        assertTrue(host.until(() -> grid.getCount() == 40 && cellShows(grid, 0, GREY) && cellShows(grid, 1, YELLOW)
                && cellShows(grid, 2, BLUE), 15000));
        assertEquals(5, grid.getNumColumns());
        host.step("down");
        // After down onto the grid and two rights, position 2, c of July 2017, is selected.
        host.step("right");
        host.step("right");
        assertEquals("7月", text(grid.getRootView(), R.id.tv_date_month));
        assertEquals("2017", text(grid.getRootView(), R.id.tv_date_year));
        // Six more rows of 5 reach position 32 of the first 40, which loads the next page: 45 in
        // all, and a cell dated February 2016.
        for (int i = 0; i < 6; i++) host.step("down");   // near the end of the first page: the next one comes
        assertTrue(host.until(() -> grid.getCount() == 45, 15000));
        assertEquals("2月", text(grid.getRootView(), R.id.tv_date_month));
        assertEquals("2016", text(grid.getRootView(), R.id.tv_date_year));
        for (int i = 0; i < 3; i++) host.step("down");
        // Position 44, the last, is a, the oldest and red.
        assertTrue(host.until(() -> cellShows(grid, 44, RED), 15000));

        long answered = StandIns.answered("StandInBox.java", "opt=getphotoalbum");
        // Opens the older album activity and destroys it at once; the test then waits for the box
        // to answer its request and gives the late answer a second to land in the destroyed page.
        PhotoAlbumActivity.openPhotoDir(host.foreground(), "/media/sda1/2016");   // the older album page, left at once
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(PhotoAlbumActivity.class, open).create().start().destroy();
        assertTrue(host.until(() -> StandIns.answered("StandInBox.java", "opt=getphotoalbum") > answered, 15000));
        host.waitMs(1000);   // the answer finds no page to fill
    }

    @Test
    public void unknownFirmwareVersionShowsTheFailPage() throws Exception {
        // Two version values for the box; the asserts expect the fail title text shown in the tab
        // pager.
        standIns.box(disk(), "0", "-1");   // UDP says 5.000.0, so the app asks the XML, which says 5.000.-1
        photoTab();
        String fail = host.foreground().getString(R.string.picture_fail_photo_title);
        assertTrue(TvHost.find(view(R.id.viewpager_maintab), TextView.class).stream()
                .anyMatch(t -> t.isShown() && fail.contentEquals(t.getText())));
    }

    @Test
    public void aBoxFoundByRefreshGetsThePhotoTabOfItsFirmware() throws Exception {
        host.start();
        // The box is started only once the home screen has focused the refresh button, so the
        // first search finds none.
        assertTrue(host.until(() -> host.foreground() instanceof MainTabActivity && view(R.id.btn_refreshdevice).isFocused(), 25000));
        standIns.box(disk(), "190");
        // Ok on refresh finds the box, and the photo tab must switch to the menu layout of its
        // firmware.
        host.step("ok");
        assertTrue(host.until(() -> view(R.id.gv_menu) != null, 15000));
    }

    @Test
    public void photoCellsShowNoDurationOnceTheGridScrolls() throws Exception {
        File disk = disk();
        // Thirty older backup photos make the grid long enough to scroll past the video in the
        // first cell.
        for (int i = 0; i < 30; i++) photo(disk, "sda1/backup/PHONE-01__Nexus/old/p" + i + ".jpg", GREEN, "2014-06-" + (10 + i % 10));
        standIns.box(disk, "190");
        photoTab();
        host.waitMs(1500);
        host.step("down");
        host.step("right");
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof BackupFilesActivity, 15000));
        GridView grid = view(R.id.gv_files);   // v.mp4, v.jpg, d, 30 of 2014
        assertTrue(host.until(() -> grid.getCount() == 33, 15000));
        // Only the video cell, first and newest, shows its 42 s duration.
        assertEquals("00:42", text(grid.getChildAt(0), R.id.tv_duration));
        // After scrolling, every visible cell is a photo, including any view reused from the video
        // cell, and each must show an empty duration.
        for (int i = 0; i < 6; i++) host.step("down");
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("", text(grid.getChildAt(i), R.id.tv_duration));
        }
    }

    @Test
    public void okOpensTheViewerAtThatPhotoWhichPagesReturnsAndPlaysAVideo() throws Exception {
        standIns.box(disk(), "190");
        photoTab();
        host.waitMs(1500);
        host.step("down");
        host.step("right");
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof BackupFilesActivity, 15000));
        GridView grid = view(R.id.gv_files);   // v.mp4, v.jpg, d
        assertTrue(host.until(() -> grid.getCount() == 3, 15000));
        // Right selects position 1, v.jpg, so the viewer opens at page 1 with a grey image.
        host.step("right");
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof ImageViewerActivity, 15000));
        ViewPager pager = view(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(host.until(() -> shows(pageImage(pager), GREY), 15000));
        host.step("right");
        assertEquals(2, pager.getCurrentItem());
        assertTrue(host.until(() -> shows(pageImage(pager), YELLOW), 15000));
        host.step("back");
        assertTrue(host.foreground() instanceof BackupFilesActivity);
        // Back returns to the grid with d selected, dated March 2018.
        assertEquals(2, grid.getSelectedItemPosition());
        assertEquals("3月", text(grid.getRootView(), R.id.tv_date_month));
        // restored after the process was gone, with no list: the viewer closes
        assertTrue(Robolectric.buildActivity(ImageViewerActivity.class).setup().get().isFinishing());

        host.step("left");
        host.step("left");
        // Two lefts move from position 2 back to 0, the video.
        host.step("ok");   // the video
        assertTrue(host.until(() -> host.foreground() instanceof ImageViewerActivity, 15000));
        host.recreate();   // a configuration change keeps the viewer's list and page
        // After recreate, the viewer still has its list and stays on page 0, the video, and ok
        // plays it.
        assertEquals(0, ((ViewPager) view(R.id.viewPager)).getCurrentItem());
        host.step("ok");
        assertTrue(host.until(() -> host.foreground() instanceof VodPlayerActivity, 15000));
    }

    /** The image of the page in view; a frame's draw would run the pager's scroll, which the host draws none of. */
    private static ImageView pageImage(ViewPager pager) {
        // Moves the scroller to its current offset, then returns the page whose left edge lies at
        // the scroll position; if none does, an empty ImageView makes shows() return false.
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return page.findViewById(R.id.iv_image);
        }
        return new ImageView(pager.getContext());
    }
}
