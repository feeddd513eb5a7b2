/*
 * Robolectric tests of the library screens: category routing, the publication list, the tablet's
 * empty-category notice, the detail's download-and-open button, and a parent publication's child
 * list. setUp starts SplashPart on the sample content and keeps the folder it returns, so a test
 * can move a served file away. It also parses the publications feed once per test and registers
 * the pdf MIME type. Each test then seeds, through LibraryData, only the tables its screen reads
 * before building the activity with an Intent that carries that screen's extras.
 */
package com.nordavex.Library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.nordavex.AppHost;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.data.PhotoMenu;
import com.nordavex.data.Publication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    Application app;
    /**
     * The folder returned by SplashPart.start; the download test renames files/revista.pdf inside
     * it to make a download fail.
     */
    File content;
    /**
     * The feed is parsed again before every test, so a test that edits its objects with put does
     * not affect the others.
     */
    JSONArray feed;

    @Before
    public void setUp() throws Exception {
        content = SplashPart.start(AppHost.sampleContent());
        app = RuntimeEnvironment.getApplication();
        feed = new JSONArray(SplashPart.get("publications"));
        // the device's MIME table
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view has that id.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }


    // A category with children opens its sub-categories, a leaf its publications;
    // a single sub-category opens by itself
    @Test
    public void categoriesOpenSubcategoriesOrPublications() throws Exception {
        // The categories must be stored before the activity is built, because the grid fills its
        // adapter from DBcategories.
        LibraryData.categories();
        Intent i = new Intent(app, BibliotecaGridActivity.class).putExtra("title", "Biblioteca").putExtra("section", 3)
                .putExtra("module", "library").putExtra("key", "");
        BibliotecaGridActivity act = Robolectric.buildActivity(BibliotecaGridActivity.class, i).setup().get();
        GridView grid = act.findViewById(R.id.secondary_menu);
        // The adapter is filled after setup returns, so this waits up to 5000 ms for at least one
        // item before checking the order.
        AppHost.idle(5000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals("Revistas", ((PhotoMenu) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("Guías clínicas", ((PhotoMenu) grid.getAdapter().getItem(1)).getTitle());

        // Position 0 is the category that has children, so it starts SecondLibraryActivity with
        // identifier 30 instead of a publication list.
        grid.performItemClick(null, 0, 0);
        Intent sub = AppHost.next(act);
        assertEquals(SecondLibraryActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(30, sub.getIntExtra("identifier", 0));
        // The cancelled result is handed back as if the user returned from the sub-screen, before
        // position 1, a leaf, is tapped and expected to open category 31's publications.
        shadowOf(act).receiveResult(sub, android.app.Activity.RESULT_CANCELED, null);
        grid.performItemClick(null, 1, 0);
        Intent leaf = AppHost.next(act);
        assertEquals(PublicationGridActivity.class.getName(), leaf.getComponent().getClassName());
        assertEquals(31, leaf.getIntExtra("category", 0));

        // Built from the same intent the grid started; with one sub-category this screen starts
        // category 32's list by itself, with no tap.
        SecondLibraryActivity second = Robolectric.buildActivity(SecondLibraryActivity.class, sub).setup().get();
        Intent only = AppHost.next(second);
        assertEquals(PublicationGridActivity.class.getName(), only.getComponent().getClassName());
        assertEquals(32, only.getIntExtra("category", 0));
    }

    // The publication list shows picture, name and authors; a tap opens the detail
    @Test
    public void publicationListOpensDetail() throws Exception {
        // Without these rows the grid below would stay empty and the idle wait would time out.
        LibraryData.publications(feed);
        // parent_id 0 with category 32 selects the two publications the count assertion expects.
        Intent i = new Intent(app, PublicationGridActivity.class).putExtra("title", "Revista 2026").putExtra("parent_id", 0)
                .putExtra("category", 32);
        PublicationGridActivity act = Robolectric.buildActivity(PublicationGridActivity.class, i).setup().get();
        GridView grid = act.findViewById(R.id.menu_publications);
        AppHost.idle(5000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Revista de la sociedad, n.º 1", text(row, R.id.publicationTextItem));
        assertEquals("Comité editorial", text(row, R.id.publicationAuthorItem));

        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(PublicationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the whole Publication as a Serializable extra, not just its id, and
        // the first row is the one with id 1.
        assertEquals(1, ((Publication) detail.getSerializableExtra("publication")).getId());
    }

    // An empty category on the tablet says noHayPublicaciones
    @Test
    @Config(qualifiers = "sw600dp")
    public void emptyCategorySaysSo() {
        // Nothing is seeded for category 99, so the list loads empty and the screen reports it in
        // an alert instead of showing a grid.
        Intent i = new Intent(app, PublicationGridTabletActivity.class).putExtra("title", "Vacía").putExtra("category", 99);
        Robolectric.buildActivity(PublicationGridTabletActivity.class, i).setup();
        AppHost.idle(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.noHayPublicaciones), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // The detail shows the publication; the button downloads the pdf to imobile_pdf/ and opens it
    // through the FileProvider; a second tap opens the saved file. A failed download says so and keeps no file.
    @Test
    public void detailDownloadsPdfOnceAndOpensIt() throws Exception {
        // Built straight from the first feed object; the detail screen reads the extra and needs
        // no database rows.
        Publication pub = new Publication(feed.getJSONObject(0));
        Intent i = new Intent(app, PublicationDetailActivity.class).putExtra("title", "Revista 2026").putExtra("publication", pub);
        PublicationDetailActivity act = Robolectric.buildActivity(PublicationDetailActivity.class, i).setup().get();
        assertEquals("Revista de la sociedad, n.º 1", text(act.getWindow().getDecorView(), R.id.publicationTitle));
        assertEquals("Comité editorial", text(act.getWindow().getDecorView(), R.id.publicationAuthors));
        assertEquals("12", text(act.getWindow().getDecorView(), R.id.publicacionPaginas));
        assertEquals("es", text(act.getWindow().getDecorView(), R.id.publicacionIdioma));
        Button button = act.findViewById(R.id.descargar);
        assertEquals(app.getString(R.string.descargar), button.getText().toString());
        // The path the download is expected to write under the app's external files folder; both
        // the failure check and the byte comparison use it.
        File saved = new File(act.getExternalFilesDir(null), "imobile_pdf/._revista.pdf");

        File pdf = new File(content, "files/revista.pdf"), away = new File(content, "revista.pdf");
        // With the pdf moved out of the served files folder the first tap's download fails, and
        // the button must still offer descargar.
        pdf.renameTo(away);
        button.performClick();
        AppHost.assertDownloadFailed(act, saved);
        assertEquals(app.getString(R.string.descargar), button.getText().toString());
        // Restored before the second tap, which then downloads the real file.
        away.renameTo(pdf);

        button.performClick();
        Intent open = AppHost.next(act);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The opened URI uses the FileProvider's authority rather than a raw file path.
        assertEquals("com.nordavex.com.nordavex.provider", open.getData().getAuthority());
        // The saved copy must match the served pdf byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(content, "files/revista.pdf").toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(app.getString(R.string.ver), button.getText().toString());

        // Setting the modified time to 1000 ms marks the file; if the third tap downloaded again,
        // lastModified would change, so the assertion below shows the saved copy was opened as it
        // was.
        saved.setLastModified(1000);
        button.performClick();
        assertEquals(open.getData(), shadowOf(act).getNextStartedActivity().getData());
        assertEquals(1000, saved.lastModified());
    }

    // A parent publication (parent_publication 1) with children: the button opens the child list
    @Test
    public void parentPublicationOpensItsChildren() throws Exception {
        // JSONObject.put changes the feed object in place and returns it; a parent_publication of
        // 1 makes the second feed entry a parent.
        JSONObject parent = feed.getJSONObject(1).put("parent_publication", 1);
        // The third entry is stored as a non-parent next to it, so the child list has a
        // publication to show.
        LibraryData.publications(new JSONArray().put(parent).put(feed.getJSONObject(2).put("parent_publication", 0)));
        Intent i = new Intent(app, PublicationDetailActivity.class).putExtra("title", "Revista 2026").putExtra("publication", new Publication(parent));
        PublicationDetailActivity act = Robolectric.buildActivity(PublicationDetailActivity.class, i).setup().get();
        Button button = act.findViewById(R.id.descargar);
        assertEquals(app.getString(R.string.verContenido), button.getText().toString());
        // The pages label is hidden for a parent, and the button reads verContenido instead of
        // descargar.
        assertEquals(View.GONE, act.findViewById(R.id.paginasLabel).getVisibility());

        button.performClick();
        Intent children = shadowOf(act).getNextStartedActivity();
        assertEquals(PublicationGridActivity.class.getName(), children.getComponent().getClassName());
        // The child list is keyed by the parent's id 2 and keeps its category 32.
        assertEquals(2, children.getIntExtra("parent_id", 0));
        assertEquals(32, children.getIntExtra("category", 0));
        // The tap starts exactly one activity.
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
