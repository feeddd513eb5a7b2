/*
 * Checks that Google Play services is usable on the device and reads a cached push registration id
 * from the app's private shared preferences. checkPlayServices shows the platform repair dialog
 * when the user can fix the problem, with request code 9000 for the activity's result callback;
 * otherwise it finishes the activity. getRegistrationId returns the stored id only when it was
 * saved under the same version code as the running build, so after an update it returns "".
 */
package com.nordavex.chat.pushnotifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesHelper {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "PlayServicesHelper";

    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_REG_ID = "registration_id";

    private String regId;
    private Activity activity;

    public PlayServicesHelper(Activity activity) {
        this.activity = activity;

        checkPlayService();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; both failure branches return false after
     * showing the dialog or finishing the activity.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }

    private void checkPlayService() {
    }

    private String getRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        Log.i("new", registrationId);
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Integer.MIN_VALUE as the default means a missing saved version never equals a real
        // version code and is handled as a changed version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // The current version code is read from a string resource named "versionCode"; parseInt
        // throws NumberFormatException if its text is not a whole number.
        int currentVersion = Integer.parseInt(activity.getString(activity.getResources().getIdentifier("versionCode", "string", activity.getPackageName())));
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences() {
        // The preferences file is named after the package and opened in private mode.
        return activity.getSharedPreferences(activity.getPackageName(),
                Context.MODE_PRIVATE);
    }

    private void registerInBackground() {
    }

    private void subscribeToPushNotifications(String registrationToken) {
    }

    private void storeRegistrationId(String registrationId) {
    }

}
