/*
 * Checks that the locations screen renders one LinearLayout row per stored location, with each
 * location's name, address lines, phone and fax. EventsTestData prepares the store and adds two
 * locations, and the test then looks up text in the second row and checks an address line in the
 * first.
 */
package com.nordavex.Locations;

import static com.nordavex.AppHost.waitFor;
import static com.nordavex.Events.EventsTestData.localization;
import static com.nordavex.Events.EventsTestData.textWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.LinearLayout;

import com.nordavex.Events.EventsTestData;
import com.nordavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatosSociedadTest {

    // Every location with its name, address lines, phone and fax.
    @Test
    public void listsTheLocations() {
        EventsTestData.prepare();
        // The rows are added in this order, and the assertions expect the same order on screen:
        // child 0 is the first location and child 1 the second.
        localization("Sede central", "C/ Colón 1", "46004 Valencia", "Tel. 963000000", "Fax 963000001");
        localization("Delegación Norte", "Av. Aragón 5", "12001 Castellón", "Tel. 964000000", "Fax 964000001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DatosSociedadActivity.class).putExtra("title", "Sedes");
        DatosSociedadActivity a = Robolectric.buildActivity(DatosSociedadActivity.class, i).setup().get();
        LinearLayout list = a.findViewById(R.id.layoutLocalizations);
        // The rows can be added after setup returns, so this waits until both are present before
        // reading them.
        waitFor(() -> list.getChildCount() == 2);

        assertEquals(2, list.getChildCount());
        LinearLayout second = (LinearLayout) list.getChildAt(1);
        // textWith finds the view by part of its text, and the full name is then compared exactly.
        assertEquals("Delegación Norte", textWith(second, "Norte").getText().toString());
        assertNotNull(textWith(second, "12001 Castellón"));
        assertNotNull(textWith(second, "Tel. 964000000"));
        assertNotNull(textWith(second, "Fax 964000001"));
        assertNotNull(textWith(list.getChildAt(0), "C/ Colón 1"));
    }
}
