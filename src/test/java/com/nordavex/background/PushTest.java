/*
 * Tests how push messages reach the user by calling MyFirebaseMessagingService's callbacks
 * directly instead of going through Firebase. Each test then checks what the service leaves
 * behind: the stored token, or the posted notification and the intent its tap would send. Where
 * that leads on, the test starts SplashActivity with that intent or with no intent. It then waits
 * through AppHost.idle until the splash has written the registration or started its next activity.
 * setUp prepares a sample content directory, the storage permission and a fixed ANDROID_ID before
 * every test.
 */
package com.nordavex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.nordavex.AppHost;
import com.nordavex.Container.SplashActivity;
import com.nordavex.News.SplashPart;
import com.nordavex.Notifications.NotificacionesActivity;
import com.nordavex.chat.activities.SplashChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Application app;
    File content;

    @Before
    public void setUp() throws Exception {
        // The returned directory is where the registration test later looks for the file the
        // splash writes, under users/0/pushnotifications/android.
        content = SplashPart.start(AppHost.sampleContent());
        app = RuntimeEnvironment.getApplication();
        // what the device gives the splash: the storage permission and its id
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Fixed so the registration test can expect "device-42" as the uuid the splash sends with
        // the token.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
    }

    /**
     * Any failure, including a file that does not exist yet, yields "", so a polling condition
     * built on it stays false instead of throwing.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // A new token is kept for the splash, which registers it on the server at the next start
    @Test
    public void newTokenReachesServerOnNextStart() throws Exception {
        // setupService builds the service through its lifecycle, and onNewToken is then called as
        // Firebase would call it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-abc");
        // The token is read from the preferences named after the package, key "registration_id";
        // the "" default makes a missing token fail the comparison.
        assertEquals("token-abc", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("registration_id", ""));

        Robolectric.buildActivity(SplashActivity.class).setup();
        File registered = new File(content, "users/0/pushnotifications/android");
        // Waits, with a bound of 10000, until the written file mentions the token, since the
        // splash registers it asynchronously.
        AppHost.idle(10000, () -> read(registered).contains("token-abc"));
        // The file holds a JSON array of registrations, and only its first entry is checked.
        JSONObject reg = new JSONArray(read(registered)).getJSONObject(0);
        assertEquals("token-abc", reg.getString("token"));
        assertEquals("device-42", reg.getString("uuid"));
    }

    // A message shows a notification on the app's channel; its tap opens the splash, then the inbox
    @Test
    public void messageShowsNotificationThatOpensInbox() {
        // A data-only message carrying both a title and a text.
        RemoteMessage msg = new RemoteMessage.Builder("imobile@fcm.googleapis.com")
                .addData("title", "Aviso").addData("message", "Asamblea el jueves").build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(msg);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted for one message.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("notifications", n.getChannelId());
        assertEquals("Asamblea el jueves", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent recovers the intent wrapped by the PendingIntent, so the tap can be
        // replayed without the system.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("notification", false));
        assertEquals("es", tap.getStringExtra("lang"));

        // Building the splash with the saved intent reproduces what tapping the notification would
        // start.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        AppHost.idle(20000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NotificacionesActivity.class.getName(), next.getComponent().getClassName());
        // The "notification" flag must be carried from the tap intent into the inbox intent.
        assertTrue(next.getBooleanExtra("notification", false));
    }

    // A chat message (no title) counts the new messages; its tap opens the chat sign-in instead of the home grid
    @Test
    public void chatMessageOpensTheChatSignIn() {
        // Having only a "message" key and no "title" is what makes this the chat case.
        RemoteMessage msg = new RemoteMessage.Builder("imobile@fcm.googleapis.com")
                .addData("message", "You have 3 new messages").build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(msg);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The count 3 from the English text must appear in the Spanish text shown.
        assertEquals("Tienes 3 mensajes nuevos", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("chat", false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        AppHost.idle(20000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashChatActivity.class.getName(), next.getComponent().getClassName());
        // The splash marks its intent with "hasChat" when it forwards to the chat sign-in.
        assertTrue(next.getBooleanExtra("hasChat", false));
    }
}
