/*
 * Round-trips feed events through the SQLite events table. Two Event objects parsed from JSON are
 * saved, one with dates and one with a null start, then read back with raw queries and loadEvent.
 * The dated event must come back field by field. The undated one must be kept with the text "null"
 * in its date columns, so that queries can skip or select it by comparing with that string.
 */
package com.nordavex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    // A feed event goes into the events table and comes back whole; one without dates is stored as "null".
    @Test
    public void jsonToTableToEvent() throws Exception {
        // Opens the events database through the app's Database helper at AppInfo's version, so the
        // table is created the way the app creates it.
        Database dbEvents = new Database(RuntimeEnvironment.getApplication(), "DBevents", null, AppInfo.database_version);
        SQLiteDatabase db = dbEvents.getWritableDatabase();
        new Event(new JSONObject("{\"id\":7,\"name\":\"Jornada\",\"starts\":\"2024-05-07T09:30:00+0200\","
                + "\"ends\":\"2024-05-07T11:00:00+0200\",\"format\":2,\"category\":3,\"email\":\"a@b.es\","
                + "\"needs_registration\":\"1\",\"disabled_hours\":1,\"addressbook_entity_id\":4,"
                + "\"addressbook_category_id\":9}")).saveEvent(db);
        // starts is JSON null and ends is absent; both must end up stored as the string "null", as
        // the later query and getEnds show.
        new Event(new JSONObject("{\"id\":8,\"name\":\"Sin fecha\",\"category\":3,\"starts\":null}")).saveEvent(db);

        // Skips the undated row by comparing with the string "null", which is why saving must
        // write that text; event 7 must be the first row left in category 3.
        Cursor c = db.rawQuery("SELECT * FROM events WHERE category IN (?) AND starts != 'null' ORDER BY starts ASC", new String[]{"3"});
        assertTrue(c.moveToFirst());
        Event e = new Event();
        e.loadEvent(c);
        c.close();
        assertEquals(7, e.getId());
        assertEquals("Jornada", e.getName());
        assertEquals("2024-05-07T09:30:00+0200", e.getStarts());
        assertEquals("2024-05-07T11:00:00+0200", e.getEnds());
        assertEquals(2, e.getFormat());
        assertEquals("a@b.es", e.getEmail());
        assertEquals("1", e.getNeeds_registration());
        assertEquals(1, e.getDisabledHours());
        assertEquals(4, e.getAddressbook_entity_id());
        assertEquals(9, e.getAddressbook_category_id());
        // Expected true for the stored entity id of 4.
        assertTrue(e.hasAddressbook_entity_id());

        // Exactly one row has the text "null" in starts: event 8.
        c = db.rawQuery("SELECT * FROM events WHERE starts = 'null'", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        Event noDate = new Event();
        noDate.loadEvent(c);
        c.close();
        assertEquals("Sin fecha", noDate.getName());
        assertEquals("null", noDate.getEnds());
        db.close();
        dbEvents.close();
    }
}
