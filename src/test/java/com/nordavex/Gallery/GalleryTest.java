/*
 * Exercises the photo gallery against content served from the "gallery" set. It covers the
 * category grid opening an album grid, the album grid opening the photo slider, and a single-album
 * category skipping its grid. Sharing and downloading a photo, the comments list, tile reuse and
 * the 9999 result of a category without albums are also checked. Screens are built one at a time
 * from the intents earlier screens start, and the album JSON travels in the "result" extra.
 */
package com.nordavex.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.nordavex.AppHost;
import com.nordavex.Library.LibraryData;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Comment;
import com.nordavex.data.PhotoMenu;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    Application app;
    File content;

    @Before
    public void setUp() throws Exception {
        // The content directory is kept so tests can delete a served image or read what was stored
        // after publishing.
        content = SplashPart.start("gallery");
        app = RuntimeEnvironment.getApplication();
    }

    private static GridView grid(android.app.Activity act) {
        GridView grid = act.findViewById(R.id.secondary_menu);
        // The adapter is set once the data has loaded, so callers wait up to 5 s before reading
        // tiles.
        AppHost.idle(5000, () -> grid.getAdapter() != null);
        return grid;
    }

    private Intent galleryGrid() {
        return new Intent(app, GalleryGridActivity.class).putExtra("title", "Galería").putExtra("key", "")
                .putExtra("section", 4).putExtra("module", "gallery");
    }

    /**
     * Passes the album's photo list as the "result" extra, as the album grid would after
     * downloading it.
     */
    private Intent photosIntent() throws Exception {
        return new Intent(app, GalleryActivity.class).putExtra("category", 5).putExtra("album", "7")
                .putExtra("title", "Congreso 2024").putExtra("result", SplashPart.get("photos/5/albums/7"));
    }

    // The slider cycles by itself: hold it on the album's first photo
    private static SliderLayout firstPhoto(GalleryActivity act) {
        SliderLayout slider = act.findViewById(R.id.slider);
        // Auto-cycling is stopped first so the slide cannot move between setting position 0 and
        // the assertions.
        slider.stopAutoCycle();
        slider.setCurrentPosition(0, false);
        return slider;
    }

    // The categories grid; a tap downloads the category's albums and opens them
    @Test
    public void categoryOpensItsAlbums() throws Exception {
        LibraryData.categories();
        GalleryGridActivity act = Robolectric.buildActivity(GalleryGridActivity.class, galleryGrid()).setup().get();
        GridView grid = grid(act);
        assertEquals("Eventos", ((PhotoMenu) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("Sede", ((PhotoMenu) grid.getAdapter().getItem(1)).getTitle());

        grid.performItemClick(null, 0, 0);
        // The albums are downloaded before the next screen starts. peek waits without consuming,
        // and get then takes the intent.
        AppHost.idle(5000, () -> shadowOf(act).peekNextStartedActivity() != null);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(AlbumGridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("category", 0));
        assertEquals("Congreso 2024", new JSONArray(next.getStringExtra("result")).getJSONObject(0).getString("title"));
    }

    // The albums' titles; a tap downloads the album's photos and opens the viewer
    @Test
    public void albumOpensItsPhotos() throws Exception {
        Intent i = new Intent(app, AlbumGridActivity.class).putExtra("category", 5).putExtra("title", "Galería")
                .putExtra("bannerUrl", "").putExtra("result", SplashPart.get("photos/5"));
        AlbumGridActivity act = Robolectric.buildActivity(AlbumGridActivity.class, i).setup().get();
        GridView grid = grid(act);
        assertEquals("Congreso 2024", ((PhotoMenu) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("Cena de gala", ((PhotoMenu) grid.getAdapter().getItem(1)).getTitle());

        grid.performItemClick(null, 0, 0);
        AppHost.idle(5000, () -> shadowOf(act).peekNextStartedActivity() != null);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("album"));
        assertEquals("Congreso 2024", next.getStringExtra("title"));
        assertEquals("Inauguración", new JSONArray(next.getStringExtra("result")).getJSONObject(0).getString("title"));

        // a category with a single album opens it by itself
        JSONArray one = new JSONArray().put(new JSONArray(SplashPart.get("photos/5")).getJSONObject(0));
        AlbumGridActivity single = Robolectric.buildActivity(AlbumGridActivity.class, i.putExtra("result", one.toString())).setup().get();
        assertEquals("7", AppHost.next(single).getStringExtra("album"));

        // without network the progress dialog goes and the alert says so
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        grid.performItemClick(null, 1, 1);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(app.getString(R.string.NoInternet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // A tile's view that the grid hands on (scrolling) to a tile with a color alone no longer shows its picture
    @Test
    public void recycledTileDropsItsPicture() throws Exception {
        // Restarts with the sample content, replacing the "gallery" set loaded in setUp, because
        // there the second category tile has a color and no picture.
        SplashPart.start(AppHost.sampleContent());
        LibraryData.categories();
        GridView grid = grid(Robolectric.buildActivity(GalleryGridActivity.class, galleryGrid()).setup().get());
        // A null convertView makes the adapter build a fresh tile, whose picture loads
        // asynchronously.
        View tile = grid.getAdapter().getView(0, null, grid);
        ImageView picture = tile.findViewById(R.id.image_grid_item);
        AppHost.idle(5000, () -> picture.getDrawable() != null);
        assertEquals("Jornadas", ((PhotoMenu) grid.getAdapter().getItem(1)).getTitle());
        // Handing the same tile back as convertView for position 1 is how a scrolled grid reuses
        // it.
        grid.getAdapter().getView(1, tile, grid);
        assertNull(picture.getDrawable());
    }

    // The slider shows the album's photos; share sends the image, download views its url
    @Test
    public void sliderSharesAndDownloads() throws Exception {
        GalleryActivity act = Robolectric.buildActivity(GalleryActivity.class, photosIntent()).setup().get();
        SliderLayout slider = firstPhoto(act);
        assertEquals("Inauguración", slider.getCurrentSlider().getDescription());
        // The slide's "extra" holds the photo id 31, which is also the folder of its comments
        // under photos/5/albums/7.
        assertEquals("31", slider.getCurrentSlider().getBundle().getString("extra"));

        act.findViewById(R.id.goDownload).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppInfo.apiendpointOnly + "/img/p1.png", view.getDataString());

        act.findViewById(R.id.goShare).performClick();
        // Sharing downloads the image first, so the send intent only appears after that finishes.
        AppHost.idle(5000, () -> shadowOf(act).peekNextStartedActivity() != null);
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));

        slider.moveNextPosition(false);
        assertEquals("Ponencia", slider.getCurrentSlider().getDescription());

        // a photo that cannot be downloaded is not shared: the alert says so
        new File(content, "img/p2.png").delete();
        act.findViewById(R.id.goShare).performClick();
        AppHost.assertDownloadFailed(act, null);
    }

    // The comments control lists the photo's comments; a published one shows and stays on the server
    @Test
    public void commentIsPublished() throws Exception {
        GalleryActivity act = Robolectric.buildActivity(GalleryActivity.class, photosIntent()).setup().get();
        firstPhoto(act);
        act.findViewById(R.id.goComments).performClick();
        // The comments list is only in the view tree after the comments control opens it.
        AppHost.idle(5000, () -> act.findViewById(R.id.listaComments) != null);
        ListView list = act.findViewById(R.id.listaComments);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("¡Qué buena foto!", ((Comment) list.getAdapter().getItem(0)).getContent());

        ((EditText) act.findViewById(R.id.textComment)).setText("Gran ponencia");
        act.findViewById(R.id.publishComments).performClick();
        // Publishing is asynchronous; the new comment is expected second, after the existing one.
        AppHost.idle(5000, () -> list.getAdapter().getCount() == 2);
        assertEquals("Gran ponencia", ((Comment) list.getAdapter().getItem(1)).getContent());
        // Reading the server's comments file confirms the comment was stored, not only shown.
        String stored = new String(Files.readAllBytes(new File(content, "photos/5/albums/7/31/comments").toPath()), StandardCharsets.UTF_8);
        assertEquals("Gran ponencia", new JSONArray(stored).getJSONObject(1).getString("content"));
    }

    // A category without albums closes the album grid with 9999 and the gallery grid says so
    @Test
    public void categoryWithoutAlbumsShowsNoHayAlbums() throws Exception {
        LibraryData.categories();
        GalleryGridActivity gridAct = Robolectric.buildActivity(GalleryGridActivity.class, galleryGrid()).setup().get();
        grid(gridAct).performItemClick(null, 1, 1);
        AppHost.idle(5000, () -> shadowOf(gridAct).peekNextStartedActivity() != null);
        Intent toAlbums = shadowOf(gridAct).getNextStartedActivity();

        AlbumGridActivity albums = Robolectric.buildActivity(AlbumGridActivity.class, toAlbums).setup().get();
        // The album grid finishes by itself once it finds no albums.
        AppHost.idle(5000, albums::isFinishing);
        assertEquals(9999, shadowOf(albums).getResultCode());
        // The 9999 result is handed to the grid activity by hand, since the two activities were
        // built separately.
        shadowOf(gridAct).receiveResult(toAlbums, 9999, new Intent());
        assertEquals(app.getString(R.string.noHayAlbums), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
