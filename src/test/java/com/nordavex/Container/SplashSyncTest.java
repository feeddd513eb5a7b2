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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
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
        String[][] tables = {{"DBthemes", "themes"}, {"DBcategories", "categories"}, {"DBevents", "events"},
                {"DBchannels", "channels"}, {"DBposts", "posts"}, {"DBlinkedin_groups", "linkedin_groups"},
                {"DBpublications", "publications"}, {"DBlocalizations", "localizations"}, {"DBlinks", "links"},
                {AppInfo.databaseName, "addressbook"}};
        for (String[] t : tables)
            assertTrue(t[1], count(t[0], "SELECT * FROM " + t[1]) > 0);
        // offline[0] of the asset ("guia"): its version row and its zip
        assertEquals(1, count("DBoffline", "SELECT * FROM offline WHERE key = 'guia' AND version = 1"));
        assertTrue(new File(app.getExternalFilesDir(null), "imobile_data/guia.zip").length() > 0);
        assertTrue(app.getSharedPreferences("user_info", 0).getString("section1", "").contains("ads_zoneid_mobile"));
    }

    // A second start: the server answers 304 to every feed and the stored data stays as it was
    @Test
    public void notModifiedKeepsStoredData() throws Exception {
        SplashPart.serve(AppHost.sampleContent());
        StartPart.startToHome();
        SQLiteDatabase db = new Database(app, "DBcategories", null, AppInfo.database_version).getWritableDatabase();
        ContentValues marker = new ContentValues();
        marker.put("id", 999);
        marker.put("title", "local");
        db.insert("categories", null, marker);
        db.close();

        assertEquals(HomeGridActivity.class, StartPart.startToHome().get().getClass());
        assertEquals(1, count("DBcategories", "SELECT * FROM categories WHERE id = 999"));
    }

    // First start and no server: the error dialog, and no home
    @Test
    public void firstRunWithoutServerShowsError() throws Exception {
        AppHost.startServer(SplashPart.serve(AppHost.sampleContent())).stop();
        Activity splash = StartPart.start(StartPart.next(StartPart.launch(), 1000)).get();
        AppHost.waitFor(40000, () -> ShadowAlertDialog.getLatestAlertDialog() != null); // RoboSpice retries each feed

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.serverError), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // The stored status has an analytics_id: the application builds the tracker and the screens send their events
    @Test
    @SuppressWarnings("unchecked")
    public void statusAnalyticsIdGivesScreensATracker() throws Exception {
        SplashPart.serve(AppHost.sampleContent());
        StartPart.startToHome();
        GMSApplication.tracker = null;
        ((GMSApplication) app).onCreate();
        assertNotNull(GMSApplication.tracker);

        Robolectric.buildActivity(HomeGridActivity.class).setup();
        Field f = GMSApplication.tracker.getClass().getDeclaredField("hits");
        f.setAccessible(true);
        Map<String, String> hit = ((List<Map<String, String>>) f.get(GMSApplication.tracker)).get(0);
        assertEquals(app.getString(R.string.menu), hit.get("category"));
        assertEquals(app.getString(R.string.home), hit.get("label"));
    }
}
