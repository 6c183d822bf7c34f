package com.cyvolio.timealbum.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.toolbox.Volley;
import com.cyvolio.timealbum.tv.net.VolleyManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a TV, with Robolectric as the device: starts the manifest's Application and launcher
 * activity with the network set to loopback, sends remote keys to the foreground window (the top showing
 * dialog first), starts the activities the app asks for, and after each step prints what the screen shows and saves
 * a PNG of it under target/host/.
 * Start command: mvn test -Dtest=TvHost -Dkeys=FILE (one key a line: up, down, left, right, ok, back, menu, wait N).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvHost {
    private static final int STEP_MS = 20;
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final java.util.Set<SurfaceView> surfaces = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private int shot;
    public boolean quiet;
    /** Activities of earlier starts in this JVM: a new start takes them off the app's EventBus, as a new process would. */
    private static final List<Activity> earlier = new ArrayList<>();
    /** The intents the app started for other apps (a video player, the APK installer), in order. */
    public final List<Intent> foreign = new ArrayList<>();

    @Test
    public void run() throws Exception {
        start();
        report("start");
        String keys = System.getProperty("keys");
        if (keys == null) return;
        for (String line : Files.readAllLines(new File(keys).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            step(line);
            report(line);
        }
    }

    /** Loopback network state, media info for any source, then the launcher activity; runs until it has settled. */
    public void start() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);   // a remote, not a touch screen
        Thread.currentThread().setUncaughtExceptionHandler((thread, crash) -> {   // a crash ends the app, here the test
            throw new AssertionError("the app crashed", crash);
        });
        for (Activity a : earlier) {
            if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        }
        if (!earlier.isEmpty()) freshVolleyQueue();
        earlier.clear();
        ShadowChoreographer.setPaused(true);   // frames follow the clock, as on a device
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;   // 127.0.0.1, as DhcpInfo stores it (little-endian)
        dhcp.netmask = 0x00ffffff;     // 255.255.255.0
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        launch(launch);
        waitMs(300);
    }

    /**
     * A new Volley queue for the app, as a new process would have. A request ends by a message on the main looper,
     * which the next test drops, so a request an earlier run left in flight would hold back every later one to its URL.
     */
    private static void freshVolleyQueue() {
        try {
            java.lang.reflect.Field queue = VolleyManager.class.getDeclaredField("mQueue");
            queue.setAccessible(true);
            VolleyManager.getInstance().getQueue().stop();
            queue.set(VolleyManager.getInstance(), Volley.newRequestQueue(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One remote key (up, down, left, right, ok, back, menu) or "wait N" (milliseconds). */
    public void step(String line) {
        String[] parts = line.split("\\s+");
        if (parts[0].equals("wait")) {
            waitMs(Long.parseLong(parts[1]));
            return;
        }
        int code;
        switch (parts[0]) {
            case "up": code = KeyEvent.KEYCODE_DPAD_UP; break;
            case "down": code = KeyEvent.KEYCODE_DPAD_DOWN; break;
            case "left": code = KeyEvent.KEYCODE_DPAD_LEFT; break;
            case "right": code = KeyEvent.KEYCODE_DPAD_RIGHT; break;
            case "ok": code = KeyEvent.KEYCODE_DPAD_CENTER; break;
            case "back": code = KeyEvent.KEYCODE_BACK; break;
            case "menu": code = KeyEvent.KEYCODE_MENU; break;
            default: throw new IllegalArgumentException("unknown key " + line);
        }
        key(code);
        waitMs(200);
    }

    public void key(int code) {
        Dialog dialog = topDialog();
        View target = dialog != null ? dialog.getWindow().getDecorView()
                : foreground().getWindow().getDecorView();
        boolean handled = target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        if (!handled) moveFocus(target, code);
    }

    /** What the window does with an arrow key no view took: moves the focus to the next view that way. */
    private static void moveFocus(View window, int code) {
        int direction;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View focused = window.findFocus();
        View next = focused == null ? null : focused.focusSearch(direction);
        if (focused == null) window.restoreDefaultFocus();
        else if (next != null) next.requestFocus(direction);
    }

    /** Lets real time (threads, sockets) and the main looper's time run on together. */
    public void waitMs(long ms) {
        for (long t = 0; t < ms; t += STEP_MS) {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
            if (!running.isEmpty()) windowManager();
        }
    }

    /** Waits, as waitMs does, until the condition holds or the time is up; tells which. */
    public boolean until(BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += STEP_MS) waitMs(STEP_MS);
        return condition.getAsBoolean();
    }

    /** What the window system does: starts the activities asked for, ends the finished ones (their results to the activity below), gives surfaces. */
    private void windowManager() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                launch(next);
            } else {
                foreign.add(next);
                if (!quiet) System.out.println("[host] intent for another app: " + next);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
            if (c.get().isFinishing() && running.size() > 1) {
                boolean top = c == running.get(running.size() - 1);
                running.remove(c);
                c.pause();
                try {   // the result, to the activity below if it asked for one
                    shadowOf(foreground()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                }
                if (top) running.get(running.size() - 1).resume();   // the one below comes back to the front
                c.stop().destroy();
            }
        }
        for (SurfaceView surface : find(foreground().getWindow().getDecorView(), SurfaceView.class)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            if (surface.isShown() && surfaces.add(surface)) {
                for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
                    cb.surfaceCreated(holder);
                    cb.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            if (!running.isEmpty()) running.get(running.size() - 1).pause();
            running.add(c);
            earlier.add(c.get());
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A configuration change: the foreground activity is destroyed and made anew from its saved state. */
    public void recreate() {
        ActivityController<? extends Activity> old = running.remove(running.size() - 1);
        Bundle state = new Bundle();
        old.pause().saveInstanceState(state).stop().destroy();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(old.get().getClass(), old.get().getIntent());
        running.add(c);
        earlier.add(c.get());
        c.setup(state);
        waitMs(300);
    }

    /** The dialog on top, which takes the keys: the last one shown that still shows; null if none shows. */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    public Activity foreground() {
        return running.get(running.size() - 1).get();
    }

    /** Prints the foreground activity, focused view, visible texts, dialog and toast; saves a screenshot. */
    public void report(String step) throws Exception {
        Activity a = foreground();
        Dialog dialog = topDialog();
        boolean showing = dialog != null;
        View root = showing ? dialog.getWindow().getDecorView() : a.getWindow().getDecorView();
        View focus = root.findFocus();
        System.out.println("== " + step + " -> " + a.getClass().getSimpleName()
                + "\n   focus: " + (focus == null ? "none" : name(focus))
                + "\n   texts:" + texts(a.getWindow().getDecorView())
                + (showing ? "\n   dialog " + dialog.getClass().getSimpleName() + ":" + texts(root) : "")
                + (ShadowToast.getTextOfLatestToast() != null ? "\n   toast: " + ShadowToast.getTextOfLatestToast() : ""));
        File dir = new File("target/host");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", shot++, step.replaceAll("[^a-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            draw(a.getWindow().getDecorView(), showing ? root : null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png);
    }

    /** The non-empty texts on screen under root, each in brackets. */
    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView tv : find(root, TextView.class)) {
            if (tv.isShown() && tv.getGlobalVisibleRect(new Rect()) && tv.getText().length() > 0) sb.append(" [").append(tv.getText()).append(']');
        }
        return sb.toString();
    }

    private static Bitmap draw(View screen, View dialog) {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        screen.draw(canvas);
        if (dialog != null) {
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        return bmp;
    }

    private static String name(View v) {
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        return v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id);
    }

    public static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }
}
