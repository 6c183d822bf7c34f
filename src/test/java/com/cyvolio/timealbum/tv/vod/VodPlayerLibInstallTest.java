/*
 * Runs the player library's download-and-install flow under Robolectric. startDownload enqueues
 * through VodPlayerDownloadManager and checks the queued request. downloaded then plays the
 * system's part: it writes the file, sets the status and sends the completion broadcast. The test
 * runs the install service that the completion starts and reads its outcome from the local
 * broadcasts collected in results. The Sdk22Request shadow lets the destination lie outside the
 * standard public folders. The cases cover a matching zip, a payload with other bytes, and a
 * cancel by notification click.
 */
package com.cyvolio.timealbum.tv.vod;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvolio.library.utils.UrlConfig;
import com.cyvolio.library.vod.libscomponent.VodPlayerDownloadManager;
import com.cyvolio.library.vod.libscomponent.VodPlayerInstallLibService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player library: download of the zip UrlConfig names, MD5 check, unzip into the app's files, cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi", shadows = VodPlayerLibInstallTest.Sdk22Request.class)
public class VodPlayerLibInstallTest {
    /**
     * The app targets SDK 22, where a download may go to any folder of the external storage; Robolectric's
     * Request allows only the standard folders, as for apps that target SDK 29 and later (and its Environment
     * takes "/download/" for an absolute path).
     */
    @Implements(DownloadManager.Request.class)
    public static class Sdk22Request extends ShadowDownloadManager.ShadowRequest {
        /**
         * The Request this shadow stands behind, returned so that chained setter calls keep
         * working.
         */
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The folder goes straight under the external storage root; mkdirs makes sure it
            // exists before the destination is recorded.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            // The inherited helper records the file under this folder, which startDownload reads
            // back through getDestination.
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    /**
     * One entry per install broadcast, in arrival order; the tests compare it to one-element
     * lists, so a second broadcast would fail them.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A throwaway enqueue and remove use up the first id, because the later asserts read a
        // saved id of 0 as no download at all, so the real request must get a different id.
        dm.remove(dm.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/"))));   // a device's ids start at 1
        // Registered with LocalBroadcastManager, so only the in-process broadcasts for the install
        // action land in results.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the result extra counts as false.
                results.add(intent.getBooleanExtra(VodPlayerInstallLibService.EXTRA_KEY_PLAYERLIB_RESULT, false));
            }
        }, new IntentFilter(VodPlayerInstallLibService.ACTION_BROADCAST_INSTALL_LIB));
    }

    /** Enqueues the zip UrlConfig names and checks the request; returns its id. */
    private long startDownload() {
        String url = UrlConfig.getVodPlayerLibUrl();
        VodPlayerDownloadManager.startDownload(app, url, null);
        // The manager stores the id of the request it enqueued; reading it back finds that request
        // in the shadow.
        long id = VodPlayerDownloadManager.getSavedDownloadedId(app);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The destination must be the same path the install later reads, since downloaded writes
        // the zip there.
        assertEquals(VodPlayerDownloadManager.getDownloadLibAbsolutePath(), shadowOf(request).getDestination().getPath());
        return id;
    }

    /** The zip served at UrlConfig's address for the ABI: the two libraries (stand-ins), stored, dated 2016-01-01. */
    private static byte[] publishedZip(String abi) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String lib : new String[]{"libuffmpeg.so", "libuplayer23.so"}) {
                // Fixed text per ABI and library, together with stored entries, a fixed CRC and a
                // fixed timestamp, makes the archive's bytes identical on every run, which the
                // successful install depends on.
                byte[] data = ("stand-in for the " + abi + " " + lib + " of player library 2.1.3.16\n").getBytes("UTF-8");
                ZipEntry entry = new ZipEntry(lib);
                // A STORED entry needs its size and CRC set before putNextEntry, or
                // ZipOutputStream throws a ZipException.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                // Without a fixed time the entry header would carry the current time and the bytes
                // would change from run to run.
                entry.setTimeLocal(LocalDateTime.of(2016, 1, 1, 0, 0));
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** What the system does when the download ends: the file at its destination, the status, the broadcast. */
    private void downloaded(long id, byte[] zip) throws Exception {
        // The file is written before the status and the broadcast, because the completion receiver
        // acts on the file at that path.
        Files.write(new File(VodPlayerDownloadManager.getDownloadLibAbsolutePath()).toPath(), zip);
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper runs the receivers queued by the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNamedZipIsDownloadedCheckedUnzippedAndRecorded() throws Exception {
        long id = startDownload();
        // The ABI follows the configured URL: a URL containing x86 gets the x86 zip, any other URL
        // the armv6vfp one.
        downloaded(id, publishedZip(UrlConfig.getVodPlayerLibUrl().contains("x86") ? "x86" : "armv6vfp"));

        // The completion receiver only starts the service; Robolectric records that intent without
        // running it, so the test builds and starts the service from it.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VodPlayerInstallLibService.class.getName(), install.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(VodPlayerInstallLibService.class, install).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(app.getFilesDir(), "libuffmpeg.so").isFile());
        assertTrue(new File(app.getFilesDir(), "libuplayer23.so").isFile());
        // After a good install the version is recorded, exactly one true result is sent, the
        // downloaded zip is deleted and the saved id is cleared to 0.
        assertEquals("2.1.3.16", VodPlayerDownloadManager.getDownloadLibVersion(app));
        assertEquals(List.of(true), results);
        assertFalse(new File(VodPlayerDownloadManager.getDownloadLibAbsolutePath()).exists());
        assertEquals(0, VodPlayerDownloadManager.getSavedDownloadedId(app));
    }

    @Test
    public void aZipWithAnotherMd5IsNotInstalled() throws Exception {
        long id = startDownload();
        // These bytes are not the published archive, so the service must reject them.
        downloaded(id, "not the published zip".getBytes());
        Robolectric.buildService(VodPlayerInstallLibService.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast, carrying false, and no library in the app's files.
        assertEquals(List.of(false), results);
        assertFalse(new File(app.getFilesDir(), "libuffmpeg.so").exists());
        assertEquals("", VodPlayerDownloadManager.getDownloadLibVersion(app));
    }

    @Test
    public void aClickOnTheNotificationCancelsTheDownload() {
        long id = startDownload();
        // The click names the download in the id array, as the system does for its notification.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{id}));
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel removes the request from the DownloadManager, clears the saved id and shows
        // the deletion toast.
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertEquals(0, VodPlayerDownloadManager.getSavedDownloadedId(app));
        assertEquals(app.getString(com.cyvolio.library.R.string.vod_lib_download_delete), ShadowToast.getTextOfLatestToast());
        // A late completion for the cancelled id must not start an install.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
