/*
 * End-to-end tests of the splash sync. Each test serves the sample content through
 * SplashPart.serve, whose returned folder some tests edit between starts. Each test then runs the
 * app from its launcher through StartPart and checks the databases, files, preferences or dialog
 * the sync leaves behind. count opens a database through the app's own Database helper, so every
 * check sees the schema the app would use.
 */
package com.nordavex.Container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordavex.AppHost;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.HomeGridActivity;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashSyncTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private int count(String dbName, String sql) {
        // Opening at AppInfo.database_version lets the helper create or upgrade the file first,
        // which the version 5 test depends on.
        SQLiteDatabase db = new Database(app, dbName, null, AppInfo.database_version).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    // Launcher -> splash: every feed lands in its table, the offline web of the asset is fetched, then the home grid
    @Test
    public void syncFillsTablesAndOpensHome() throws Exception {
        SplashPart.serve(AppHost.sampleContent());
        Activity home = StartPart.startToHome().get();

        assertEquals(HomeGridActivity.class, home.getClass());
        // Each pair is a database file and its table; the address book lives in the main database
        // named by AppInfo.databaseName.
        String[][] tables = {{"DBthemes", "themes"}, {"DBcategories", "categories"}, {"DBevents", "events"},
                {"DBchannels", "channels"}, {"DBposts", "posts"}, {"DBlinkedin_groups", "linkedin_groups"},
                {"DBpublications", "publications"}, {"DBlocalizations", "localizations"}, {"DBlinks", "links"},
                {AppInfo.databaseName, "addressbook"}};
        for (String[] t : tables)
            assertTrue(t[1], count(t[0], "SELECT * FROM " + t[1]) > 0);
        // offline[0] of the asset ("guia"): its version row and its zip
        assertEquals(1, count("DBoffline", "SELECT * FROM offline WHERE key = 'guia' AND version = 1"));
        // The zip is saved under imobile_data in the app's external files folder, named after the
        // offline key.
        assertTrue(new File(app.getExternalFilesDir(null), "imobile_data/guia.zip").length() > 0);
        // The status feed's section settings land in the user_info preferences and include the ad
        // zone key.
        assertTrue(app.getSharedPreferences("user_info", 0).getString("section1", "").contains("ads_zoneid_mobile"));
        // Four publications must carry the updated_at value given by the sample feed, so the value
        // is stored exactly as served.
        assertEquals(4, count("DBpublications", "SELECT * FROM publications WHERE updated_at = '2026-12-01T10:00:00+0100'"));
    }

    // A second start: the server answers 304 to every feed and the stored data stays as it was;
    // a categories feed that cannot be stored (a category without its order) leaves the stored ones too
    @Test
    public void notModifiedKeepsStoredData() throws Exception {
        File content = SplashPart.serve(AppHost.sampleContent());
        StartPart.startToHome();
        SQLiteDatabase db = new Database(app, "DBcategories", null, AppInfo.database_version).getWritableDatabase();
        // This row exists only locally: if a later sync rewrote the categories table, the row
        // would disappear.
        ContentValues marker = new ContentValues();
        marker.put("id", 999);
        marker.put("title", "local");
        db.insert("categories", null, marker);
        db.close();

        assertEquals(HomeGridActivity.class, StartPart.startToHome().get().getClass());
        // The marker surviving shows that a 304 leaves the stored table untouched.
        assertEquals(1, count("DBcategories", "SELECT * FROM categories WHERE id = 999"));

        File feed = new File(content, "categories");
        // Renames only the first order key, so one category lacks its order while the rest of the
        // feed stays valid.
        Files.write(feed.toPath(), new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8).replaceFirst("\"order\"", "\"orden\"").getBytes(StandardCharsets.UTF_8));
        assertEquals(HomeGridActivity.class, StartPart.startToHome().get().getClass());
        // The marker is still there, so the unstorable feed did not replace the stored table.
        assertEquals(1, count("DBcategories", "SELECT * FROM categories WHERE id = 999"));
    }

    // A web descriptor without its version and a status without the tablet ads still lead home;
    // the zip the server failed to send comes on the next start
    @Test
    public void faultyFeedsLeadHomeAndFailedZipComesNextStart() throws Exception {
        File content = SplashPart.serve(AppHost.sampleContent());
        File guia = new File(content, "weboffline/guia.json"), status = new File(content, "status");
        File zip = new File(content, "files/weboffline/guia.zip"), away = new File(content, "guia.zip");
        byte[] descriptor = Files.readAllBytes(guia.toPath());
        // The descriptor keeps its path but loses its version field.
        Files.write(guia.toPath(), "{\"path\": \"/files/weboffline/guia.zip?v=1\"}".getBytes(StandardCharsets.UTF_8));
        JSONObject s = new JSONObject(new String(Files.readAllBytes(status.toPath()), StandardCharsets.UTF_8));
        // Removes only the tablet entry of the ads object and leaves the rest of the status.
        s.getJSONObject("ads").remove("tablet");
        Files.write(status.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(HomeGridActivity.class, StartPart.startToHome().get().getClass());

        Files.write(guia.toPath(), descriptor);
        // With the zip moved away the server cannot send it, yet the start must still reach home.
        assertTrue(zip.renameTo(away));
        assertEquals(HomeGridActivity.class, StartPart.startToHome().get().getClass());
        assertTrue(away.renameTo(zip));
        StartPart.startToHome();
        // Only after the zip is served again does the local copy appear, with the same byte count
        // as the served file.
        assertEquals(zip.length(), new File(app.getExternalFilesDir(null), "imobile_data/guia.zip").length());
    }

    // An install made with database version 5 is upgraded: the sync stores the categories with their ad zones
    @Test
    public void upgradeFromVersion5StoresCategories() throws Exception {
        File file = app.getDatabasePath("DBcategories");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 5 categories table lacks ads_zoneid_mobile; the other tables have only an id
        // column.
        for (String t : new String[]{"categories(id INTEGER PRIMARY KEY, title TEXT, section INTEGER, bgimage TEXT, bgcolor TEXT, "
                + "show_all INTEGER, children_banner TEXT, parent_id INTEGER, hidden INTEGER)", "publications(id)", "links(id)",
                "events(id)", "notifications(id)", "posts(id)"})
            old.execSQL("CREATE TABLE " + t);
        // The stored version tells the helper to run its upgrade from 5.
        old.setVersion(5);
        old.close();
        SplashPart.serve(AppHost.sampleContent());
        StartPart.startToHome();
        assertTrue(count("DBcategories", "SELECT * FROM categories WHERE ads_zoneid_mobile IS NOT NULL") > 0);
    }

    // First start and no server: the error dialog, and no home
    @Test
    public void firstRunWithoutServerShowsError() throws Exception {
        // Starts the server on the served content and stops it at once, so the feed requests fail.
        AppHost.startServer(SplashPart.serve(AppHost.sampleContent())).stop();
        Activity splash = StartPart.start(StartPart.next(StartPart.launch(), 1000)).get();
        AppHost.waitFor(40000, () -> ShadowAlertDialog.getLatestAlertDialog() != null); // RoboSpice retries each feed

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.serverError), shadowOf(dialog).getMessage().toString());
        // The splash must not go on to any other screen after the error.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // The stored status has an analytics_id: the application builds the tracker and the screens send their events
    @Test
    @SuppressWarnings("unchecked")
    public void statusAnalyticsIdGivesScreensATracker() throws Exception {
        SplashPart.serve(AppHost.sampleContent());
        StartPart.startToHome();
        // Clearing the tracker and running onCreate again makes the application build it anew,
        // this time from the status the sync stored.
        GMSApplication.tracker = null;
        ((GMSApplication) app).onCreate();
        assertNotNull(GMSApplication.tracker);

        Robolectric.buildActivity(HomeGridActivity.class).setup();
        // The tracker keeps its sent hits in a private hits field, read here by reflection.
        Field f = GMSApplication.tracker.getClass().getDeclaredField("hits");
        f.setAccessible(true);
        // The first hit is the one the home grid sends when it is set up.
        Map<String, String> hit = ((List<Map<String, String>>) f.get(GMSApplication.tracker)).get(0);
        assertEquals(app.getString(R.string.menu), hit.get("category"));
        assertEquals(app.getString(R.string.home), hit.get("label"));
    }
}
