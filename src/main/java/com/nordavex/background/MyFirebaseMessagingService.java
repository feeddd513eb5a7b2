/*
 * Turns Firebase push messages into one system notification and stores refreshed registration
 * tokens. A new token is saved with the app's version code in a private preferences file named
 * after the package. An incoming data payload is scanned for "title" and "message", then
 * sendNotification picks a case: if a title is present it is a general notification, and if not it
 * is a chat notification, with "You have" counts rewritten into localized text. The notification
 * opens SplashActivity with the case and language as extras.
 */
package com.nordavex.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nordavex.Container.SplashActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.User;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingServ";

    /**
     * Key names inside the preferences file named after the package; storeRegistrationId writes
     * both keys together.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Every notification is posted under this one ID, so a new one replaces whatever this service
     * showed before.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    /**
     * Instance state that the chat branch of sendNotification sets and that is read later in the
     * same call to decide on chat-only logging.
     */
    boolean fromChat = false;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Persists the token together with the current version code, so a stored id can be matched
        // to the build that received it.
        storeRegistrationId(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A missing "message" key leaves an empty body, while a missing "title" keeps null, which
        // later selects the chat branch.
        String message = "";
        String title = null;

        // Only the data payload is read; keys other than "title" and "message" are logged and
        // ignored.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            String key = entry.getKey();
            Log.d(TAG, "key, " + key + " value " + entry.getValue());

            switch (key) {
                case "title":
                    title = entry.getValue();
                    break;
                case "message":
                    message = entry.getValue();
                    break;
            }
        }

        sendNotification(message, title);
    }

    /**
     * Store the registration id and app version code in the application's
     * {@code SharedPreferences}.
     *  @param regId registration id
     *
     */
    private void storeRegistrationId(String regId) {
        final int appVersion;
        try {
            // The version code of this app's own package; the checked lookup failure is rethrown
            // unchecked.
            appVersion = getApplicationContext().getPackageManager().getPackageInfo( getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // This should not happen
            throw new RuntimeException("Could not get package name: " + e);
        }

        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences prefs = getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously before returning, so the values are on disk when the method
        // ends.
        editor.commit();
    }

    private void sendNotification(String message, String title) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        final String lang;
        NotificationCompat.Builder mBuilder;
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

        // Only the presence of a title matters; its text is replaced by the app name.
        if (title != null) {
            title = getString(R.string.app_name);
            // The language falls back to "es" when the user has never stored one.
            lang = PreferenceManager.getDefaultSharedPreferences(this).getString("lang", "es");
            intent.putExtra("notification", true);
            intent.putExtra("lang", lang);
        } else {
            //Chat
            fromChat = true;
            title = getString(R.string.chat);
            // For "You have 3 new messages" the first match is "3", which gives the plural string.
            // "1" gives the singular string. With no digits the number stays empty and the plural
            // text is used. The pattern also accepts a leading minus sign.
            if (message.contains("You have")){

                String numberAsString = "";
                Pattern p = Pattern.compile("-?\\d+");
                Matcher m = p.matcher(message);
                while (m.find()) {
                    numberAsString = m.group();
                    break;
                }

                if (numberAsString.equals("1"))
                    message = getString(R.string.tienes) + " " + numberAsString + " " + getString(R.string.mensajenuevo);
                else
                    message = getString(R.string.tienes) + " " + numberAsString + " " + getString(R.string.mensajesnuevos);
            }
            Log.i("new", message);
            lang = PreferenceManager.getDefaultSharedPreferences(this).getString("lang", "es");
            intent.putExtra("chat", true);
            intent.putExtra("lang", lang);
        }

        // On Android O and later a notification must name a channel, so the builder takes
        // AppInfo.NOTIFICATION_CHANNEL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), AppInfo.NOTIFICATION_CHANNEL)
                    .setContentTitle(title)
                    .setSmallIcon(getResources().getIdentifier("ic_launcher_trans", "drawable", getPackageName()))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message).setAutoCancel(true);
        } else {
            // Lollipop and later use the "ic_launcher_trans" drawable, and older releases use
            // "ic_launcher". The icon is looked up by name at runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(getResources().getIdentifier("ic_launcher_trans", "drawable", getPackageName()))
                        .setContentTitle(title)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message).setAutoCancel(true).setPriority(Notification.PRIORITY_DEFAULT);
            } else {
                mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(getResources().getIdentifier("ic_launcher", "drawable", getPackageName()))
                        .setContentTitle(title)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message).setAutoCancel(true).setPriority(Notification.PRIORITY_DEFAULT);
            }
        }

        // An empty stored color leaves the default look. A non-empty value must be a string
        // Color.parseColor accepts, otherwise it throws and nothing is posted.
        String color = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                .getString("notification_color", "");
        if(!color.isEmpty()){
            mBuilder.setColorized(true);
            mBuilder.setColor(Color.parseColor(color));
        }

        // Sets the device's default notification sound explicitly, on top of DEFAULT_ALL.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(soundUri);

        // For chat messages from a signed-in user, the "chatonline" flag is read and only logged;
        // it does not change the notification.
        if (fromChat) {
            Log.i("new", "fromChat");
            if (User.getUser_id(this) != null) {
                SharedPreferences prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                boolean chatOnline = prefs.getBoolean("chatonline", false);

                Log.i("new", "msg" + chatOnline);
            }
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its
        // extras are overwritten by the latest intent.
        mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
