package com.nordavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.nordavex.Container.SplashActivity;
import com.nordavex.Container.StartPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// Starts the app as its host would (README): the stand-in server on the sample content, the launcher
// activity, then each screen the app opens through the splash sync to the home grid.
//   mvn -q test -Dtest=AppStart              (phone)
//   mvn -q test -Dtest=AppStart -Dtablet=true
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // "+" adds sw600dp to the current qualifiers instead of replacing them.
        if (Boolean.getBoolean("tablet")) RuntimeEnvironment.setQualifiers("+sw600dp");
        AppHost.startServer(AppHost.sampleContent());
        AppHost.bindSpiceService();
        Activity a = StartPart.launch();
        print(a);
        // A finishing activity or the splash forwards to another screen, so the loop keeps
        // following.
        while (a.isFinishing() || a instanceof SplashActivity) {
            // Null after 30 s ends the walk at the current screen.
            Intent next = StartPart.next(a, 30000);
            if (next == null) break;
            a = StartPart.start(next).get();
            print(a);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("  dialog: " + shadowOf(dialog).getMessage());
        final Activity home = a;
        // Waits until the home grid has tiles, or returns at once on a screen without one.
        AppHost.waitFor(5000, () -> home.findViewById(R.id.menu_home) == null || !StartPart.tiles(home, R.id.menu_home).isEmpty());
        if (home.findViewById(R.id.menu_home) != null)
            System.out.println("  tiles: " + TextUtils.join(" | ", StartPart.tiles(home, R.id.menu_home)));
    }

    private static void print(Activity a) {
        TextView title = a.getWindow().findViewById(R.id.title_topbar);
        System.out.println("screen: " + a.getClass().getName() + (title != null ? "  (title: " + title.getText() + ")" : ""));
    }
}
