/*
 * Seeds the SQLite databases and shared preferences that the library, links and community screens
 * read, using the feeds SplashPart serves, so each test stores only the data its screen needs.
 * Each method opens its own writable Database by file name at AppInfo.database_version. It inserts
 * one row per element of a JSON array and then closes the handle. The methods share no state and
 * can be called in any order once SplashPart.get can return the feeds, which the tests arrange in
 * setUp.
 */
package com.nordavex.Library;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordavex.News.SplashPart;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Link;
import com.nordavex.data.Publication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

// The server's feeds (started by SplashPart) stored as SplashActivity stores them, for the library, links,
// gallery, form and community screens.
public class LibraryData {

    /**
     * The handle belongs to the caller, and each method below closes it after its inserts; opening
     * by name gives each feed its own database file inside the Robolectric application.
     */
    static SQLiteDatabase db(String name) {
        return new Database(RuntimeEnvironment.getApplication(), name, null, AppInfo.database_version).getWritableDatabase();
    }

    // OnCategoriesDownloaded
    public static void categories() throws Exception {
        JSONArray a = new JSONArray(SplashPart.get("categories"));
        SQLiteDatabase db = db("DBcategories");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            ContentValues v = new ContentValues();
            for (String k : new String[]{"id", "title", "section", "bgimage", "bgcolor", "show_all", "children_banner", "parent_id", "hidden"})
                v.put(k, c.optString(k));
            // The feed's order field goes into the orden column; getInt throws if it is absent,
            // which stops the loop and leaves the rows already inserted in place.
            v.put("orden", c.getInt("order"));
            db.insert("categories", null, v);
        }
        db.close();
    }

    // OnPublicationsDownloaded
    public static void publications(JSONArray a) throws Exception {
        SQLiteDatabase db = db("DBpublications");
        // The array comes from the caller rather than from SplashPart, so a test can pass feed
        // objects it has edited first, such as ones with parent_publication set.
        for (int i = 0; i < a.length(); i++) new Publication(a.getJSONObject(i)).savePublication(db);
        db.close();
    }

    // OnLinksDownloaded
    public static void links() throws Exception {
        JSONArray a = new JSONArray(SplashPart.get("links"));
        SQLiteDatabase db = db("DBlinks");
        for (int i = 0; i < a.length(); i++) new Link(a.getJSONObject(i)).saveLink(db);
        db.close();
    }

    // OnStatusDownloaded: the status feed and the LinkedIn settings; OnGroupsDownloaded: the linkedin_groups table
    public static void statusAndGroups() throws Exception {
        String status = SplashPart.get("status");
        // Both linkedin and oauth must be objects in the status feed; getJSONObject throws
        // otherwise, before any preference is written.
        JSONObject oauth = new JSONObject(status).getJSONObject("linkedin").getJSONObject("oauth");
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("statusJSON", status)
                .putString("linkedin_redirect", oauth.getString("redirect_url"))
                .putString("linkedin_api_key", oauth.getString("api_key"));
        // Each scope entry gets its own numbered key, so a two-entry scope array becomes
        // linkedin_scope0 and linkedin_scope1.
        for (int i = 0; i < oauth.getJSONArray("scope").length(); i++)
            e.putString("linkedin_scope" + i, oauth.getJSONArray("scope").getString(i));
        // commit writes synchronously, so the preferences are on disk before any screen built
        // afterwards reads them.
        e.commit();
        JSONArray groups = new JSONArray(SplashPart.get("linkedin_groups"));
        SQLiteDatabase db = db("DBlinkedin_groups");
        for (int i = 0; i < groups.length(); i++) {
            ContentValues v = new ContentValues();
            // getString throws on a missing key, so each group must carry all four fields, unlike
            // the lenient categories loop.
            for (String k : new String[]{"id", "gid", "name", "url"}) v.put(k, groups.getJSONObject(i).getString(k));
            db.insert("linkedin_groups", null, v);
        }
        db.close();
    }
}
