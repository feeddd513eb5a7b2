/*
 * Tests the advanced event search on the phone and on the tablet. setUp seeds category 21 with
 * three themes and two events: Suturas in theme 1 (March) and Liderazgo in theme 2 (April).
 * Results are read through the EventListTest helpers. A search sets its criteria, presses the
 * "Buscar" button found by its text inside searchEventLayout, then waits for the list to change,
 * because results arrive asynchronously.
 */
package com.nordavex.Events;

import static com.nordavex.AppHost.next;
import static com.nordavex.AppHost.waitFor;
import static com.nordavex.Events.EventListTest.goEvents;
import static com.nordavex.Events.EventListTest.loadedList;
import static com.nordavex.Events.EventListTest.rows;
import static com.nordavex.Events.EventsTestData.button;
import static com.nordavex.Events.EventsTestData.category;
import static com.nordavex.Events.EventsTestData.date;
import static com.nordavex.Events.EventsTestData.event;
import static com.nordavex.Events.EventsTestData.theme;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.nordavex.R;
import com.nordavex.data.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventSearchTest {

    @Before
    public void setUp() {
        EventsTestData.prepare();
        category(21, "Cursos", 7, 0, 1);
        theme(1, "Medicina");
        theme(2, "Gestión");
        theme(3, "Docencia");
        // The fourth argument of event is the theme id, matched against the themes above.
        event(1, "Suturas", 21, 1, date("2030-03-10 10:00"), date("2030-03-10 12:00"), null);
        event(2, "Liderazgo", 21, 2, date("2030-04-10 10:00"), date("2030-04-10 12:00"), null);
    }

    // Phone: the advanced search opens, its spinner lists "Todos" and the themes; a theme narrows the
    // list, headers only at month rows, search after search; a search with no results says so and keeps the old list.
    @Test
    public void phoneSearchByTheme() {
        event(3, "Oratoria", 21, 2, date("2030-03-20 10:00"), date("2030-03-20 12:00"), null);
        event(4, "Anatomía", 21, 1, date("2030-04-20 10:00"), date("2030-04-20 12:00"), null);
        ListEventsActivity a = Robolectric.buildActivity(ListEventsActivity.class,
                goEvents(ListEventsActivity.class, 21, "months", 0)).setup().get();
        ListView lv = loadedList(a);
        a.desplegarAvanzada(null);
        // The spinner can only be used once the panel is laid out, so the wait checks that it
        // exists and has a width.
        waitFor(() -> a.findViewById(R.id.spinnerSelect) != null && a.findViewById(R.id.spinnerSelect).getWidth() > 0);
        Spinner sp = a.findViewById(R.id.spinnerSelect);
        assertEquals(4, sp.getAdapter().getCount());
        assertEquals("Todos", sp.getAdapter().getItem(0));

        // Picking an entry copies the theme's name into editTheme; the test waits for that copy
        // before searching.
        sp.setSelection(1);
        waitFor(() -> "Medicina".equals(((EditText) a.findViewById(R.id.editTheme)).getText().toString()));
        button(a.findViewById(R.id.searchEventLayout), "Buscar").performClick();
        // Theme 1 matches Suturas and Anatomía, one in March and one in April, so two headers and
        // two events give 4 rows.
        waitFor(() -> lv.getAdapter().getCount() == 4);
        assertEquals(List.of("# Marzo 2030", "Suturas", "# Abril 2030", "Anatomía"), rows(lv));

        sp.setSelection(2);
        waitFor(() -> "Gestión".equals(((EditText) a.findViewById(R.id.editTheme)).getText().toString()));
        button(a.findViewById(R.id.searchEventLayout), "Buscar").performClick();
        // The Gestión result also has 4 rows, so a wait on the count would end at once; the wait
        // looks for Oratoria instead.
        waitFor(() -> rows(lv).contains("Oratoria"));
        List<String> gestion = List.of("# Marzo 2030", "Oratoria", "# Abril 2030", "Liderazgo");
        assertEquals(gestion, rows(lv));
        // Position 3 of the new list is Liderazgo, so taps use the filtered rows.
        lv.performItemClick(null, 3, 3);
        assertEquals("Liderazgo", ((Event) next(a).getSerializableExtra("event")).getName());

        sp.setSelection(3);
        waitFor(() -> "Docencia".equals(((EditText) a.findViewById(R.id.editTheme)).getText().toString()));
        // No event has theme 3, so this search ends with the criteriosBusquedaEventos alert.
        button(a.findViewById(R.id.searchEventLayout), "Buscar").performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.criteriosBusquedaEventos),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The empty search leaves the Gestión result in place.
        assertEquals(gestion, rows(lv));
    }

    // Tablet: the search panel is there; the start date field opens the calendar, whose date reaches
    // the panel and the list through updateEvents; the search keeps that day's events.
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSearchByStartDate() {
        EventsTabletActivity a = Robolectric.buildActivity(EventsTabletActivity.class,
                goEvents(EventsTabletActivity.class, 21, "months", 0)).setup().get();
        ListView lv = loadedList(a);
        EditText begin = a.findViewById(R.id.editBeginDay);
        // The date is typed before the touch, and it must still be there once the calendar is
        // open.
        begin.setText("10-04-2030");
        // A single ACTION_DOWN at 0,0 is enough to open the calendar from the field.
        begin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor(() -> a.findViewById(R.id.pickCalendar) != null);
        assertEquals("10-04-2030", begin.getText().toString());

        // Back closes the calendar; the test waits for pickCalendar to leave the view tree before
        // searching.
        a.onBackPressed();
        waitFor(() -> a.findViewById(R.id.pickCalendar) == null);
        button(a.findViewById(R.id.searchEventLayout), "Buscar").performClick();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Only Liderazgo starts on 10 April 2030, so one header and one event remain.
        assertEquals(List.of("# Abril 2030", "Liderazgo"), rows(lv));
    }
}
