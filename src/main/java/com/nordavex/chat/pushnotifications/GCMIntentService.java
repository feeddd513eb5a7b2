/*
 * Turns a push payload into a status-bar notification and an in-app broadcast. processNotification
 * reads the "message" string from the bundle, builds a notification whose tap opens
 * DialogsActivity with the same text, and posts it under a fixed id. It then sends a local
 * broadcast with action "new-push-event" carrying that message, so receivers registered in this
 * app can react. On Android 8.0 and later it first registers a high-importance channel, because
 * notifications there must name a channel.
 */
package com.nordavex.chat.pushnotifications;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nordavex.R;
import com.nordavex.chat.activities.DialogsActivity;

public class GCMIntentService extends IntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();

    /**
     * Each notification is posted with this same id, so a new push replaces the one already shown
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager notificationManager;
    /**
     * Channel id used both to create the channel and to build the notification; the two must match
     * or the notification is not shown on Android 8.0+.
     */
    private static final String NOTIFICATION_CHANNEL = "Notification chat";


    /**
     * IntentService uses this name for its worker thread.
     */
    public GCMIntentService() {
        super(Consts.GCM_INTENT_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) { }

    /**
     * The bundle must be non-null; if it has no "message" key, getString returns null and the
     * notification and broadcast carry no text.
     */
    private void processNotification(String string, Bundle bundle) {
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        String message = bundle.getString(Consts.EXTRA_MESSAGE);
        Intent dialogsIntent = new Intent(GCMIntentService.this, DialogsActivity.class);
        dialogsIntent.putExtra(Consts.EXTRA_MESSAGE, message);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later push overwrite the extras of the
        // pending intent, so a tap opens with the newest message; Android 12 and later require a
        // mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(GCMIntentService.this, 0, dialogsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = null;
            // Creating a channel with an existing id does not reset importance or other settings
            // the user has changed, so this can run on every push.
            mChannel = new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.notification_channel_chat), importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

            // The small icon is looked up by resource name at runtime; getIdentifier returns 0
            // when no drawable has that name.
            mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                    .setSmallIcon(getResources().getIdentifier("ic_launcher_trans", "drawable", this.getPackageName()))
                    .setContentTitle(Consts.GCM_NOTIFICATION)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Android 8.0 channels do not exist, so the builder takes no channel id.
            mBuilder = new NotificationCompat.Builder(GCMIntentService.this)
                    .setSmallIcon(getResources().getIdentifier("ic_launcher_trans", "drawable", this.getPackageName()))
                    .setContentTitle(Consts.GCM_NOTIFICATION)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message);
        } else {
            // Before Lollipop the icon comes from the app_icon resource rather than the name
            // lookup.
            mBuilder = new NotificationCompat.Builder(GCMIntentService.this)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(Consts.GCM_NOTIFICATION)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message);
        }

        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        Intent pushInt = new Intent(Consts.NEW_PUSH_EVENT);

        // You can also include some extra data.
        pushInt.putExtra(Consts.EXTRA_MESSAGE, message);

        // LocalBroadcastManager delivers the intent only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(GCMIntentService.this).sendBroadcast(pushInt);

        Log.i(TAG, "Broadcasting event "+Consts.NEW_PUSH_EVENT+" with data: "+ message);

    }
}
