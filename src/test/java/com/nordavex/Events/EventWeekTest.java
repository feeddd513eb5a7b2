/*
 * Seeds one category and three events into the events database, two today and one on the coming
 * Monday, and opens the events list in week mode. It checks that today's agenda lists events by
 * start time with their hour range. It then moves one week ahead, which shows the back control,
 * and checks that picking a day there reloads the list with that day's event alone.
 */
package com.nordavex.Events;

import static com.nordavex.AppHost.waitFor;
import static com.nordavex.Events.EventListTest.goEvents;
import static com.nordavex.Events.EventListTest.loadedList;
import static com.nordavex.Events.EventListTest.rows;
import static com.nordavex.Events.EventsTestData.category;
import static com.nordavex.Events.EventsTestData.date;
import static com.nordavex.Events.EventsTestData.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventWeekTest {

    /**
     * Clones the day so the caller's calendar keeps its own time, then sets hour and minute and
     * zeroes the seconds. date(Date) turns the result into the server's yyyy-MM-dd'T'HH:mm:ssZ
     * text in the machine's time zone.
     */
    private static String at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return date(c.getTime());
    }

    // isWeek=1: today's events with their hours; the next week's Monday shows that day's events.
    @Test
    public void weekAgendaShowsTheChosenDay() {
        EventsTestData.prepare();
        category(21, "Cursos", 7, 0, 1);
        Calendar today = Calendar.getInstance();
        Calendar nextMonday = Calendar.getInstance();
        // With Monday as the first day, setting DAY_OF_WEEK lands on this week's Monday and adding
        // a week gives the next one. From a Wednesday that is five days ahead; a Sunday belongs to
        // the week that began six days earlier, so from a Sunday it is the following day.
        nextMonday.setFirstDayOfWeek(Calendar.MONDAY);
        nextMonday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        nextMonday.add(Calendar.WEEK_OF_YEAR, 1);
        // Taller is stored first yet expected second, so the list orders by start time (09:00
        // before 11:00), not by insertion order or id.
        event(1, "Taller", 21, 0, at(today, 11, 0), at(today, 12, 30), null);
        event(2, "Acogida", 21, 0, at(today, 9, 0), at(today, 10, 0), null);
        event(3, "Sesión clínica", 21, 0, at(nextMonday, 8, 15), at(nextMonday, 9, 0), null);

        ListEventsActivity a = Robolectric.buildActivity(ListEventsActivity.class,
                goEvents(ListEventsActivity.class, 21, "days", 1)).setup().get();
        ListView lv = loadedList(a);
        assertEquals(List.of("Acogida", "Taller"), rows(lv));
        TextView hours = lv.getAdapter().getView(0, null, lv).findViewById(R.id.dataEvent);
        assertEquals("09:00 - 10:00", hours.getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.semanaText)).getText().toString().startsWith("Semana del "));

        // Nothing on screen marks the end of the week change, so the test simply lets 300 ms pass
        // before checking.
        a.findViewById(R.id.nextWeek).performClick();
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(View.VISIBLE, a.findViewById(R.id.previousWeek).getVisibility());
        a.findViewById(R.id.L).performClick();
        // The reload is asynchronous, so the test waits until the list holds exactly the one
        // Monday event.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(List.of("Sesión clínica"), rows(lv));
    }
}
