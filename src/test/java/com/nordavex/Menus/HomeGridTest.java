/*
 * Robolectric tests of the home grid: the screen each public tile opens on phone and tablet, the
 * login notice on a non-public tile, the tablet's all-members directory, and the notice shown when
 * a module returns result code 9999. The tests read the tile list from the configuration asset and
 * the on-screen titles through StartPart.tiles. They tap tiles by position and inspect the Intent
 * the home starts. Login is simulated by inserting a row into the user table, and the tests only
 * tap tiles after the grid has filled.
 */
package com.nordavex.Menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.ListView;

import com.nordavex.Addressbook.DirectorioGridActivity;
import com.nordavex.Addressbook.DirectorioGridTabletActivity;
import com.nordavex.Addressbook.DirectorioTabletActivity;
import com.nordavex.Addressbook.ListDirectorioActivity;
import com.nordavex.AppHost;
import com.nordavex.Container.StartPart;
import com.nordavex.Events.EventGridActivity;
import com.nordavex.Events.EventsGridTabletActivity;
import com.nordavex.Events.EventsTestData;
import com.nordavex.Forms.FormActivity;
import com.nordavex.Forms.FormTabletActivity;
import com.nordavex.Gallery.GalleryGridActivity;
import com.nordavex.Gallery.GalleryGridTabletActivity;
import com.nordavex.IMC.IMCActivity;
import com.nordavex.IMC.IMCTabletActivity;
import com.nordavex.Library.BibliotecaGridActivity;
import com.nordavex.Library.BibliotecaGridTabletActivity;
import com.nordavex.Locations.DatosSociedadActivity;
import com.nordavex.Locations.DatosSociedadTabletActivity;
import com.nordavex.MyCommunity.ComunidadActivity;
import com.nordavex.MyCommunity.ComunidadTabletActivity;
import com.nordavex.News.NewsActivity;
import com.nordavex.News.NewsChannelTabletActivity;
import com.nordavex.News.NoticiasGridActivity;
import com.nordavex.News.NoticiasGridTabletActivity;
import com.nordavex.News.SplashPart;
import com.nordavex.Notifications.NotificacionesActivity;
import com.nordavex.Notifications.NotificacionesTabletActivity;
import com.nordavex.R;
import com.nordavex.Webviewer.LinksGridActivity;
import com.nordavex.Webviewer.LinksGridTabletActivity;
import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Entity;
import com.nordavex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {

    // Every public tile of the asset's main menu, after the sync: the screen each one opens (built without a crash)
    private void tilesOpenTheirModules(Class<?>... screens) throws Exception {
        SplashPart.serve(AppHost.sampleContent());
        ActivityController<? extends Activity> home = StartPart.startToHome();
        Activity a = home.get();
        AppHost.waitFor(5000, () -> !StartPart.tiles(a, R.id.menu_home).isEmpty());
        // The grid must show every tile of the asset's mainmenu, non-public ones included, in the
        // asset's order, since tap positions below are taken from the asset's indices.
        JSONArray tiles = new JSONObject(Utils.loadJSONFromAsset(a, AppInfo.configuration)).getJSONObject("mainmenu").getJSONArray("tiles");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.length(); i++) titles.add(tiles.getJSONObject(i).getString("title"));
        assertEquals(titles, StartPart.tiles(a, R.id.menu_home));

        GridView grid = a.findViewById(R.id.menu_home);
        List<String> opened = new ArrayList<>(), expected = new ArrayList<>();
        // i runs over grid positions and s over screens; non-public tiles are skipped, so no login
        // notice interrupts the loop.
        for (int i = 0, s = 0; i < tiles.length(); i++) {
            if (!tiles.getJSONObject(i).getString("access").equals("public")) continue;
            grid.performItemClick(null, i, i);
            Intent next = shadowOf(a).getNextStartedActivity();
            opened.add(next.getComponent().getClassName());
            expected.add(screens[s++].getName());
            // Building the started screen makes a crash during its creation fail the test.
            StartPart.start(next);
            // Pausing and resuming returns the home to the foreground, as coming back from the
            // module would, before the next tap.
            home.pause().resume();
        }
        // The lists are compared once at the end, so a failure shows every mismatched tile
        // together.
        assertEquals(expected, opened);
    }

    @Test
    public void phoneTilesOpenTheirModules() throws Exception {
        // There are 14 classes for the public tiles; two tiles open the same event grid.
        tilesOpenTheirModules(NoticiasGridActivity.class, NewsActivity.class, EventGridActivity.class, EventGridActivity.class,
                LinksGridActivity.class, BibliotecaGridActivity.class, GalleryGridActivity.class, DirectorioGridActivity.class,
                ComunidadActivity.class, DatosSociedadActivity.class, NotificacionesActivity.class, FormActivity.class,
                IMCActivity.class, SecondaryMenuActivity.class);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletTilesOpenTheirModules() throws Exception {
        tilesOpenTheirModules(NoticiasGridTabletActivity.class, NewsChannelTabletActivity.class, EventsGridTabletActivity.class,
                EventsGridTabletActivity.class, LinksGridTabletActivity.class, BibliotecaGridTabletActivity.class,
                GalleryGridTabletActivity.class, DirectorioGridTabletActivity.class, ComunidadTabletActivity.class,
                DatosSociedadTabletActivity.class, NotificacionesTabletActivity.class, FormTabletActivity.class,
                IMCTabletActivity.class, SecondaryMenuTabletActivity.class);
    }

    /**
     * Returns -1 when no tile has that title.
     */
    private int position(Activity a, String title) {
        return StartPart.tiles(a, R.id.menu_home).indexOf(title);
    }

    // The app's user logged in (the user table the login fills)
    private static void logIn(Activity a) {
        // The login fills this table, so one row with a user_id is enough for the home to treat
        // the user as logged in on the next tap.
        SQLiteDatabase db = new Database(a, AppInfo.databaseName, null, AppInfo.database_version).getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("user_id", "1");
        user.put("email", "laura@example.org");
        db.insert("user", null, user);
        db.close();
    }

    // A tile whose access is not "public": the login notice while nobody is logged in, the screen once someone is
    // (users: the directory list; chat: the chat sign-in)
    @Test
    public void privateTileAsksForLogin() throws Exception {
        SplashPart.start(AppHost.sampleContent());
        // The home is built directly, without StartPart.startToHome, over content started with
        // SplashPart.start.
        ActivityController<HomeGridActivity> home = Robolectric.buildActivity(HomeGridActivity.class).setup();
        Activity a = home.get();
        AppHost.waitFor(5000, () -> !StartPart.tiles(a, R.id.menu_home).isEmpty());
        GridView grid = a.findViewById(R.id.menu_home);

        // With no user row, the Socios tile shows loginObligatorio and starts nothing.
        grid.performItemClick(null, position(a, "Socios"), 0);
        assertEquals(a.getString(R.string.loginObligatorio), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());

        logIn(a);
        grid.performItemClick(null, position(a, "Socios"), 0);
        assertEquals(ListDirectorioActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Pause and resume as after returning from the directory, before the chat tile is tapped.
        home.pause().resume();
        grid.performItemClick(null, position(a, "Chat"), 0);
        assertEquals(SplashChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // The "users" tile on the tablet: the directory with userId -1, which lists every member (category 0)
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletUsersTileListsEveryMember() throws Exception {
        SplashPart.start(AppHost.sampleContent());
        // Two members are seeded in category 0; the expected list below has them in the reverse of
        // their seeding order.
        EventsTestData.field(0, 1, 1, "title", "Nombre", "text", "Laura Puig");
        EventsTestData.field(0, 2, 1, "title", "Nombre", "text", "Jordi Vila");
        Activity a = Robolectric.buildActivity(HomeGridTabletActivity.class).setup().get();
        AppHost.waitFor(5000, () -> !StartPart.tiles(a, R.id.menu_home).isEmpty());
        logIn(a);
        ((GridView) a.findViewById(R.id.menu_home)).performItemClick(null, position(a, "Socios"), 0);
        Intent users = shadowOf(a).getNextStartedActivity();
        assertEquals(DirectorioTabletActivity.class.getName(), users.getComponent().getClassName());
        // userId -1 is the value that makes the directory list every member.
        assertEquals(-1, users.getIntExtra("userId", 0));

        ListView list = StartPart.start(users).get().findViewById(R.id.listaDirectorio);
        AppHost.waitFor(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> members = new ArrayList<>();
        // Header rows are skipped, so only member titles are compared.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (!((Entity) list.getAdapter().getItem(i)).isHeader()) members.add(((Entity) list.getAdapter().getItem(i)).getTitle());
        assertEquals(List.of("Jordi Vila", "Laura Puig"), members);
    }

    // A module screen that ends with 9999 (nothing to show): the menu shows that module's notice (tablet: EventsCode)
    @Test
    @Config(qualifiers = "sw600dp")
    public void emptyModuleShowsItsNotice() throws Exception {
        SplashPart.start(AppHost.sampleContent());
        Activity a = Robolectric.buildActivity(HomeGridTabletActivity.class).setup().get();
        AppHost.waitFor(5000, () -> !StartPart.tiles(a, R.id.menu_home).isEmpty());

        ((GridView) a.findViewById(R.id.menu_home)).performItemClick(null, position(a, "Agenda"), 0);
        Intent events = shadowOf(a).getNextStartedActivity();
        // Result code 9999 with an empty Intent simulates the events screen ending with nothing to
        // show; the tablet menu answers with noHayEventos.
        shadowOf(a).receiveResult(events, 9999, new Intent());
        assertEquals(a.getString(R.string.noHayEventos), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
