/*
 * Tests the event category grids: the phone EventGridActivity and the tablet
 * EventsGridTabletActivity. Categories are seeded per test with a section id and a parent id (0
 * for none), and the grid is opened for that section with module, title and type extras. Tiles
 * load after setup, so each test waits for the adapter before tapping, then reads the started
 * intent with next to check which screen opens and with which extras.
 */
package com.nordavex.Events;

import static com.nordavex.AppHost.next;
import static com.nordavex.AppHost.waitFor;
import static com.nordavex.Events.EventsTestData.category;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.nordavex.Library.SecondLibraryActivity;
import com.nordavex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EventGridTest {

    @Before
    public void setUp() {
        EventsTestData.prepare();
    }

    /**
     * Opens the phone grid of a section with type "months", the value that reaches the list as
     * event_type.
     */
    private EventGridActivity open(int section) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventGridActivity.class)
                .putExtra("title", "Agenda").putExtra("section", section).putExtra("module", "agenda").putExtra("type", "months");
        return Robolectric.buildActivity(EventGridActivity.class, i).setup().get();
    }

    // A tap on a category opens its events; an empty list comes back with 9999 (noHayEventos);
    // a category with children opens the secondary grid.
    @Test
    public void categoryTapOpensItsEvents() {
        category(11, "Cursos", 5, 0, 1);
        category(12, "Jornadas", 5, 0, 2);
        category(13, "Talleres", 5, 12, 1);
        EventGridActivity a = open(5);
        GridView grid = a.findViewById(R.id.secondary_menu);
        // The tiles fill in after setup, so the test waits for the two top-level categories;
        // Talleres has parent 12, so it is not a tile of this grid.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);

        // Tile 0 is Cursos, tile 1 Jornadas.
        grid.performItemClick(null, 0, 0);
        Intent list = next(a);
        assertEquals(ListEventsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Cursos", list.getStringExtra("title"));
        assertEquals(11, list.getIntExtra("identifier", 0));
        assertEquals(5, list.getIntExtra("section", 0));
        assertEquals("months", list.getStringExtra("event_type"));
        // isWeek is read with -1 as the default, so a missing extra fails the check; the month
        // grid sends 0.
        assertEquals(0, list.getIntExtra("isWeek", -1));

        // Result code 9999 from the list makes the grid show the noHayEventos alert.
        shadowOf(a).receiveResult(list, 9999, new Intent());
        assertEquals(a.getString(R.string.noHayEventos),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Jornadas is the parent of Talleres, so its tap opens the secondary grid with Jornadas'
        // id instead of a list.
        grid.performItemClick(null, 1, 1);
        Intent secondary = next(a);
        assertEquals(SecondLibraryActivity.class.getName(), secondary.getComponent().getClassName());
        assertEquals(12, secondary.getIntExtra("identifier", 0));
    }

    // Tablet, "Esta semana" tile: after a rotation a tap still opens the week list with the agenda's event type
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletWeekGridAfterRotation() {
        category(31, "Cursos", 8, 0, 1);
        category(32, "Jornadas", 8, 0, 2);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventsGridTabletActivity.class)
                .putExtra("title", "Esta semana").putExtra("section", 8).putExtra("module", "eventsweek")
                .putExtra("type", "months").putExtra("isWeek", 1);
        // recreate() destroys and rebuilds the activity as a rotation does, so type and isWeek
        // have to survive the restart for the tap below to pass them on.
        Activity a = Robolectric.buildActivity(EventsGridTabletActivity.class, i).setup().recreate().get();
        GridView grid = a.findViewById(R.id.secondary_menu);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        grid.performItemClick(null, 0, 0);
        Intent list = next(a);
        assertEquals(EventsTabletActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("months", list.getStringExtra("event_type"));
        // isWeek 1 comes from the grid's own intent and is passed through to the list.
        assertEquals(1, list.getIntExtra("isWeek", -1));
    }

    // A section with a single category opens it by itself and the grid goes away.
    @Test
    public void singleCategoryOpensByItself() {
        category(21, "Congresos", 6, 0, 1);
        Activity a = open(6);
        // Section 6 has only Congresos, so the grid starts its list by itself; the test waits for
        // a started activity rather than for tiles.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent list = next(a);
        assertEquals(ListEventsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(21, list.getIntExtra("identifier", 0));
        // The grid finishes itself once it has handed the category over.
        assertTrue(a.isFinishing());
    }
}
