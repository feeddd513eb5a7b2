/*
 * Tests the event lists of one category, on the phone (ListEventsActivity) and on the tablet
 * (EventsTabletActivity). setUp seeds categories 21 and 22 in section 7. Three package-level
 * helpers do the shared work: goEvents builds the launch intent, loadedList waits for rows, and
 * rows turns the adapter into names with "# " before header rows, so a whole list compares in one
 * assertEquals. The detail and search tests in this package reuse these helpers.
 */
package com.nordavex.Events;

import static com.nordavex.AppHost.next;
import static com.nordavex.AppHost.waitFor;
import static com.nordavex.Events.EventsTestData.category;
import static com.nordavex.Events.EventsTestData.date;
import static com.nordavex.Events.EventsTestData.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    @Before
    public void setUp() {
        EventsTestData.prepare();
        category(21, "Cursos", 7, 0, 1);
        // Category 22 gets an event that must not show up in the category 21 list.
        category(22, "Congresos", 7, 0, 2);
    }

    // The extras MainMobileActivity.goEvents / MainTabletActivity.goEvents give
    static Intent goEvents(Class<? extends Activity> cls, int category, String eventType, int isWeek) {
        // show_all 0, section 7 and the title "Cursos" are fixed; only the activity class,
        // category, event type and week flag change between calls.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("title", "Cursos")
                .putExtra("identifier", category).putExtra("show_all", 0).putExtra("section", 7)
                .putExtra("event_type", eventType).putExtra("isWeek", isWeek);
    }

    static ListView loadedList(Activity a) {
        ListView lv = a.findViewById(R.id.listaEventos);
        // Events load after setup, so this waits until the adapter exists and has at least one
        // row.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    static List<String> rows(ListView lv) {
        List<String> names = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++)
            names.add((ad.getItemViewType(i) == 1 ? "# " : "") + ((Event) ad.getItem(i)).getName());
        return names;
    }

    // Dated events of the category first by start date under month headers, undated ones last;
    // a tap opens the event's detail.
    @Test
    public void monthListOfTheCategory() {
        event(1, "Curso de marzo", 21, 0, date("2030-03-10 10:00"), date("2030-03-10 12:00"), null);
        event(2, "Curso de enero", 21, 0, date("2030-01-20 10:00"), date("2030-01-20 12:00"), null);
        // An event with no dates goes under the "Fecha sin confirmar" header, after every dated
        // event.
        event(3, "Curso sin fecha", 21, 0, null, null, null);
        // Congreso is in category 22, so it has to be left out.
        event(4, "Congreso", 22, 0, date("2030-02-01 10:00"), date("2030-02-01 12:00"), null);
        ListEventsActivity a = Robolectric.buildActivity(ListEventsActivity.class,
                goEvents(ListEventsActivity.class, 21, "months", 0)).setup().get();
        ListView lv = loadedList(a);

        // Rows are ordered by start date, not by id: event 2 (January) comes before event 1
        // (March).
        assertEquals(List.of("# Enero 2030", "Curso de enero", "# Marzo 2030", "Curso de marzo",
                "# Fecha sin confirmar", "Curso sin fecha"), rows(lv));
        // Row 1 is the January event; its date line shows the start date in long Spanish form.
        TextView when = lv.getAdapter().getView(1, null, lv).findViewById(R.id.dataEvent);
        assertEquals("20 de enero de 2030", when.getText().toString());

        // Position 3 is Curso de marzo: header 0, January event 1, header 2.
        lv.performItemClick(null, 3, 3);
        Intent detail = next(a);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Curso de marzo", ((Event) detail.getSerializableExtra("event")).getName());
        // The list passes its event_type on to the detail.
        assertEquals("months", detail.getStringExtra("event_type"));
    }

    // Type "days": a header per day and the hours on each row.
    @Test
    public void daysListShowsHours() {
        event(1, "Ponencia", 21, 0, date("2030-03-10 10:00"), date("2030-03-10 12:00"), null);
        event(2, "Mesa redonda", 21, 0, date("2030-03-11 16:30"), date("2030-03-11 18:00"), null);
        ListEventsActivity a = Robolectric.buildActivity(ListEventsActivity.class,
                goEvents(ListEventsActivity.class, 21, "days", 0)).setup().get();
        ListView lv = loadedList(a);

        // With type "days", each day gets its own header in place of a month header.
        assertEquals(List.of("# 10 de marzo", "Ponencia", "# 11 de marzo", "Mesa redonda"), rows(lv));
        TextView hours = lv.getAdapter().getView(3, null, lv).findViewById(R.id.dataEvent);
        // Row 3 is Mesa redonda; in a days list its line shows start and end times instead of the
        // date.
        assertEquals("16:30 - 18:00", hours.getText().toString());
    }

    // Tablet: list and detail side by side; the list goes to the nearest coming date and shows it.
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsNearestComingEvent() {
        // One past and two future events: the tablet must pick the nearest coming one, Próximo,
        // which is neither the first row nor the last.
        event(1, "Pasado", 21, 0, date("2001-04-01 10:00"), date("2001-04-01 12:00"), null);
        event(2, "Próximo", 21, 0, date("2090-05-01 10:00"), date("2090-05-01 12:00"), null);
        event(3, "Lejano", 21, 0, date("2095-06-01 10:00"), date("2095-06-01 12:00"), null);
        EventsTabletActivity a = Robolectric.buildActivity(EventsTabletActivity.class,
                goEvents(EventsTabletActivity.class, 21, "months", 0)).setup().get();
        ListView lv = loadedList(a);
        TextView title = a.findViewById(R.id.detailTitle);
        // The detail pane fills in after the list, so the test waits for the title to change.
        waitFor(() -> "Próximo".equals(title.getText().toString()));

        assertEquals("Próximo", title.getText().toString());
        // The rows are header, Pasado, header, Próximo, so item 3 is the chosen event and has to
        // be marked checked.
        assertTrue(((Event) lv.getAdapter().getItem(3)).getChecked());
    }
}
