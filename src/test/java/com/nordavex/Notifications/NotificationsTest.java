/*
 * Robolectric tests for the notifications inbox, served from a fresh copy of the notifications
 * content folder. The first test checks the order and content of the two rows and that the list is
 * kept after a not-modified result. It then checks the attachment download, first failing with the
 * served pdf moved away, then succeeding once it is back. The second test opens the inbox as a
 * push message would and checks the title and the back navigation.
 */
package com.nordavex.Notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.AppHost;
import com.nordavex.Menus.HomeGridActivity;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.data.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    Application app;
    File content;

    @Before
    public void setUp() throws Exception {
        content = SplashPart.start("notifications");
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // The inbox lists the notifications newest first (the older one has no icon), and keeps them while it
    // reads them again; an attachment downloads and opens, a failed download says so and keeps no file
    @Test
    public void inboxListsNewestFirstAndOpensAttachment() throws Exception {
        Intent i = new Intent(app, NotificacionesActivity.class).putExtra("title", "Notificaciones");
        NotificacionesActivity act = Robolectric.buildActivity(NotificacionesActivity.class, i).setup().get();
        ListView list = act.findViewById(R.id.listNotification);
        // The wait ends when the two notifications of the content folder are in the list.
        AppHost.idle(5000, () -> list.getCount() == 2);
        ((NotificationsFragment) act.getSupportFragmentManager().findFragmentByTag("notifications")).OnNotificationsDownloaded(AppInfo.notModified);
        assertEquals(list.getCount(), list.getAdapter().getCount());

        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Ya está la revista de mayo", text(first, R.id.textoNotification));
        assertEquals("02/05/2024", text(first, R.id.tiempoNotification));
        // The newer notification has no attachment, so its attachment button is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.attachNotification).getVisibility());
        assertEquals("Asamblea el jueves: orden del día", text(second, R.id.textoNotification));
        assertEquals("20/04/2024", text(second, R.id.tiempoNotification));

        View attach = second.findViewById(R.id.attachNotification);
        assertEquals(View.VISIBLE, attach.getVisibility());
        // The download is expected at this dot-prefixed name under imobile_nots in the external
        // files folder.
        File saved = new File(act.getExternalFilesDir(null), "imobile_nots/.9_orden.pdf");
        File pdf = new File(content, "files/orden.pdf"), away = new File(content, "orden.pdf");
        // Moving the pdf out of files/ makes the server miss it, so the first tap must fail and
        // leave no file at saved.
        pdf.renameTo(away);
        attach.performClick();
        AppHost.assertDownloadFailed(act, saved);
        // The pdf is moved back before the second tap, which must then download and open it.
        away.renameTo(pdf);

        attach.performClick();
        AppHost.idle(5000, () -> shadowOf(act).peekNextStartedActivity() != null);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.nordavex.com.nordavex.provider", open.getData().getAuthority());
        // The saved copy must match the served pdf byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(content, "files/orden.pdf").toPath()), Files.readAllBytes(saved.toPath()));
    }

    // Opened from a push message (notification=true): back leads to the home grid
    @Test
    public void fromPushBackGoesHome() {
        // No title extra is given, so the top bar must show the Notificaciones string resource.
        Intent i = new Intent(app, NotificacionesActivity.class).putExtra("notification", true);
        NotificacionesActivity act = Robolectric.buildActivity(NotificacionesActivity.class, i).setup().get();
        assertEquals(app.getString(R.string.Notificaciones), ((TextView) act.getWindow().findViewById(R.id.title_topbar)).getText().toString());
        act.onBackPressed();
        // Opened from a push there is no previous screen, so back starts HomeGridActivity.
        assertEquals(HomeGridActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
