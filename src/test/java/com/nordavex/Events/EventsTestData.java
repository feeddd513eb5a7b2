package com.nordavex.Events;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nordavex.AppHost;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.data.Addressbook;
import com.nordavex.data.AppConfiguration;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Event;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Content stored the way the splash stores it (categories, themes, events, addressbook), for the tests
// of events, address book and locations.
public class EventsTestData {

    // The host serves the spice service; the splash has read the configuration and the home grid has set the
    // screen configuration before any module opens.
    public static void prepare() {
        AppHost.bindSpiceService();
        // Same order as at start: the remote configuration is fetched before parseConfig runs.
        AppConfiguration.getInstance().GetRemoteConfiguration(RuntimeEnvironment.getApplication());
        AppConfiguration.getInstance().parseConfig(RuntimeEnvironment.getApplication());
        ParentFragment.config = RuntimeEnvironment.getApplication().getResources().getConfiguration();
    }

    /**
     * One row in categories of DBcategories. Columns the tests do not vary get fixed values: empty
     * images, zero show_all and hidden.
     */
    public static void category(int id, String title, int section, int parentId, int order) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("title", title);
        v.put("section", section);
        v.put("bgimage", "");
        v.put("bgcolor", "0x336699");
        v.put("show_all", 0);
        v.put("children_banner", "");
        v.put("parent_id", parentId);
        v.put("hidden", 0);
        v.put("orden", order);
        // Every insert opens and closes its own database, so the row is on disk before an activity
        // reads it.
        insert("DBcategories", "categories", v);
    }

    public static void theme(int id, String name) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("name", name);
        insert("DBthemes", "themes", v);
    }

    public static void localization(String name, String address1, String address2, String tel, String fax) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("address1", address1);
        v.put("address2", address2);
        v.put("tel", tel);
        v.put("fax", fax);
        v.put("photo", "");
        insert("DBlocalizations", "localizations", v);
    }

    // name, category, theme, starts/ends (null: no date) plus extra JSON fields
    public static Event event(int id, String name, int category, int theme, String starts, String ends, String extra) {
        try {
            // extra is parsed first and the six fields below are put over it, so extra cannot
            // override id, name, category, theme, starts or ends.
            JSONObject j = new JSONObject(extra == null ? "{}" : extra);
            j.put("id", id).put("name", name).put("category", category).put("theme", theme)
                    .put("starts", starts == null ? JSONObject.NULL : starts)
                    .put("ends", ends == null ? JSONObject.NULL : ends);
            Event e = new Event(j);
            // Events go through Event.saveEvent, as the splash stores them, rather than a direct
            // insert.
            Database d = new Database(RuntimeEnvironment.getApplication(), "DBevents", null, AppInfo.database_version);
            SQLiteDatabase db = d.getWritableDatabase();
            e.saveEvent(db);
            db.close();
            d.close();
            return e;
        } catch (Exception ex) {
            // Checked exceptions are rethrown unchecked, so tests can call this without declaring
            // them.
            throw new RuntimeException(ex);
        }
    }

    // One field of an address book entry (table addressbook of DBimobile)
    public static void field(int category, int entity, int position, String parameter, String literal, String fieldtype, String value) {
        try {
            // The id joins the three numbers: category 3, entity 12, position 1 gives "3-12-1",
            // one id per field of an entity.
            JSONObject j = new JSONObject().put("id", category + "-" + entity + "-" + position).put("category_id", category)
                    .put("entity_id", entity).put("position", position).put("parameter", parameter)
                    .put("literal", literal).put("fieldtype", fieldtype).put("value", value);
            // Address book entries go to the database named by AppInfo.databaseName, not to one of
            // the per-module names used above.
            Database d = new Database(RuntimeEnvironment.getApplication(), AppInfo.databaseName, null, AppInfo.database_version);
            SQLiteDatabase db = d.getWritableDatabase();
            new Addressbook(j).saveEntity(db);
            db.close();
            d.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    // A date as the server sends it, in this machine's time zone
    public static String date(Date d) {
        // The offset is written as Z, four digits with a sign, e.g. +0100. Both the zone and the
        // locale are the machine's defaults.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(d);
    }

    public static String date(String local) {
        try {
            // Expects "yyyy-MM-dd HH:mm" in the default zone. Any other form throws, wrapped as a
            // RuntimeException.
            return date(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(local));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    // The button of a layout with this text (buttons the code only reaches through android:onClick)
    public static View button(View root, String text) {
        // The first exact, case-sensitive text match in views order; null when no button matches.
        for (View v : views(root))
            if (v instanceof Button && text.equals(((Button) v).getText().toString()))
                return v;
        return null;
    }

    // The first text view under root whose text contains this
    public static TextView textWith(View root, String part) {
        // A partial match: any text view whose text contains part. The first in views order wins.
        for (View v : views(root))
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(part))
                return (TextView) v;
        return null;
    }

    // root and every view under it, in order
    public static List<View> views(View root) {
        // Depth-first, root before its children, children in index order.
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
        return all;
    }

    private static void insert(String dbName, String table, ContentValues v) {
        Database d = new Database(RuntimeEnvironment.getApplication(), dbName, null, AppInfo.database_version);
        SQLiteDatabase db = d.getWritableDatabase();
        db.insert(table, null, v);
        db.close();
        d.close();
    }
}
