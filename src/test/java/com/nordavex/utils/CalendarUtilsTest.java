/*
 * Checks the CalendarUtils date helpers on one server timestamp, with the default time zone pinned
 * to GMT+02:00, the same offset the timestamp carries, so hours come out unchanged. The expected
 * texts assume the Spanish month names and phrasing of the app's resources, such as "7 de mayo de
 * 2024". The default zone is saved in a field and put back after the test.
 */
package com.nordavex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {
    /**
     * Captured when the test instance is made, before the test changes the default zone.
     */
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(original);
    }

    // Server dates ("yyyy-MM-dd'T'HH:mm:ssZ") as the event list, event detail and news show them.
    @Test
    public void serverDatesFormats() {
        // Matches the +0200 in starts, so 09:30 is parsed and printed as 09:30 rather than
        // shifted.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        Context ctx = RuntimeEnvironment.getApplication();
        String starts = "2024-05-07T09:30:00+0200";

        assertEquals("09:30", CalendarUtils.changeFormat(starts, "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm"));
        assertEquals("07/05/2024", CalendarUtils.changeFormat(starts, "yyyy-MM-dd'T'hh:mm:ssZ", "dd/MM/yyyy"));
        assertEquals("07-05-2024", CalendarUtils.changeFormat("2024-05-07", "yyyy-MM-dd", "dd-MM-yyyy"));
        // The literal "null" that stored events carry yields an empty string, not an exception.
        assertEquals("", CalendarUtils.changeFormat("null", "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm"));

        assertEquals("7", CalendarUtils.getDay(starts));
        assertEquals("mayo", CalendarUtils.getMonth(starts, ctx));
        assertEquals("7 de mayo", CalendarUtils.getDayMonth(starts, ctx));
        assertEquals("Mayo 2024", CalendarUtils.getMonthYear(starts, ctx));
        assertEquals("diciembre", CalendarUtils.getMonthByNumber("12", ctx));
        assertEquals("7 de mayo de 2024", CalendarUtils.getFormattedDate("2024-05-07", ctx));

        TextView tv = new TextView(ctx);
        // The inputs carry only times with offsets; the view must show the start and end joined by
        // " - ".
        CalendarUtils.publishHour(tv, "09:30:00+0200", "11:00:00+0200", ctx);
        assertEquals("09:30 - 11:00", tv.getText().toString());
        CalendarUtils.publishDate(tv, "2024-05-07", ctx);
        assertEquals("7 de mayo de 2024", tv.getText().toString());
    }
}
