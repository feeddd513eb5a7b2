package com.nordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.octo.android.robospice.UncachedSpiceService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;

// The host's part in tests: the stand-in server on the asset's apiendpoint, the bound spice service, idling.
public class AppHost {

    private static AppServer server;
    private static Runnable stopper;

    // One server per JVM, on the port of the asset's apiendpoint; restarted when another content folder is asked.
    // Robolectric may load this class once per sandbox: the running server's stopper is kept JVM-wide.
    public static synchronized AppServer startServer(File contentDir) {
        try {
            // A system property lives across Robolectric sandboxes in one JVM. Equality with
            // stopper tells whether this copy of the class started the running server.
            Object running = System.getProperties().get("imobile.server.stop");
            if (server != null && running == stopper
                    && server.getContentDir().getCanonicalFile().equals(contentDir.getCanonicalFile()))
                return server;
            // Stops a server left by another class copy, or one on other content, before binding
            // the same port.
            if (running instanceof Runnable) ((Runnable) running).run();
            String json = new String(Files.readAllBytes(new File("src/main/assets/imobile_configuration.json").toPath()), StandardCharsets.UTF_8);
            // The port comes from the asset, so the app's requests reach this server with no
            // configuration change.
            int port = URI.create(new JSONObject(json).getString("apiendpoint")).getPort();
            server = new AppServer(contentDir, port);
            server.start();
            stopper = server::stop;
            System.getProperties().put("imobile.server.stop", stopper);
            return server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // RoboSpice binds to UncachedSpiceService: hand Robolectric the binder to give out, as Android would.
    public static void bindSpiceService() {
        Application app = RuntimeEnvironment.getApplication();
        UncachedSpiceService svc = Robolectric.setupService(UncachedSpiceService.class);
        // bindService on the application then returns this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UncachedSpiceService.class), svc.onBind(new Intent()));
    }

    // Runs the main looper (its clock standing) until the condition holds or maxMillis have passed.
    public static void idle(long maxMillis, BooleanSupplier until) {
        long end = System.currentTimeMillis() + maxMillis;
        while (true) {
            // Runs only tasks due now, without advancing the clock, so delayed posts stay pending.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each pass; the real-time sleep lets background threads progress.
            if (until.getAsBoolean() || System.currentTimeMillis() > end) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // Runs the main looper with its clock going on (delays, animations, layout passes) until the condition holds
    public static void waitFor(long maxMillis, BooleanSupplier until) {
        long end = System.currentTimeMillis() + maxMillis;
        do {
            // Advances the looper clock 100 ms per round so delayed posts fire. The do-while makes
            // at least one round run even when the condition already holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (!until.getAsBoolean() && System.currentTimeMillis() < end);
    }

    public static void waitFor(BooleanSupplier until) {
        waitFor(5000, until);
    }

    // The next activity the given one starts, once it has started it
    public static Intent next(Activity a) {
        // Peek leaves the intent queued, and get then removes it, so the next call sees the
        // following start. After 5 s with nothing started this returns null.
        idle(5000, () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    // A download that failed: the alert says so, nothing is opened and the file (when there is one) is not kept
    public static void assertDownloadFailed(Activity a, File file) {
        String error = a.getString(R.string.errorDescarga);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The wait above may time out; this assert reports the failure.
        assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        if (file != null) assertFalse(file.exists());
    }

    public static File sampleContent() {
        // Relative to the working directory the tests run in.
        return new File("stubs/content");
    }
}
