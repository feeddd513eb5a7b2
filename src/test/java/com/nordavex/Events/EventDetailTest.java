/*
 * Tests the event detail screens: the plain detail and the detail of an event linked to an
 * address-book entity. setUp resets the events data and adds category 21, which the events in
 * every test belong to. Events carry their optional fields in a JSON string, and program URLs
 * point at a local AppServer serving src/test/resources/events, so downloads really run. After
 * each button press, next(a) takes the intent the activity started, and the assertions check its
 * action, data and extras rather than any opened app.
 */
package com.nordavex.Events;

import static com.nordavex.AppHost.next;
import static com.nordavex.AppHost.waitFor;
import static com.nordavex.Events.EventListTest.goEvents;
import static com.nordavex.Events.EventListTest.loadedList;
import static com.nordavex.Events.EventsTestData.category;
import static com.nordavex.Events.EventsTestData.date;
import static com.nordavex.Events.EventsTestData.event;
import static com.nordavex.Events.EventsTestData.textWith;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.AppHost;
import com.nordavex.R;
import com.nordavex.data.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;

import stubs.server.AppServer;

/**
 * No qualifier is set, so the default non-sw600dp resources are used.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    @Before
    public void setUp() {
        EventsTestData.prepare();
        // Category 21 is the category argument of every event below and the identifier goEvents
        // sends in the address-book test.
        category(21, "Cursos", 7, 0, 1);
    }

    /**
     * Reads the shown text of a TextView by id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // The detail shows the event; email, web, add to calendar and program (downloaded, then opened
    // through the FileProvider) fire their intents.
    @Test
    public void detailAndItsButtons() throws Exception {
        // programa.pdf has to be in this folder for the download in this test to produce a
        // non-empty file.
        AppServer server = AppHost.startServer(new File("src/test/resources/events"));
        // The start string is kept so the calendar check can parse the same value back into
        // milliseconds.
        String starts = date("2030-03-10 09:30");
        // In the JSON, needs_registration "1" is shown as "Sí", format 1 as "En línea", and
        // cancelled "1" makes the Cancelado label visible; the "?77" on the program URL becomes
        // the ".77_" prefix of the saved file.
        Event e = event(5, "Jornada de urgencias", 21, 0, starts, date("2030-03-12 18:00"),
                "{\"description\":\"Inscripción en <a href='http://example.org/alta'>la web</a>\",\"price\":\"20 €\","
                        + "\"location\":\"Valencia\",\"needs_registration\":\"1\",\"format\":1,\"cancelled\":\"1\","
                        + "\"email\":\"info@example.org\",\"web\":\"http://example.org/jornada\","
                        + "\"program\":\"" + server.baseUrl() + "/programa.pdf?77\"}");
        // The title and event_type extras are the ones the list screen passes; "months" is the
        // event type used by the list tests too.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("event", e).putExtra("title", "Cursos").putExtra("event_type", "months");
        EventDetailActivity a = Robolectric.buildActivity(EventDetailActivity.class, i).setup().get();

        assertEquals("Jornada de urgencias", text(a, R.id.detailTitle));
        // A start on the 10th and an end on the 12th of the same month render as a single range
        // line, while separate fields give the start date and both times.
        assertEquals("Del 10 hasta el 12 de marzo", text(a, R.id.detailDates));
        assertEquals("10/03/2030", text(a, R.id.eventFechaInicio));
        assertEquals("09:30", text(a, R.id.eventHoraInicio));
        assertEquals("18:00", text(a, R.id.eventHoraFin));
        assertEquals("20 €", text(a, R.id.eventPrecio));
        assertEquals("Valencia", text(a, R.id.eventLocalizacion));
        assertEquals("Sí", text(a, R.id.eventRegistro));
        assertEquals("En línea", text(a, R.id.eventFormato));
        assertEquals("Cancelado", text(a, R.id.detailCancelado));
        assertEquals(View.VISIBLE, a.findViewById(R.id.detailCancelado).getVisibility());
        CharSequence description = ((TextView) a.findViewById(R.id.detailContent)).getText();
        // The description is HTML, so its anchor becomes a URLSpan whose target is kept although
        // only "la web" is displayed.
        assertEquals("http://example.org/alta",
                ((Spanned) description).getSpans(0, description.length(), URLSpan.class)[0].getURL());

        a.findViewById(R.id.buttonEmail).performClick();
        Intent mail = next(a);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL holds an array of recipients; here it is just the event's email field.
        assertArrayEquals(new String[]{"info@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        a.findViewById(R.id.buttonWeb).performClick();
        Intent web = next(a);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.org/jornada", web.getDataString());

        a.findViewById(R.id.buttonEventAddCalendar).performClick();
        Intent cal = next(a);
        assertEquals(Intent.ACTION_EDIT, cal.getAction());
        // Parsing date()'s output with this pattern gives the event start in epoch milliseconds,
        // which is what beginTime must carry.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(starts).getTime(), cal.getLongExtra("beginTime", 0));
        assertEquals("Jornada de urgencias", cal.getStringExtra("title"));

        a.findViewById(R.id.buttonProgram).performClick();
        // The program is downloaded before its intent fires, so the test peeks without consuming
        // until an intent appears, and only then lets next take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent program = next(a);
        assertEquals(Intent.ACTION_VIEW, program.getAction());
        // The FileProvider URI ends with the imobile_events folder and a file name built from the
        // URL's query and last path segment: "?77" and programa.pdf give .77_programa.pdf.
        assertEquals("content://com.nordavex.com.nordavex.provider/external_files/imobile_events/.77_programa.pdf",
                program.getDataString());
        // The downloaded file stays in the app's external files directory and must not be empty.
        assertTrue(new File(a.getExternalFilesDir(null), "imobile_events/.77_programa.pdf").length() > 0);
    }

    // A program that can't be downloaded (HTTP 404) says so; nothing is opened or kept
    @Test
    public void programDownloadFails() {
        AppServer server = AppHost.startServer(new File("src/test/resources/events"));
        // falta.pdf is requested from the same served folder, and the test treats it as a 404; the
        // expected path still follows the pattern, .78_falta.pdf from "?78".
        Event e = event(6, "Taller", 21, 0, date("2030-04-01 10:00"), date("2030-04-01 12:00"),
                "{\"program\":\"" + server.baseUrl() + "/falta.pdf?78\"}");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("event", e).putExtra("title", "Cursos").putExtra("event_type", "months");
        EventDetailActivity a = Robolectric.buildActivity(EventDetailActivity.class, i).setup().get();
        a.findViewById(R.id.buttonProgram).performClick();
        // The file passed is where the program would be saved had the download succeeded.
        AppHost.assertDownloadFailed(a, new File(a.getExternalFilesDir(null), "imobile_events/.78_falta.pdf"));
    }

    // An event of an address-book entity opens its own detail: the event plus the entity's fields,
    // whose phone, map and file actions fire their intents.
    @Test
    public void eventWithAddressbookEntity() {
        AppServer server = AppHost.startServer(new File("src/test/resources/events"));
        // Seven fields of entity 7 in address-book category 31, the ids the event below links to;
        // the type string (text, geoaddress, telephone, checkbox, file) decides how each one is
        // shown and what tapping it does.
        EventsTestData.field(31, 7, 1, "title", "Nombre", "text", "Hospital General");
        EventsTestData.field(31, 7, 2, "subtitle", "Tipo", "text", "Centro sanitario");
        EventsTestData.field(31, 7, 3, "address", "Dirección", "text", "Av. del Puerto 10");
        EventsTestData.field(31, 7, 4, "geo", "Mapa", "geoaddress", "39.46,-0.37");
        EventsTestData.field(31, 7, 5, "phone", "Teléfono", "telephone", "961234567");
        EventsTestData.field(31, 7, 6, "parking", "Aparcamiento", "checkbox", "1");
        EventsTestData.field(31, 7, 7, "plano", "Plano", "file", "http://example.org/plano.pdf");
        // The two addressbook ids in the JSON are the only link to the entity, and they are what
        // sends the list tap to the address-book detail instead of the plain one.
        event(8, "Visita guiada", 21, 0, date("2030-05-04 10:00"), date("2030-05-04 11:00"),
                "{\"price\":\"Gratuita\",\"addressbook_entity_id\":7,\"addressbook_category_id\":31,"
                        + "\"program\":\"" + server.baseUrl() + "/falta.pdf?9\"}");
        ListEventsActivity list = Robolectric.buildActivity(ListEventsActivity.class,
                goEvents(ListEventsActivity.class, 21, "months", 0)).setup().get();
        ListView lv = loadedList(list);
        // Position 1 is the event row, since position 0 is its month header.
        lv.performItemClick(null, 1, 1);
        Intent i = next(list);
        assertEquals(EventAddressbookDetailActivity.class.getName(), i.getComponent().getClassName());

        // The detail is built from the exact intent the list produced, so it gets every extra the
        // list sets.
        EventAddressbookDetailActivity a = Robolectric.buildActivity(EventAddressbookDetailActivity.class, i).setup().get();
        assertEquals("Hospital General", text(a, R.id.detailTitleDirectory));
        assertEquals("Centro sanitario", text(a, R.id.detailSubTitleDirectory));
        assertEquals("Gratuita", text(a, R.id.eventEventAddressPrecio));
        assertEquals("04/05/2030", text(a, R.id.eventEventAddressFechaInicio));
        View fields = a.findViewById(R.id.detailDirectoryContent);
        // A checkbox field with value "1" renders as its label, a colon and "Sí".
        assertEquals("Aparcamiento: Sí", textWith(fields, "Aparcamiento").getText().toString());

        textWith(fields, "961234567").performClick();
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:961234567", dial.getDataString());

        View address = textWith(fields, "Av. del Puerto 10");
        ((android.view.ViewGroup) address.getParent().getParent()).getChildAt(1).performClick();
        assertEquals("geo:0,0?q=39.46,-0.37", next(a).getDataString());

        EventsTestData.button(fields, "Ver Plano").performClick();
        assertEquals("http://example.org/plano.pdf", next(a).getDataString());

        // a device without a calendar app says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves fails, so the
        // calendar intent finds no handler and the noExisteAplicacion alert is shown.
        a.findViewById(R.id.buttonEventAddressbookAddCalendar).performClick();
        assertEquals(a.getString(R.string.noExisteAplicacion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        a.findViewById(R.id.buttonEventAddressProgram).performClick();
        // The address-book detail's own program button goes through the same failing download;
        // "?9" gives .9_falta.pdf.
        AppHost.assertDownloadFailed(a, new File(a.getExternalFilesDir(null), "imobile_events/.9_falta.pdf"));
    }
}
