/*
 * Robolectric tests for link categories and lists, the web viewer, and the secondary menu's pdf
 * and offline web tiles, all on the served sample content. setUp loads the link data through
 * LibraryData and maps the pdf extension, since Robolectric's MimeTypeMap starts empty and the pdf
 * tile's intent is checked for application/pdf. The menu helpers build a secondary menu on key
 * mas, wait for its tiles and tap one by position. Failure paths move a served file away, tap,
 * then move it back so the next tap succeeds.
 */
package com.nordavex.Webviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.nordavex.AppHost;
import com.nordavex.Library.LibraryData;
import com.nordavex.Menus.SecondaryMenuActivity;
import com.nordavex.Menus.SecondaryMenuTabletActivity;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.PhotoMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WebviewerTest {

    Application app;
    File content;

    @Before
    public void setUp() throws Exception {
        content = SplashPart.start(AppHost.sampleContent());
        app = RuntimeEnvironment.getApplication();
        LibraryData.links();
        // Registered per test because each Robolectric test gets a fresh MimeTypeMap.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
    }


    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Link categories, then the category's links (thumbnail or favicon, name, description); a link opens the viewer
    @Test
    public void linkCategoriesAndList() throws Exception {
        LibraryData.categories();
        Intent i = new Intent(app, LinksGridActivity.class).putExtra("title", "Enlaces").putExtra("section", 2)
                .putExtra("module", "links").putExtra("navcontrols", "show");
        LinksGridActivity grid = Robolectric.buildActivity(LinksGridActivity.class, i).setup().get();
        GridView categories = grid.findViewById(R.id.secondary_menu);
        // The categories are set asynchronously, so the wait needs at least one item before item 0
        // is read.
        AppHost.idle(5000, () -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        assertEquals("La sociedad", ((PhotoMenu) categories.getAdapter().getItem(0)).getTitle());
        categories.performItemClick(null, 0, 0);
        Intent list = AppHost.next(grid);
        assertEquals(LinksActivity.class.getName(), list.getComponent().getClassName());
        // The list intent carries the tapped category's id as the category extra.
        assertEquals(20, list.getIntExtra("category", 0));

        LinksActivity links = Robolectric.buildActivity(LinksActivity.class, list).setup().get();
        GridView g = links.findViewById(R.id.menu_links);
        AppHost.idle(5000, () -> g.getAdapter() != null && g.getAdapter().getCount() > 0);
        assertEquals(3, g.getAdapter().getCount());
        View web = g.getAdapter().getView(0, null, g);
        assertEquals("Web de la sociedad", text(web, R.id.linkTitleItem));
        assertEquals("Enlace a Web de la sociedad", text(web, R.id.linkDescriptionItem));
        // Row 0 shows a thumbnail image; row 1 shows a favicon instead.
        assertEquals(View.VISIBLE, web.findViewById(R.id.linkImageItem).getVisibility());
        assertEquals(View.VISIBLE, g.getAdapter().getView(1, null, g).findViewById(R.id.linkFaviconItem).getVisibility());

        g.performItemClick(null, 1, 0);
        Intent viewer = AppHost.next(links);
        assertEquals(WebViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the link's key, and the navcontrols extra from the grid is passed along.
        assertEquals("memoria", viewer.getStringExtra("key"));
        assertEquals("show", viewer.getStringExtra("navcontrols"));
    }

    // The "webviewer" tile opens the viewer on its link; the viewer loads the link's url with the link's name as
    // title (here opened from the "Enlaces" list), shows the nav controls, and hands tel/pdf links to other apps
    @Test
    public void webViewerLoadsLinkAndHandsOffOtherLinks() {
        SecondaryMenuActivity menu = menu();
        // Tile 0 is the webviewer tile of this asset; its intent carries the key of the link it
        // shows.
        tap(menu, 0);
        Intent tile = AppHost.next(menu);
        assertEquals(WebViewerActivity.class.getName(), tile.getComponent().getClassName());
        assertEquals("web_sociedad", tile.getStringExtra("key"));

        Intent i = new Intent(app, WebViewerActivity.class).putExtra("title", "Enlaces").putExtra("key", "web_sociedad")
                .putExtra("navcontrols", "show");
        WebViewerActivity act = Robolectric.buildActivity(WebViewerActivity.class, i).setup().get();
        WebView wv = act.findViewById(R.id.webViewer);
        String url = AppInfo.apiendpoint.replace("/api/v1/", "") + "/files/web/index.html";
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        // The top bar shows the link's name, not the title extra passed in.
        assertEquals("Web de la sociedad", ((TextView) act.getWindow().findViewById(R.id.title_topbar)).getText().toString());

        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand; the nav
        // controls then show and back stays disabled with no history.
        client.onPageFinished(wv, url);
        assertEquals(View.VISIBLE, act.findViewById(R.id.navcontrols).getVisibility());
        assertFalse(act.findViewById(R.id.WebBackButton).isEnabled());

        // tel and pdf urls are handed to other apps as ACTION_VIEW intents and return true; the
        // link's own url returns false and stays in the viewer.
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel:+34930000000"));
        assertEquals("tel:+34930000000", shadowOf(act).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://example.org/doc/acta.pdf"));
        assertEquals("http://example.org/doc/acta.pdf", shadowOf(act).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(wv, url));

        // a window the page's script opens by itself, with no link under the finger: nothing opens
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // With an UNKNOWN_TYPE hit test result and no extra, onCreateWindow refuses the window and
        // starts nothing.
        assertFalse(shadowOf(wv).getWebChromeClient().onCreateWindow(wv, false, false, null));
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    // The secondary menu of the sample asset: webviewer, pdfviewer, weboffline tiles
    private SecondaryMenuActivity menu() {
        return menu(SecondaryMenuActivity.class);
    }

    private <T extends Activity> T menu(Class<T> cls) {
        Intent i = new Intent(app, cls).putExtra("title", "Más").putExtra("key", "mas")
                .putExtra("module", "secondarymenu").putExtra("section", 0);
        T act = Robolectric.buildActivity(cls, i).setup().get();
        GridView tiles = act.findViewById(R.id.menu_home);
        // More than two tiles are needed so that tap positions 0 to 2 all exist.
        AppHost.idle(5000, () -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 2);
        return act;
    }

    private static void tap(Activity menu, int position) {
        GridView tiles = menu.findViewById(R.id.menu_home);
        // The click uses a row view built by the adapter, since listeners may read the clicked
        // view.
        tiles.performItemClick(tiles.getAdapter().getView(position, null, tiles), position, 0);
    }

    // The pdfviewer tile downloads the link's pdf and opens it; a failed download says so, keeps no file
    // and the next tap downloads again (phone and tablet)
    @Test
    public void pdfTileDownloadsAndOpens() throws Exception {
        pdfTile(menu());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPdfTileDownloadsAndOpens() throws Exception {
        pdfTile(menu(SecondaryMenuTabletActivity.class));
    }

    /**
     * Shared by the phone and tablet menus; tile 1 is the pdfviewer tile.
     */
    private void pdfTile(Activity menu) throws Exception {
        File pdf = new File(content, "files/memoria.pdf"), away = new File(content, "memoria.pdf");
        pdf.renameTo(away);
        tap(menu, 1);
        // The failed download must leave no file at the dot-prefixed name under imobile_data.
        AppHost.assertDownloadFailed(menu, new File(menu.getExternalFilesDir(null), "imobile_data/.memoria.pdf"));
        away.renameTo(pdf);

        // After the pdf is moved back, the same tile downloads again instead of remembering the
        // failure.
        tap(menu, 1);
        Intent open = AppHost.next(menu);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        File saved = new File(menu.getExternalFilesDir(null), "imobile_data/.memoria.pdf");
        assertArrayEquals(Files.readAllBytes(new File(content, "files/memoria.pdf").toPath()), Files.readAllBytes(saved.toPath()));
    }

    // The weboffline tile downloads and unzips the site and opens its index.html offline (after a failed
    // download, the next tap downloads again); the same version opens the saved copy, a newer one replaces it
    @Test
    public void webOfflineTileDownloadsUnzipsAndReusesCopy() throws Exception {
        SecondaryMenuActivity menu = menu();
        File served = new File(content, "files/weboffline/guia.zip"), away = new File(content, "guia.zip");
        // Both renames are asserted so the failure case runs only when the zip is really gone from
        // the server.
        assertTrue(served.renameTo(away));
        tap(menu, 2);
        String error = app.getString(R.string.errorDescargandoEnlace);
        // The wait ends only when the latest dialog shows the download error text.
        AppHost.idle(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(away.renameTo(served));
        tap(menu, 2);
        Intent viewer = AppHost.next(menu);
        assertEquals(WebViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // online false and key guia tell the viewer to open the unzipped local copy.
        assertFalse(viewer.getBooleanExtra("online", true));
        assertEquals("guia", viewer.getStringExtra("key"));
        File site = new File(menu.getExternalFilesDir(null), "imobile_data/guia");
        assertTrue(new File(site, "index.html").isFile());

        WebViewerActivity offline = Robolectric.buildActivity(WebViewerActivity.class, viewer).setup().get();
        // The offline viewer loads index.html from the unzipped folder through a file url.
        assertEquals("file:///" + site.getPath() + "/index.html", shadowOf((WebView) offline.findViewById(R.id.webViewer)).getLastLoadedUrl());

        // same version: the saved copy opens, nothing is downloaded again
        File zip = new File(menu.getExternalFilesDir(null), "imobile_data/guia.zip");
        // A known modification time of 1000 on the saved zip; a new download would change it, so
        // an unchanged time proves the copy was reused.
        zip.setLastModified(1000);
        // The viewer's result is handed back to the menu before each new tap, as when the user
        // returns from the viewer.
        shadowOf(menu).receiveResult(viewer, Activity.RESULT_CANCELED, null);
        tap(menu, 2);
        assertEquals("guia", AppHost.next(menu).getStringExtra("key"));
        assertEquals(1000, zip.lastModified());

        // version 2 on the server (its path without a query): the copy is replaced
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(new File(content, "files/weboffline/guia.zip").toPath()))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>v2</html>".getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(content, "weboffline/guia.json").toPath(),
                "{\"version\": 2, \"path\": \"/files/weboffline/guia.zip\"}".getBytes(StandardCharsets.UTF_8));
        shadowOf(menu).receiveResult(viewer, Activity.RESULT_CANCELED, null);
        tap(menu, 2);
        AppHost.next(menu);
        // The unzipped index.html now holds the version 2 page, so the saved copy was replaced.
        assertEquals("<html>v2</html>", new String(Files.readAllBytes(new File(site, "index.html").toPath()), StandardCharsets.UTF_8));
    }

    // No network: the weboffline tile opens the copy an earlier visit saved
    @Test
    public void webOfflineWithoutNetworkOpensSavedCopy() throws Exception {
        SecondaryMenuActivity menu = menu();
        File zip = new File(menu.getExternalFilesDir(null), "imobile_data/guia.zip");
        zip.getParentFile().mkdirs();
        // The zip is placed where an earlier visit would have saved it, before any tap.
        Files.copy(new File(content, "files/weboffline/guia.zip").toPath(), zip.toPath());
        // With no active network info, the tile must unzip and open this saved copy instead of
        // downloading.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        tap(menu, 2);
        Intent viewer = AppHost.next(menu);
        assertEquals(WebViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertFalse(viewer.getBooleanExtra("online", true));
        assertTrue(new File(menu.getExternalFilesDir(null), "imobile_data/guia/index.html").isFile());
    }
}
