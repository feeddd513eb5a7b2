/*
 * Defines the SQLite schema for the app's local cache and builds or migrates it through
 * SQLiteOpenHelper. Each table's CREATE statement is kept in an instance string, and onCreate runs
 * all fifteen of them when the database file has no schema yet. When an existing file's stored
 * version is lower than the version given to the constructor, the helper calls onUpgrade instead.
 * onUpgrade applies cumulative version-gated steps that add the tables and columns a fresh install
 * already gets from the CREATE strings. Other classes open the database through this helper with
 * the shared name and version, as Entity.getAddressbookEntityFromEvent does.
 */
package com.nordavex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {
    /**
     * Each CREATE string holds the full current column set for its table, including columns that
     * onUpgrade adds later with ALTER TABLE. A fresh install therefore matches a database migrated
     * through every upgrade block, so a new column has to go both into the string here and into a
     * new upgrade block.
     */
    String sqlUser = "CREATE TABLE user(" +
            "user_id TEXT PRIMARY KEY, " +
            "auth_token TEXT, " +
            "email TEXT," +
            "name TEXT, " +
            "surname TEXT, " +
            "profile_pic TEXT, " +
            "qbemail TEXT)";

    String sqlThemes = "CREATE TABLE themes(" +
            "id INTEGER PRIMARY KEY, " +
            "name TEXT)";

    String sqlChannels = "CREATE TABLE channels(" +
            "id INTEGER PRIMARY KEY, " +
            "name TEXT," +
            "source TEXT, " +
            "show_extended_post INTEGER, " +
            "show_original_url INTEGER, " +
            "bgimage TEXT, " +
            "bgcolor TEXT," +
            "updated_at TEXT)";

    String sqlPosts = "CREATE TABLE posts(" +
            "id INTEGER PRIMARY KEY, " +
            "header TEXT, " +
            "source TEXT, " +
            "author TEXT, " +
            "published TEXT, " +
            "summary TEXT, " +
            "body TEXT, " +
            "news_channel INTEGER, " +
            "url TEXT, " +
            "photo TEXT, " +
            "photo_original TEXT, " +
            "updated_at TEXT, " +
            "attach TEXT)";

    /**
     * The last four columns (ads_zoneid_tablet, ads_zoneid_mobile, ads_fullad, orden) are the ones
     * onUpgrade adds to databases older than versions 6 and 8.
     */
    String sqlCategories = "CREATE TABLE categories(" +
            "id INTEGER PRIMARY KEY, " +
            "title TEXT, " +
            "section INTEGER, " +
            "bgimage TEXT, " +
            "bgcolor TEXT, " +
            "show_all INTEGER, " +
            "children_banner TEXT, " +
            "parent_id INTEGER, " +
            "hidden INTEGER, " +
            "ads_zoneid_tablet INTEGER, " +
            "ads_zoneid_mobile INTEGER, " +
            "ads_fullad INTEGER, " +
            "orden INTEGER)";

    /**
     * creator, disabled_hours, addressbook_entity_id and addressbook_category_id are added by
     * upgrade blocks. The last two are the keys Entity uses to look up this event's rows in the
     * addressbook table.
     */
    String sqlEvents = "CREATE TABLE events(" +
            "id INTEGER PRIMARY KEY, " +
            "name TEXT, " +
            "starts TEXT, " +
            "ends TEXT, " +
            "format INTEGER, " +
            "category INTEGER, " +
            "theme INTEGER, " +
            "location TEXT, " +
            "coords TEXT, " +
            "price TEXT, " +
            "needs_registration TEXT, " +
            "email TEXT, " +
            "description TEXT, " +
            "web TEXT, " +
            "cancelled TEXT, " +
            "header TEXT, " +
            "thumbnail TEXT, " +
            "program TEXT," +
            "updated_at TEXT, " +
            "creator TEXT, " +
            "disabled_hours INTEGER, " +
            "addressbook_entity_id INTEGER, " +
            "addressbook_category_id INTEGER)";

    String sqlTweets = "CREATE TABLE tweets(" +
            "id INTEGER PRIMARY KEY, " +
            "tweetid INTEGER, " +
            "json TEXT," +
            "tweeted_at TEXT)";

    String sqlLinkedinGroups = "CREATE TABLE linkedin_groups(" +
            "id INTEGER PRIMARY KEY, " +
            "gid INTEGER, " +
            "name TEXT, " +
            "description TEXT, " +
            "url TEXT, " +
            "siteUrl TEXT)";

    String sqlLinkedinPosts = "CREATE TABLE linkedin_posts(" +
            "id INTEGER PRIMARY KEY, " +
            "summary TEXT, " +
            "title TEXT, " +
            "pictureUrl TEXT, " +
            "headline TEXT, " +
            "firstName TEXT, " +
            "lastName TEXT, " +
            "creationTimestamp TEXT, " +
            "grupo TEXT, " +
            "imagenGrupo TEXT, " +
            "postUrl TEXT, " +
            "comments TEXT)";

    String sqlPublications = "CREATE TABLE publications(" +
            "id INTEGER PRIMARY KEY, " +
            "name TEXT, " +
            "pubdate TEXT, " +
            "pubtype INTEGER, " +
            "summary TEXT, " +
            "category INTEGER, " +
            "theme INTEGER, " +
            "periodicity INTEGER, " +
            "lang TEXT, " +
            "pages INTEGER, " +
            "parent_id INTEGER, " +
            "has_children INTEGER, " +
            "picture TEXT, " +
            "pdf TEXT, " +
            "updated_at TEXT, " +
            "authors TEXT, " +
            "creator TEXT, " +
            "parent_publication INTEGER)";

    String sqlNotifications = "CREATE TABLE notifications(" +
            "id INTEGER PRIMARY KEY, " +
            "plain_text TEXT, " +
            "rich_text TEXT, " +
            "icon TEXT, " +
            "sent TEXT, " +
            "attach TEXT)";

    String sqlOrgLocalizations = "CREATE TABLE localizations(" +
            "id INTEGER PRIMARY KEY," +
            "name TEXT, " +
            "address1 TEXT, " +
            "address2 TEXT, " +
            "tel TEXT, " +
            "fax TEXT, " +
            "photo TEXT," +
            "email TEXT)";

    String sqlLinks = "CREATE TABLE links (" +
            "id INTEGER PRIMARY KEY, " +
            "key TEXT, " +
            "name TEXT, " +
            "short_description TEXT, " +
            "url TEXT, " +
            "category INTEGER, " +
            "favicon TEXT, " +
            "updated_at TEXT, " +
            "thumbnail TEXT)";

    /**
     * Besides onCreate, this table is only created by onUpgrade when the stored version is exactly
     * 1.
     */
    String sqlOffline = "CREATE TABLE offline (" +
            "id INTEGER PRIMARY KEY, " +
            "version INTEGER, " +
            "key TEXT, " +
            "path TEXT)";

    /**
     * The id here is TEXT, unlike the integer keys of the other tables. Rows sharing entity_id and
     * category_id form one record of parameter/value pairs, ordered by position.
     */
    String sqlAddressbook = "CREATE TABLE addressbook (" +
            "id TEXT PRIMARY KEY, " +
            "category_id INTEGER, " +
            "entity_id INTEGER, " +
            "parameter TEXT, " +
            "literal TEXT, " +
            "fieldtype TEXT, " +
            "position INTEGER, " +
            "value TEXT)";

    /**
     * Nothing is opened here; the helper opens the file on the first getReadableDatabase or
     * getWritableDatabase call. It then compares the stored version with version to decide between
     * onCreate and onUpgrade.
     */
    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)  {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement throws, none of
        // the tables are kept. The order needs no care, since no table references another.
        db.execSQL(sqlUser);
        db.execSQL(sqlThemes);
        db.execSQL(sqlCategories);
        db.execSQL(sqlEvents);
        db.execSQL(sqlChannels);
        db.execSQL(sqlPosts);
        db.execSQL(sqlTweets);
        db.execSQL(sqlLinkedinGroups);
        db.execSQL(sqlLinkedinPosts);
        db.execSQL(sqlPublications);
        db.execSQL(sqlNotifications);
        db.execSQL(sqlOrgLocalizations);
        db.execSQL(sqlLinks);
        db.execSQL(sqlOffline);
        db.execSQL(sqlAddressbook);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This is an exact match, not <=: only a version-1 database lacks the offline table,
        // because every later version created it in onCreate.
        if (oldVersion == 1) {
            db.execSQL(sqlOffline);
        }

        // The guards have no else, so each block runs for every older version. For example,
        // oldVersion 9 runs the <=9 block (disabled_hours), <=10 (attach on notifications and
        // posts), <=11 (the addressbook table) and <=12 (the two addressbook columns on events).
        // The guards keep each ALTER from reaching a database that already has the column, because
        // SQLite rejects adding a column that exists.
        if(oldVersion <= 3) {
            final  String command1 = "ALTER TABLE events ADD COLUMN creator TEXT;";
            db.execSQL(command1);
            final  String command2 = "ALTER TABLE publications ADD COLUMN creator TEXT;";
            db.execSQL(command2);
        }

        if (oldVersion <= 4) {
            final  String command1 = "ALTER TABLE user ADD COLUMN qbemail TEXT;";
            db.execSQL(command1);
        }
        if (oldVersion <= 5) {
            final  String command2 = "ALTER TABLE categories ADD COLUMN ads_zoneid_tablet INTEGER;";
            db.execSQL(command2);
            final  String command3 = "ALTER TABLE categories ADD COLUMN ads_zoneid_mobile INTEGER;";
            db.execSQL(command3);
            final  String command4 = "ALTER TABLE categories ADD COLUMN ads_fullad INTEGER;";
            db.execSQL(command4);
        }
        if (oldVersion <= 6) {
            final  String command5 = "ALTER TABLE publications ADD COLUMN parent_publication INTEGER;";
            db.execSQL(command5);
        }
        if (oldVersion <= 7) {
            final  String command6 = "ALTER TABLE categories ADD COLUMN orden INTEGER;";
            db.execSQL(command6);
        }
        if (oldVersion <= 8) {
            final  String command7 = "ALTER TABLE links ADD COLUMN thumbnail INTEGER;";
            db.execSQL(command7);
        }
        if (oldVersion <= 9) {
            final  String command8 = "ALTER TABLE events ADD COLUMN disabled_hours INTEGER;";
            db.execSQL(command8);
        }
        if (oldVersion <= 10) {
            final  String command9 = "ALTER TABLE notifications ADD COLUMN attach TEXT;";
            db.execSQL(command9);
            final  String command10 = "ALTER TABLE posts ADD COLUMN attach TEXT;";
            db.execSQL(command10);
        }
        if (oldVersion <= 11) {
            db.execSQL(sqlAddressbook);
        }
        // This is the newest step. A later schema change needs a block gated on oldVersion <= 13,
        // plus a higher version passed to the constructor.
        if (oldVersion <= 12) {
            final  String command11 = "ALTER TABLE events ADD COLUMN addressbook_entity_id INTEGER";
            db.execSQL(command11);
            final  String command12 = "ALTER TABLE events ADD COLUMN addressbook_category_id INTEGER";
            db.execSQL(command12);
        }
    }
}
