/*
 * Robolectric tests of the address book screens: the category grid, the entry list with its search
 * box, and the phone and tablet detail views. Before each test, setUp fills the shared test data
 * with two categories and three entries. Tests start activities with the intent extras the screens
 * read, and AppHost.waitFor runs the looper until the asynchronous load has filled the adapter.
 * Started activities are caught through AppHost.next and checked by class and extras, so a second
 * screen runs only when a test builds it.
 */
package com.nordavex.Addressbook;

import static com.nordavex.AppHost.next;
import static com.nordavex.AppHost.waitFor;
import static com.nordavex.Events.EventsTestData.button;
import static com.nordavex.Events.EventsTestData.category;
import static com.nordavex.Events.EventsTestData.field;
import static com.nordavex.Events.EventsTestData.textWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordavex.Events.EventsTestData;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Entity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectorioTest {

    @Before
    public void setUp() {
        EventsTestData.prepare();
        // the asset's addressook_list_separator "show"
        AppInfo.addressook_list_separator = true;
        // Two categories of section 40, which the grid test opens; the list tests read category
        // 41.
        category(41, "Hospitales", 40, 0, 1);
        category(42, "Farmacias", 40, 0, 2);
        // Titles are not given in alphabetical order, so the expected rows show that the list
        // sorts them.
        entry(1, "Hospital La Fe", "Valencia", "963000001");
        entry(2, "Centro de Salud Norte", "Castellón", "964000002");
        entry(3, "Hospital Clínico", "Zaragoza", "976000003");
    }

    /**
     * Gives one entry of category 41 a title, a city and a phone field. The search test matches on
     * the city, and the detail test dials the phone.
     */
    private static void entry(int id, String title, String city, String phone) {
        field(41, id, 1, "title", "Nombre", "text", title);
        field(41, id, 2, "city", "Ciudad", "text", city);
        field(41, id, 4, "phone", "Teléfono", "telephone", phone);
    }

    /**
     * Flattens the adapter into strings, marking each letter header with a leading # so the
     * expected lists show where headers fall.
     */
    private static List<String> rows(ListView lv) {
        List<String> titles = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            Entity e = (Entity) ad.getItem(i);
            titles.add((e.isHeader() ? "# " : "") + e.getTitle());
        }
        return titles;
    }

    /**
     * Built through setup, so the activity has been created, started and resumed; the controller
     * is returned so the rotation test can call recreate.
     */
    private static ActivityController<ListDirectorioActivity> listController() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ListDirectorioActivity.class)
                .putExtra("category", 41).putExtra("title", "Hospitales");
        return Robolectric.buildActivity(ListDirectorioActivity.class, i).setup();
    }

    private static ListDirectorioActivity openList() {
        return listController().get();
    }

    // Type "directorios": a tap on a category opens its entries.
    @Test
    public void gridTapOpensTheDirectory() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DirectorioGridActivity.class)
                .putExtra("title", "Directorio").putExtra("section", 40).putExtra("module", "directorio");
        DirectorioGridActivity a = Robolectric.buildActivity(DirectorioGridActivity.class, i).setup().get();
        GridView grid = a.findViewById(R.id.secondary_menu);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        // Position 1 is the second category, expected to be Farmacias with id 42; the intent must
        // carry both its id and its title.
        grid.performItemClick(null, 1, 1);
        Intent list = next(a);
        assertEquals(ListDirectorioActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(42, list.getIntExtra("category", 0));
        assertEquals("Farmacias", list.getStringExtra("title"));
    }

    // Entries sorted by title under letter headers; Enter in the search box keeps those with a
    // matching field; a tap opens the entry's detail.
    @Test
    public void listSearchAndTap() {
        ListDirectorioActivity a = openList();
        ListView lv = a.findViewById(R.id.listaDirectorio);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // Three entries give two headers: C above Centro de Salud Norte, and H above both
        // hospitals, with Clínico sorted before La Fe.
        assertEquals(List.of("# C", "Centro de Salud Norte", "# H", "Hospital Clínico", "Hospital La Fe"), rows(lv));

        EditText search = a.findViewById(R.id.buscadorDirectorio);
        // Lower-case zaragoza still finds the entry whose city is Zaragoza, so the match looks at
        // fields other than the title and ignores case.
        search.setText("zaragoza");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of("# H", "Hospital Clínico"), rows(lv));

        // After filtering, position 0 is the H header and position 1 is the only matching entry.
        lv.performItemClick(null, 1, 1);
        Intent detail = next(a);
        assertEquals(DirectorioDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Hospital Clínico", ((Entity) detail.getSerializableExtra("entity")).getTitle());
    }

    // After a rotation the list is there again
    @Test
    public void listAfterRotation() {
        // The rows are read from the rebuilt activity's ListView, so they have to come back after
        // recreate.
        ListView lv = listController().recreate().get().findViewById(R.id.listaDirectorio);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        assertEquals(List.of("# C", "Centro de Salud Norte", "# H", "Hospital Clínico", "Hospital La Fe"), rows(lv));
    }

    // Back while the keyboard is open only closes the keyboard; the next back closes the list
    @Test
    public void backClosesTheKeyboardFirst() {
        ListDirectorioActivity a = openList();
        EditText search = a.findViewById(R.id.buscadorDirectorio);
        // the user types in the search box: it has the focus and the keyboard is open
        Shadows.shadowOf(a).setCurrentFocus(search);
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The shadow records this request, so the assertion below can see whether the back press
        // hid the keyboard.
        imm.showSoftInput(search, 0);

        a.onBackPressed();
        assertFalse(Shadows.shadowOf(imm).isSoftInputVisible());
        // Runs the looper for a second so that a finish posted by the first back press would show
        // up before asserting that none happened.
        waitFor(1000, a::isFinishing);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
    }

    // Tablet: list and detail side by side; the first entry shows at once, a tap shows another.
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletListAndDetail() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DirectorioTabletActivity.class)
                .putExtra("category", 41).putExtra("title", "Hospitales");
        ActivityController<DirectorioTabletActivity> c = Robolectric.buildActivity(DirectorioTabletActivity.class, i).setup();
        DirectorioTabletActivity a = c.get();
        android.widget.TextView title = a.findViewById(R.id.detailTitleDirectory);
        // The detail pane fills asynchronously with the first entry, Centro de Salud Norte,
        // without any tap.
        waitFor(() -> "Centro de Salud Norte".equals(title.getText().toString()));
        assertEquals("Centro de Salud Norte", title.getText().toString());

        ListView lv = a.findViewById(R.id.listaDirectorio);
        // Position 4 is Hospital La Fe, since the rows are # C, Centro, # H, Clínico, La Fe.
        lv.performItemClick(null, 4, 4);
        assertEquals("Hospital La Fe", title.getText().toString());
        assertNotNull(textWith(a.findViewById(R.id.detailDirectoryContent), "963000001"));

        // after a rotation list and detail are there again
        ListView again = c.recreate().get().findViewById(R.id.listaDirectorio);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() > 0);
        // Five rows after rotation: three entries plus two letter headers.
        assertEquals(5, again.getAdapter().getCount());
    }

    // Each field by its type; phone, map and file actions fire their intents.
    @Test
    public void detailShowsFieldsByType() {
        // Extra fields for entity 3, Hospital Clínico, added before the list opens so that its
        // load includes them.
        field(41, 3, 3, "geo", "Mapa", "geoaddress", "41.65,-0.88");
        field(41, 3, 5, "info", "Información", "richtext", "<p>Urgencias 24 h</p>");
        field(41, 3, 6, "parking", "Aparcamiento", "checkbox", "0");
        field(41, 3, 7, "areas", "Áreas", "selectmultiple", "Cardiología, Pediatría");
        field(41, 3, 8, "plano", "Plano", "file", "http://example.org/plano.pdf");
        ListDirectorioActivity list = openList();
        ListView lv = list.findViewById(R.id.listaDirectorio);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        lv.performItemClick(null, 3, 3);
        DirectorioDetailActivity a = Robolectric.buildActivity(DirectorioDetailActivity.class, next(list)).setup().get();

        assertEquals("Hospital Clínico", ((android.widget.TextView) a.findViewById(R.id.detailTitleDirectory)).getText().toString());
        View fields = a.findViewById(R.id.detailDirectoryContent);
        // A checkbox value of 0 is shown as No.
        assertEquals("Aparcamiento: No", textWith(fields, "Aparcamiento").getText().toString());
        assertEquals("Áreas: Cardiología, Pediatría", textWith(fields, "Áreas").getText().toString());
        // Rich text goes into a WebView rather than a TextView, so the HTML is checked in the data
        // last loaded into it.
        assertTrue(Shadows.shadowOf((WebView) EventsTestData.views(fields).stream()
                .filter(v -> v instanceof WebView).findFirst().get()).getLastLoadDataWithBaseURL().data.contains("Urgencias 24 h"));

        textWith(fields, "976000003").performClick();
        // Tapping the phone text starts a tel: intent with the raw number.
        assertEquals("tel:976000003", next(a).getDataString());
        // Two levels above the city text, the child at index 1 is expected to be the map action,
        // which opens a geo: query with the geoaddress value.
        View city = textWith(fields, "Zaragoza");
        ((ViewGroup) city.getParent().getParent()).getChildAt(1).performClick();
        assertEquals("geo:0,0?q=41.65,-0.88", next(a).getDataString());
        // The file field's button is labelled Ver plus the field label, and it opens the file URL
        // directly.
        button(fields, "Ver Plano").performClick();
        assertEquals("http://example.org/plano.pdf", next(a).getDataString());
    }
}
