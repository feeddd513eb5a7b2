/*
 * Runs a splash screen that refreshes local SQLite tables and preferences from the API, one
 * request after another, and then opens the first real screen. Each resource's success or failure
 * callback starts the next request, in this order: themes, categories, events, news channels, news
 * posts, groups, publications, locations, links, status, address book, and then each offline web
 * package key in turn. A response equal to AppInfo.notModified leaves the stored data as it is. On
 * a first run most failures show a dialog that closes the activity. On later runs they skip ahead
 * using cached data.
 */
package com.nordavex.Container;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.util.Strings;
import com.nordavex.Menus.HomeGridActivity;
import com.nordavex.Menus.HomeGridTabletActivity;
import com.nordavex.Notifications.NotificacionesActivity;
import com.nordavex.Notifications.NotificacionesTabletActivity;
import com.nordavex.R;
import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.data.Addressbook;
import com.nordavex.data.AppConfiguration;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Event;
import com.nordavex.data.Link;
import com.nordavex.data.Post;
import com.nordavex.data.Publication;
import com.nordavex.data.User;
import com.nordavex.images.ImageLoader;
import com.nordavex.request.BaseSampleSpiceActivity;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.Pair;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getSpiceManager comes from BaseSampleSpiceActivity. Before each request, every step hands it,
 * and usually the etag preferences, to the single shared JSONRequest instance, because that one
 * instance serves every step of the chain.
 */
public class SplashActivity extends BaseSampleSpiceActivity implements JSONRequest.OnThemesDownloaded, JSONRequest.OnCategoriesDownloaded, JSONRequest.OnLinksDownloaded, JSONRequest.OnEventsDownloaded, JSONRequest.OnNewsChannelDownloaded, JSONRequest.OnNewsPostDownloaded, JSONRequest.OnGroupsDownloaded, JSONRequest.OnPublicationsDownloaded, JSONRequest.OnOrgLocalizationsDownloaded, JSONRequest.OnStatusDownloaded, JSONRequest.OnWebOfflineDownloaded,JSONRequest.OnAddressBookDownloaded {
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Key in the package-named preferences that records which versionCode stored the push
     * registration token.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Key of the push registration token in those same preferences; getRegistrationId reads it.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Created in init. Its cache is cleared after categories, events, channels, posts,
     * publications and the address book are rewritten, so images are loaded again for the new
     * rows.
     */
    ImageLoader imageLoader;
    /**
     * The "etags" preferences file, handed to JSONRequest with most requests. The callbacks treat
     * a response equal to AppInfo.notModified as "nothing changed" and skip the rewrite.
     */
    SharedPreferences etagPref;
    /**
     * Loaded in parseConfig from the default preferences flag "firstTime", which defaults to true.
     * gotoMain clears that flag. It decides whether a failure shows a closing dialog or falls
     * through to the main screen.
     */
    boolean isFirstTime;

    /**
     * Set from the launching intent's extras. gotoMain checks notifications before chat, so when
     * both are true the notifications screen opens.
     */
    boolean hasNotifications;
    boolean hasChat;
    /**
     * Keys of offline web packages taken from AppConfiguration, walked one by one by
     * getNextWebOfflineOrGotoMain.
     */
    JSONArray websOffline;
    /**
     * Key of the package being handled. OnWebOfflineDownloaded and DownloadFile both read it. It
     * stays fixed during a download because only getNextWebOfflineOrGotoMain changes it, and that
     * runs from onPostExecute after the background work ends.
     */
    String keySelected = "";
    /**
     * Index of the next key to read from websOffline. It starts at 0 and is only ever incremented.
     */
    int iteratorOffline = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent!=null)
        {
            String lang = intent.getStringExtra("lang");
            // A "lang" extra switches the default locale and the base context's resources before
            // the layout is inflated, so this screen and later ones load strings in that language.
            // The choice is also kept under "lang" in the default preferences.
            if (lang!=null)
            {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lang",lang);
                editor.commit();
            }
            // Both flags default to false when the extras are absent.
            hasNotifications =intent.getBooleanExtra("notification",false);
            hasChat =intent.getBooleanExtra("chat",false);
        }

        setContentView(R.layout.activity_splash);

        ImageView splashImage = (ImageView) findViewById(R.id.splashImage);
        // The splash drawable is looked up by name at runtime; getIdentifier returns 0 when no
        // drawable named "splash" exists in the package.
        int splashImageId = getResources().getIdentifier("splash", "drawable", getPackageName());
        splashImage.setImageResource(splashImageId);

        // Devices whose smallest width is under 600dp are locked to portrait. gotoMain uses the
        // same 600 threshold to pick the tablet screens.
        if (getResources().getConfiguration().smallestScreenWidthDp < 600)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Notification channels exist from API 26 on. Calling createNotificationChannel again with
        // the same id on each start does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(AppInfo.NOTIFICATION_CHANNEL, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The download chain only starts through init, so when storage permission is missing it
        // starts later from onRequestPermissionsResult.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppInfo.PERMISSION_STORAGE);
        } else {
            init();
        }

    }
    /**
     * Starts the remote configuration fetch and prepares the loader, the key list and the etag
     * preferences. It then calls parseConfig, which fires the first request of the chain. The
     * isFirstTime value set here is replaced by the stored flag inside parseConfig. A stored push
     * token is then sent on a separate background task, alongside the chain.
     */
    private void init() {
        AppConfiguration.getInstance().GetRemoteConfiguration(this);
        imageLoader=new ImageLoader(getApplicationContext());
        websOffline=new JSONArray();
        isFirstTime=true;
        etagPref=getSharedPreferences("etags",Context.MODE_PRIVATE);
        parseConfig();

        String regid = getRegistrationId(this);

        if (!Strings.isEmptyOrWhitespace(regid)) {
            sendRegistrationIdToBackend(regid);
        }
    }

    /**
     * Returns the stored push token, or "" when none is stored or it was saved under another
     * versionCode. An empty result makes init skip registration.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // A registration ID stored by a different app version is discarded.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Reads this app's own versionCode. A failed lookup becomes an unchecked RuntimeException,
     * which ends startup.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Without both a stored user id and an auth token, the token is registered under user id 0
     * with an empty auth token. The ANDROID_ID value is sent as the device uuid, and the POST runs
     * on an AsyncTask.
     */
    private void sendRegistrationIdToBackend(String regid) {
        String url;
        String auth_token;
        if (User.getUser_id(this) != null && User.getAuth_token(this) != null) {
            url = AppInfo.apiendpoint + "users/" + User.getUser_id(this) + "/pushnotifications/android";
            auth_token = User.getAuth_token(this);
        } else {
            url = AppInfo.apiendpoint + "users/0/pushnotifications/android";
            auth_token = "";
        }
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new RegisterNotifications().execute(url, regid, deviceId, auth_token);
    }

    /**
     * Arguments arrive in this order: url, token, device id, auth token. They are posted as form
     * pairs, and the reply string is not used by onPostExecute.
     */
    private class RegisterNotifications extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // If any argument is null the request is skipped and "" is returned.
            if (params[0] != null && params[1] != null && params[2] != null && params[3] != null) {
                ArrayList<Pair> data = new ArrayList<>();
                data.add(new Pair("auth_token", params[3]));
                data.add(new Pair("token", params[1]));
                data.add(new Pair("uuid", params[2]));
                return Utils.doHttpRequest(3, data, params[0], "POST", false);
            } else {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Parses the app configuration, takes the first offline key, loads isFirstTime, shows the
     * downloading message and stores the notification colour. A JSONException in any of that is
     * only logged, and the themes request below still starts the chain.
     */
    private void parseConfig()
    {
        try {
            AppConfiguration.getInstance().parseConfig(this);
            websOffline=AppConfiguration.getInstance().getWebsOfflineArray();
            if (websOffline!=null && websOffline.length()>0)
                keySelected=websOffline.getString(iteratorOffline);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            isFirstTime=prefs.getBoolean("firstTime",true);
            findViewById(R.id.downloadingMessage).setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).edit();
            editor.putString("notification_color", AppInfo.notification_color);
            editor.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url=AppInfo.apiendpoint+"themes";

        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        JSONRequest.getSharedInstance().setPreferences(etagPref);
        // First link of the chain. The result arrives in OnThemesDownloaded or OnThemesFailed, and
        // each of those requests the next resource.
        JSONRequest.getSharedInstance().themesRequest(getApplicationContext(),this,url);

    }

    @Override
    public void OnThemesDownloaded(String response) {
        // A notModified response keeps the existing rows and only moves on to categories.
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONArray themes = new JSONArray(response);
                Database dbThemes = new Database(this, "DBthemes", null, AppInfo.database_version);
                SQLiteDatabase db = dbThemes.getWritableDatabase();
                // The where clause "1" matches every row, so the table is emptied before the fresh
                // list is inserted.
                db.delete("themes", "1", null);
                db.beginTransaction();
                for (int i = 0; i < themes.length(); i++) {
                    if (db != null) {
                        ContentValues values = new ContentValues();
                        // getString throws when id or name is missing. The catch below only logs
                        // it, and the chain still continues to categories.
                        values.put("id", themes.getJSONObject(i).getString("id"));
                        values.put("name", themes.getJSONObject(i).getString("name"));
                        db.insert("themes", null, values);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                dbThemes.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = AppInfo.apiendpoint + "categories";
        Log.i("new", url);

        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        JSONRequest.getSharedInstance().setPreferences(etagPref);
        JSONRequest.getSharedInstance().categoriesRequest(getApplicationContext(),this,url);
    }

    @Override
    public void OnNoNetwork() {
        if (isFirstTime)
            crearDialogoAlerta(getString(R.string.noNetwork)).show();
        else
            gotoMain();
    }

    @Override
    public void OnThemesFailed() {
        Log.i("new", "themesFailed");
        if (isFirstTime)
        {
            String url = AppInfo.apiendpoint+"categories";
            Log.i("new", url);

            JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
            JSONRequest.getSharedInstance().setPreferences(etagPref);
            JSONRequest.getSharedInstance().categoriesRequest(getApplicationContext(),this,url);
        }
        else
            gotoMain();
    }

    @Override
    public void OnCategoriesDownloaded(String response) {
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONArray categories = new JSONArray(response);
                Database dbCategories = new Database(this, "DBcategories", null, AppInfo.database_version);
                SQLiteDatabase db = dbCategories.getWritableDatabase();
                // Here the delete runs inside the transaction, and the finally block always ends
                // it. If any entry throws, the transaction ends without being marked successful,
                // so the delete and the inserts roll back and the old categories remain.
                db.beginTransaction();
                try {
                db.delete("categories", "1", null);
                for (int i = 0; i < categories.length(); i++) {
                    if (db != null) {
                        ContentValues values = new ContentValues();

                        // Missing fields fall back to "" for strings, 0 for ints and false for
                        // ads_fullad. Only "order" uses getInt and throws. For example,
                        // {"id":"7","order":2} stores title "", parent_id 0, hidden 0 and orden 2.
                        values.put("id", categories.getJSONObject(i).optString("id"));
                        values.put("title", categories.getJSONObject(i).optString("title"));
                        values.put("section", categories.getJSONObject(i).optString("section"));
                        values.put("bgimage", categories.getJSONObject(i).optString("bgimage"));
                        values.put("bgcolor", categories.getJSONObject(i).optString("bgcolor"));
                        values.put("show_all", categories.getJSONObject(i).optInt("show_all"));
                        values.put("children_banner",categories.getJSONObject(i).optString("children_banner"));
                        values.put("parent_id", categories.getJSONObject(i).optInt("parent_id"));
                        values.put("hidden",categories.getJSONObject(i).optInt("hidden"));
                        values.put("ads_zoneid_tablet",categories.getJSONObject(i).optInt("ads_zoneid_tablet"));
                        values.put("ads_zoneid_mobile",categories.getJSONObject(i).optInt("ads_zoneid_mobile"));
                        // The boolean is stored as an integer column: true becomes 1 and false or
                        // missing becomes 0.
                        values.put("ads_fullad",categories.getJSONObject(i).optBoolean("ads_fullad")?1:0);
                        // The JSON field "order" is written to the column "orden".
                        values.put("orden", categories.getJSONObject(i).getInt("order"));
                        db.insert("categories", null, values);
                        String log=categories.getJSONObject(i).optInt("hidden")+"-"+categories.getJSONObject(i).optString("id")+"-"+categories.getJSONObject(i).optString("section")+"-"+categories.getJSONObject(i).optString("parent_id");
                        Log.i("new",log);
                    }
                }
                db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                db.close();
                dbCategories.close();
                }
                // Reached only when every entry was written without an exception, so the image
                // cache is kept when the refresh fails.
                imageLoader.clearCache();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = AppInfo.apiendpoint+"events";
        Log.i("new", url);

        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        JSONRequest.getSharedInstance().setPreferences(etagPref);
        JSONRequest.getSharedInstance().eventsRequest(getApplicationContext(),this,url);
    }

    @Override
    public void OnCategoriesFailed() {
        Log.i("new", "categoriesFailed");
        if (isFirstTime)
        {
            crearDialogoAlerta(getString(R.string.serverError)).show();
        }
        else
            gotoMain();
    }

    @Override
    public void OnEventsDownloaded(String response) {
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONArray events= new JSONArray(response);
                Database dbEvents = new Database(this, "DBevents", null, AppInfo.database_version);
                SQLiteDatabase db = dbEvents.getWritableDatabase();
                db.delete("events", "1", null);
                db.beginTransaction();
                for (int i = 0; i < events.length(); i++) {
                    if (db != null) {
                        JSONObject json=events.getJSONObject(i);
                        // Event builds itself from the JSON object and saveEvent writes it through
                        // the open transaction, so all events commit together.
                        Event event=new Event(json);
                        event.saveEvent(db);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                dbEvents.close();
                imageLoader.clearCache();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = AppInfo.apiendpoint+"news_channels";
        Log.i("new", url);

        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        JSONRequest.getSharedInstance().setPreferences(etagPref);
        JSONRequest.getSharedInstance().newsChannelRequest(getApplicationContext(),this,url);
    }

    @Override
    public void OnEventsFailed() {
        Log.i("new", "eventsFailed");
        if (isFirstTime)
        {
            crearDialogoAlerta(getString(R.string.serverError)).show();
        }
        else
            gotoMain();
    }

    @Override
    public void OnNewsChannelDownloaded(String response) {
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONArray newsChannels= new JSONArray(response);
                Database dbNewsChannels = new Database(this, "DBchannels", null, AppInfo.database_version);
                SQLiteDatabase db = dbNewsChannels.getWritableDatabase();
                db.delete("channels", "1", null);
                db.beginTransaction();
                for (int i = 0; i < newsChannels.length(); i++) {
                    if (db != null) {
                        ContentValues values = new ContentValues();
                        // Every column uses getString, so a channel missing any of these fields
                        // throws. That exception is only logged, and news posts are still
                        // requested.
                        values.put("id", newsChannels.getJSONObject(i).getString("id"));
                        values.put("name", newsChannels.getJSONObject(i).getString("name"));
                        values.put("source", newsChannels.getJSONObject(i).getString("source"));
                        values.put("show_extended_post", newsChannels.getJSONObject(i).getString("show_extended_post"));
                        values.put("show_original_url", newsChannels.getJSONObject(i).getString("show_original_url"));
                        values.put("bgimage", newsChannels.getJSONObject(i).getString("bgimage"));
                        values.put("bgcolor", newsChannels.getJSONObject(i).getString("bgcolor"));
                        values.put("updated_at", newsChannels.getJSONObject(i).getString("updated_at"));
                        db.insert("channels", null, values);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                dbNewsChannels.close();
                imageLoader.clearCache();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = AppInfo.apiendpoint+"news_posts";

        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        JSONRequest.getSharedInstance().setPreferences(etagPref);
        JSONRequest.getSharedInstance().newsPostRequest(getApplicationContext(),this,url);
    }

    @Override
    public void OnNewsChannelFailed() {
        Log.i("new", "channelFailed");
        if (isFirstTime)
        {
            String url = AppInfo.apiendpoint+"news_posts";

            JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
            JSONRequest.getSharedInstance().setPreferences(etagPref);
            JSONRequest.getSharedInstance().newsPostRequest(getApplicationContext(),this,url);
        }
        else {
            String url = AppInfo.apiendpoint + "news_posts";


            JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
            JSONRequest.getSharedInstance().setPreferences(etagPref);
            JSONRequest.getSharedInstance().newsPostRequest(getApplicationContext(),this,url);
        }
    }

    @Override
    public void OnNewsPostDownloaded(String response) {
        Log.i("new", response);
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONArray newsPost= new JSONArray(response);

                Database dbPosts = new Database(this, "DBposts", null, AppInfo.database_version);
                SQLiteDatabase db = dbPosts.getWritableDatabase();

                db.delete("posts", "1", null);
                db.beginTransaction();
                for (int i = 0; i < newsPost.length(); i++) {
                    if (db != null) {
                        JSONObject json=newsPost.getJSONObject(i);
                        // Each post is parsed and saved by Post itself, inside the single
                        // transaction opened above.
                        Post post=new Post(json);
                        post.savePost(db);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                dbPosts.close();

                imageLoader.clearCache();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Next step: groups, handled by OnGroupsDownloaded or OnGroupsFailed.
        String url = AppInfo.apiendpoint+"linkedin_groups";
        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        JSONRequest.getSharedInstance().setPreferences(etagPref);
        JSONRequest.getSharedInstance().groupsRequest(getApplicationContext(),this,url);
    }

    @Override
    public void OnNewsPostFailed() {
        Log.i("new", "newspostsFailed");
        if (isFirstTime)
        {
            crearDialogoAlerta(getString(R.string.serverError)).show();
        }
        else
            gotoMain();
    }

    @Override
    public void OnGroupsDownloaded(String response) {
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONArray groups= new JSONArray(response);
                Database dbGroups = new Database(this, "DBlinkedin_groups", null, AppInfo.database_version);
                SQLiteDatabase db = dbGroups.getWritableDatabase();
                // Because the writable database is already open, SQLiteOpenHelper hands back that
                // same database here. The lookup therefore sees rows inserted earlier in this
                // transaction.
                SQLiteDatabase db2 = dbGroups.getReadableDatabase();

                db.delete("linkedin_groups", "1", null);
                db.beginTransaction();
                for (int i = 0; i < groups.length(); i++) {
                    if (db != null) {
                        // The table was just emptied, so this only finds rows added earlier in
                        // this loop. For a repeated gid the first entry wins: two entries with gid
                        // 5 insert one row.
                        Cursor c = db2.rawQuery("SELECT * FROM linkedin_groups WHERE gid = ?", new String[]{Integer.toString(groups.getJSONObject(i).getInt("gid"))});
                        try {
                            if (!c.moveToFirst()) {
                                ContentValues values = new ContentValues();
                                values.put("id", groups.getJSONObject(i).getInt("id"));
                                values.put("gid", groups.getJSONObject(i).getInt("gid"));
                                values.put("name", groups.getJSONObject(i).getString("name"));
                                values.put("url", groups.getJSONObject(i).getString("url"));

                                db.insert("linkedin_groups", null, values);
                            }
                        } finally {
                            c.close();
                        }

                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                db2.close();
                dbGroups.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = AppInfo.apiendpoint+"publications";
        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        JSONRequest.getSharedInstance().setPreferences(etagPref);
        JSONRequest.getSharedInstance().publicationsRequest(getApplicationContext(),this,url);
    }

    @Override
    public void OnGroupsFailed() {
        Log.i("new", "groupsFailed");
        if (isFirstTime)
        {
            crearDialogoAlerta(getString(R.string.serverError)).show();
        }
        else
            gotoMain();
    }

    @Override
    public void OnPublicationsDownloaded(String response) {
        Log.i("new", response);
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONArray publications= new JSONArray(response);

                Database dbPublications = new Database(this, "DBpublications", null, AppInfo.database_version);
                SQLiteDatabase db = dbPublications.getWritableDatabase();

                db.delete("publications", "1", null);
                db.beginTransaction();
                for (int i = 0; i < publications.length(); i++) {
                    if (db != null) {
                        JSONObject json=publications.getJSONObject(i);
                        // Each publication is parsed and saved by Publication, all within the one
                        // transaction.
                        Publication pub=new Publication(json);
                        pub.savePublication(db);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                dbPublications.close();
                imageLoader.clearCache();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Next step: organisation locations, from the "mylocations" endpoint.
        String url = AppInfo.apiendpoint+"mylocations";
        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        JSONRequest.getSharedInstance().setPreferences(etagPref);
        JSONRequest.getSharedInstance().orgLocalizationsRequest(getApplicationContext(),this,url);
    }

    @Override
    public void OnPublicationsFailed() {
        Log.i("new", "publicationsFailed");
        if (isFirstTime)
        {
            crearDialogoAlerta(getString(R.string.serverError)).show();
        }
        else
            gotoMain();
    }

    @Override
    public void OnOrgLocalizationsDownloaded(String response) {
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONArray orgLocations= new JSONArray(response);

                Database dbLocations = new Database(this, "DBlocalizations", null, AppInfo.database_version);
                SQLiteDatabase db = dbLocations.getWritableDatabase();

                db.delete("localizations", "1", null);
                db.beginTransaction();
                for (int i = 0; i < orgLocations.length(); i++) {
                    if (db != null) {
                        // No id column is written, so the table is rebuilt from the response order
                        // on each refresh.
                        ContentValues values = new ContentValues();
                        values.put("name", orgLocations.getJSONObject(i).getString("name"));
                        values.put("address1", orgLocations.getJSONObject(i).getString("address1"));
                        values.put("address2", orgLocations.getJSONObject(i).getString("address2"));
                        values.put("tel", orgLocations.getJSONObject(i).getString("tel"));
                        values.put("fax", orgLocations.getJSONObject(i).getString("fax"));
                        values.put("photo", orgLocations.getJSONObject(i).getString("photo"));
                        db.insert("localizations", null, values);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                dbLocations.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = AppInfo.apiendpoint+"links";
        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        JSONRequest.getSharedInstance().setPreferences(etagPref);
        JSONRequest.getSharedInstance().linksRequest(getApplicationContext(),this,url);
    }

    @Override
    public void OnOrgLocalizationsFailed() {
        Log.i("new", "orgFailed");
        if (isFirstTime)
        {
            String url = AppInfo.apiendpoint+"links";
            JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
            JSONRequest.getSharedInstance().setPreferences(etagPref);
            JSONRequest.getSharedInstance().linksRequest(getApplicationContext(),this,url);
        }
        else
        {
            String url = AppInfo.apiendpoint + "links";
            JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
            JSONRequest.getSharedInstance().setPreferences(etagPref);
            JSONRequest.getSharedInstance().linksRequest(getApplicationContext(),this,url);
        }
    }

    @Override
    public void OnLinksDownloaded(String response) {
        Log.i("new", "LINKS"+response);
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONArray links= new JSONArray(response);

                Database dbLinks = new Database(this, "DBlinks", null, AppInfo.database_version);
                SQLiteDatabase db = dbLinks.getWritableDatabase();

                db.delete("links", "1", null);
                db.beginTransaction();
                for (int i = 0; i < links.length(); i++) {
                    if (db != null) {

                        // Link parses the object and writes its own row through saveLink.
                        Link link=new Link(links.getJSONObject(i));
                        link.saveLink(db);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                dbLinks.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Next step: the status object, which holds settings rather than a list.
        String url = AppInfo.apiendpoint + "status";
        Log.i("new", url);

        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        JSONRequest.getSharedInstance().setPreferences(etagPref);
        JSONRequest.getSharedInstance().statusRequest(getApplicationContext(),this,url);
    }

    @Override
    public void OnLinksFailed() {
        Log.i("new", "linksFailed");
        if (isFirstTime)
        {
            crearDialogoAlerta(getString(R.string.serverError)).show();
        }
        else
            gotoMain();
    }

    @Override
    public void OnStatusDownloaded(String response) {
        Log.i("new", "status");
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONObject status = new JSONObject(response);

                JSONObject linkedin = status.optJSONObject("linkedin");
                // optJSONObject returns null for a missing key, so a status without "linkedin" or
                // without its "oauth" block simply skips the LinkedIn settings.
                JSONObject linkedin_options = linkedin != null ? linkedin.optJSONObject("oauth") : null;
                JSONObject ads=status.optJSONObject("ads");

                SharedPreferences prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The raw status JSON is kept under "statusJSON" in "user_info". All puts go to
                // this one editor and are written together by the commit at the end.
                editor.putString("statusJSON",response);

                if (linkedin_options != null) {
                    editor.putString("linkedin_redirect", linkedin_options.getString("redirect_url"));
                    editor.putString("linkedin_api_key", linkedin_options.getString("api_key"));
                    // Scope entries are stored under numbered keys, so ["a","b"] gives
                    // linkedin_scope0="a" and linkedin_scope1="b". No entry count is written here.
                    JSONArray scope = linkedin_options.getJSONArray("scope");
                    for (int i = 0; i<scope.length(); i++)
                        editor.putString("linkedin_scope"+i, scope.getString(i));
                }

                JSONObject keys_chat = status.optJSONObject("qbchat");
                JSONObject sections=status.optJSONObject("sections");

                // Ad settings are kept separately for tablet and smartphone, and each block is
                // written only when present.
                if (ads!=null) {
                    JSONObject tablet = ads.optJSONObject("tablet");
                    JSONObject smartphone = ads.optJSONObject("smartphone");

                    if (tablet != null) {
                        editor.putString("tablet_sponsor", tablet.getString("sponsor"));
                        editor.putString("tablet_hbanner", tablet.getString("hbanner"));
                        editor.putString("tablet_interstitial", tablet.getString("interstitial"));
                    }

                    if (smartphone != null) {
                        editor.putString("smartphone_sponsor", smartphone.getString("sponsor"));
                        editor.putString("smartphone_hbanner", smartphone.getString("hbanner"));
                        editor.putString("smartphone_interstitial", smartphone.getString("interstitial"));
                    }
                }

                // Chat credentials are copied under "qbchat_" keys only when the "qbchat" object
                // exists.
                if (keys_chat!=null)
                {
                    editor.putString("qbchat_app_id", keys_chat.getString("application_id"));
                    editor.putString("qbchat_auth_key", keys_chat.getString("auth_key"));
                    editor.putString("qbchat_auth_secret", keys_chat.getString("auth_secret"));
                    editor.putString("qbchat_account_key", keys_chat.getString("account_key"));
                    editor.putString("qbchat_login_suffix", keys_chat.getString("login_suffix"));
                }

                if (sections!=null)
                {
                    // Each section object is stored as JSON text under "section" plus its key, so
                    // key "news" is stored as "sectionnews".
                    Iterator<String> keysIterator=sections.keys();
                    while(keysIterator.hasNext())
                    {
                        String key =keysIterator.next();
                        Log.i("new",key);
                        JSONObject section=sections.getJSONObject(key);
                        Log.i("new",section.toString());
                        editor.putString("section"+key,section.toString());
                    }
                }
                // Reached only without an exception. If any getString above throws, for example a
                // tablet block without "sponsor", every pending edit is dropped, including
                // statusJSON.
                editor.commit();

            } catch (JSONException e) {
                Log.i("new", "exception");
                e.printStackTrace();
            }
        }
        String url = AppInfo.apiendpoint+"addressbook/unpacked";
        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
        // Only the spice manager is set before this request. The etag preferences are not passed
        // again here.
        JSONRequest.getSharedInstance().addressBookRequest(getApplicationContext(),this,url);

    }

    @Override
    public void OnStatusFailed() {
        Log.i("new", "statusFailed");
        if (isFirstTime) {
            crearDialogoAlerta(getString(R.string.serverError)).show();
        } else
            gotoMain();
    }

    private void gotoMain()
    {
        // The flag is cleared only here, so a first run that ends in an error dialog stays a first
        // run on the next start.
        if (isFirstTime)
        {
            SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor2 = prefs2.edit();
            editor2.putBoolean("firstTime",false);
            editor2.commit();
        }
        Intent intent= null;
        if (getResources().getConfiguration().smallestScreenWidthDp>=600) {
            if (hasNotifications) {
                intent = new Intent(this, NotificacionesTabletActivity.class);
                intent.putExtra("notification", true);

            }else if (hasChat)
            {

                intent =new Intent(this, SplashChatActivity.class);
                intent.putExtra("hasChat",true);
            }
            else
            {
                intent = new Intent(this, HomeGridTabletActivity.class);
            }
            // The no-animation flag together with overridePendingTransition(0,0) removes the
            // transition out of the splash.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        else
        {
            if (hasNotifications) {
                intent = new Intent(this, NotificacionesActivity.class);
                intent.putExtra("notification", true);

            }else if (hasChat)
            {
                intent =new Intent(this, SplashChatActivity.class);
                intent.putExtra("hasChat",true);
            }
            else
            {
                intent = new Intent(this, HomeGridActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0,0);
        }

        // Finishing means Back from the next screen does not return to the splash.
        finish();
    }

    /**
     * Builds the error dialog. OK cancels it and finishes the activity, and nothing in the chain
     * continues, so a first-run failure ends the app at this dialog.
     */
    protected Dialog crearDialogoAlerta(String mensaje) {

        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setMessage(mensaje);
        dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        return dialogo1.create();
    }

    /**
     * Requests the next offline package, or opens the main screen when none remain. With keys
     * ["a","b"], the first call reads "a" and sets the index to 1, and the next call reads "b" and
     * sets it to 2. At 2 the bounds check fails and gotoMain runs.
     */
    protected void getNextWebOfflineOrGotoMain() {
        if (websOffline!=null && iteratorOffline<websOffline.length()) {
            try {
                keySelected = websOffline.getString(iteratorOffline++);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty key goes straight to gotoMain, and any later keys are not requested.
            if (!keySelected.equals("")) {
                String url = AppInfo.apiendpoint + "weboffline/" + keySelected + ".json";
                JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
                JSONRequest.getSharedInstance().webOfflineRequest(getApplicationContext(), this, url);
                return;
            }
        }
        gotoMain();

    }


    @Override
    public void OnWebOfflineDownloaded(String response) {
        try {
            // An unchanged package skips the database and file work and moves on to the next key.
            if (response.equals(AppInfo.notModified))
            {
                getNextWebOfflineOrGotoMain();
                return;
            }

            JSONObject json=new JSONObject(response);
            int offline_version=json.getInt("version");
            String path=json.getString("path");
            // The server path loses its "/api/v1/" prefix and is joined to the endpoint without
            // that segment. For example, an endpoint "<base>/api/v1/" and a path
            // "/api/v1/files/pack.zip" give "<base>/files/pack.zip".
            path=path.replace("/api/v1/","");
            path=AppInfo.apiendpoint.replace("/api/v1/","")+path;
            String filename="";
            // Keeps the last "/" segment, so ".../files/pack.zip" yields "pack.zip".
            StringTokenizer st=new StringTokenizer(path,"/");
            while (st.hasMoreTokens())
                filename=st.nextToken();

            String action="download";
            Database database=new Database(this,"DBoffline",null,AppInfo.database_version);
            SQLiteDatabase db=database.getReadableDatabase();
            SQLiteDatabase dbw=database.getWritableDatabase();
            int offline_database_version=0;
            int _id=0;
            // The zip is checked on disk because a row alone does not mean the package is present,
            // for example after a failed download deleted it.
            boolean zipExists=new File(getExternalFilesDir(null).getAbsolutePath()+"/imobile_data/"+keySelected+".zip").exists();
            if (db!=null)
            {

                Cursor c = db.rawQuery("SELECT id,version FROM offline WHERE key = ?", new String[]{keySelected});
                try {
                    // Only when both a row and the zip exist are the versions compared. Otherwise
                    // the row is created or refreshed and the package is downloaded.
                    if (c.moveToFirst() && zipExists) {
                        offline_database_version = c.getInt(1);
                        _id=c.getInt(0);
                        Log.i("new",offline_database_version+"-"+_id+"-"+offline_version);
                        // With a stored version 3 and a server version 5, the row is updated and
                        // the action becomes "update". Versions 5 and 5 give "show", with no
                        // download.
                        if (offline_database_version < offline_version) {

                            ContentValues values = new ContentValues();
                            values.put("version", offline_version);
                            values.put("path", path);
                            dbw.update("offline", values, "id=?", new String[]{Integer.toString(_id)});
                            action = "update";
                        } else
                            action = "show";
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("version", offline_version);
                        values.put("path", path);

                        // moveToFirst is checked again because this branch is also reached when
                        // the row exists but the zip is missing; in that case the row is updated
                        // instead of inserted.
                        if (!c.moveToFirst()) {
                            values.put("key", keySelected);
                            dbw.insert("offline", null, values);
                        } else
                            dbw.update("offline", values, "id=?", new String[]{Integer.toString(c.getInt(0))});

                        action = "download";
                    }
                }
                finally {
                    c.close();
                }
                db.close();
            }

            dbw.close();
            database.close();

            // Arguments are the url, the file name, the action and the zip name. DownloadFile's
            // onPostExecute then continues with the next key.
            new DownloadFile().execute(path, filename, action, keySelected + ".zip");

        }
        catch (JSONException e)
        {
            // A malformed package description is skipped, and the loop moves on to the next key.
            e.printStackTrace();
            getNextWebOfflineOrGotoMain();
        }
    }

    @Override
    public void OnWebOfflineFailed() {
        getNextWebOfflineOrGotoMain();
    }

    /**
     * Does the file work for one offline package on a background thread. "show" does nothing.
     * "update" removes the old files and then downloads. "download" fetches the zip.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        String name,action;
        @Override
        protected String doInBackground(String... params) {
            Log.i("new",keySelected);
            String fileUrl = params[0];
            name= params[1];
            action= params[2];
            // The current zip is already on disk and up to date, so no network access is needed.
            if (action.equals("show")){
                return "done";
            }
            else if (action.equals("update"))
            {
                String root=getExternalFilesDir(null).getAbsolutePath();
                final File folder = new File(root+"/imobile_data/",keySelected);
                Utils.DeleteRecursive(folder);
                final File zip = new File(root+"/imobile_data/",params[3]);
                Utils.DeleteRecursive(zip);
                action="download";
            }

            if (action.equals("download")) {
                try {
                    String root = getExternalFilesDir(null).getAbsolutePath();
                    File fileFolder = new File(root, "imobile_data");
                    // mkdir creates only the last folder, so it relies on getExternalFilesDir
                    // having already created its own directory.
                    if (!fileFolder.exists()) {
                        fileFolder.mkdir();
                    }

                    File file = new File(fileFolder,keySelected + ".zip");
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The target is named from keySelected rather than the file name parameter, so
                    // every package is stored as "<key>.zip".
                    FileOutputStream f = new FileOutputStream(file);


                    URL u = new URL(fileUrl);
                    HttpURLConnection c = (HttpURLConnection) u.openConnection();
                    c.setRequestMethod("GET");
                    c.connect();

                    InputStream in = c.getInputStream();

                    final int BUFFER = 1024;
                    byte[] buffer = new byte[BUFFER];


                    int len1 = 0;
                    // read returns -1 at end of stream, which ends the loop. Each pass writes only
                    // the bytes actually read, up to 1024.
                    while ((len1 = in.read(buffer)) > 0) {
                        f.write(buffer, 0, len1);
                    }

                    f.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // without the partial zip the next start downloads it again
                    new File(getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/", keySelected + ".zip").delete();
                    return "error";
                }
            }

            return "done";

        }


        @Override
        protected void onPostExecute(String result) {
            getNextWebOfflineOrGotoMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the permission request was interrupted. init is not called, and
        // the splash stays on screen.
        if (grantResults.length == 0)
            return;
        // init runs whether the permission was granted or denied, so the chain starts in both
        // cases.
        if (requestCode == AppInfo.PERMISSION_STORAGE) {
            init();
        }
    }

    @Override
    public void OnAddressBookDownloaded(String response) {
        Log.i("new", response);
        if (!response.equals(AppInfo.notModified)) {
            try {
                JSONArray addresbook = new JSONArray(response);

                // The address book is written to the database named by AppInfo.databaseName
                // instead of a database of its own.
                Database dbAddressbook = new Database(this, AppInfo.databaseName, null, AppInfo.database_version);
                SQLiteDatabase db = dbAddressbook.getWritableDatabase();

                db.delete("addressbook", "1", null);
                db.beginTransaction();
                for (int i = 0; i < addresbook.length(); i++) {
                    if (db != null) {
                        JSONObject json=addresbook.getJSONObject(i);
                        Addressbook addresbookItem=new Addressbook(json);
                        addresbookItem.saveEntity(db);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                dbAddressbook.close();
                imageLoader.clearCache();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The address book is the last API step. After it, the offline package loop runs and
        // finally opens the main screen.
        getNextWebOfflineOrGotoMain();
    }

    @Override
    public void OnAddressBookFailed() {
        Log.i("new", "addressbookFailed");
        if (isFirstTime)
        {
            crearDialogoAlerta(getString(R.string.serverError)).show();
        }
        else
            getNextWebOfflineOrGotoMain();
    }
}
