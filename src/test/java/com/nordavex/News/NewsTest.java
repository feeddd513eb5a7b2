/*
 * Robolectric tests for the news module, served from a fresh copy of the news content folder.
 * storeNews does the splash's part: it fetches the channels and posts feeds over the served
 * endpoint and writes them into the DBchannels and DBposts databases. Most tests call it first;
 * the last test skips it to start with no channels. The tests open the channel grid, the phone and
 * tablet channel screens and the detail screen with the extras the previous screen sends, then
 * check the text shown and the intents started.
 */
package com.nordavex.News;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.AppHost;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.PhotoMenu;
import com.nordavex.data.Post;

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
import java.time.Duration;

import se.emilsjolander.flipview.FlipView;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    Application app;
    File content;

    @Before
    public void setUp() throws Exception {
        // Each test serves its own copy of the news folder, so files written by one test do not
        // reach another.
        content = SplashPart.start("news");
        app = RuntimeEnvironment.getApplication();
    }

    // The splash's part: news_channels and news_posts from the server into the channels and posts tables
    private void storeNews() throws Exception {
        // Opened through the app's own Database helper at AppInfo.database_version, so the tables
        // have the schema the activities expect.
        SQLiteDatabase db = new Database(app, "DBchannels", null, AppInfo.database_version).getWritableDatabase();
        JSONArray channels = new JSONArray(SplashPart.get("news_channels"));
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (String k : new String[]{"id", "name", "source", "show_extended_post", "show_original_url", "bgimage", "bgcolor", "updated_at"})
                values.put(k, c.getString(k));
            db.insert("channels", null, values);
        }
        db.close();
        db = new Database(app, "DBposts", null, AppInfo.database_version).getWritableDatabase();
        JSONArray posts = new JSONArray(SplashPart.get("news_posts"));
        // Posts go through Post.savePost rather than raw inserts, so the posts table gets the
        // columns the app itself writes.
        for (int i = 0; i < posts.length(); i++) new Post(posts.getJSONObject(i)).savePost(db);
        db.close();
    }

    // The menu's news tile without a channel key
    private NoticiasGridActivity openGrid() {
        // An empty key with module news opens the grid of all stored channels rather than a single
        // channel.
        Intent i = new Intent(app, NoticiasGridActivity.class).putExtra("title", "Noticias").putExtra("key", "")
                .putExtra("section", 0).putExtra("module", "news");
        return Robolectric.buildActivity(NoticiasGridActivity.class, i).setup().get();
    }

    private GridView grid(NoticiasGridActivity act) {
        GridView grid = act.findViewById(R.id.secondary_menu);
        // The adapter is set only after the channels are read, so callers get the grid once it has
        // items to click.
        AppHost.idle(5000, () -> grid.getAdapter() != null);
        return grid;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    // The grid lists the channels; a tap opens the channel's posts
    @Test
    public void channelGridOpensChannel() throws Exception {
        storeNews();
        NoticiasGridActivity act = openGrid();
        GridView grid = grid(act);
        // Grid order follows the stored channels: Actualidad, Enlaces, Avisos at positions 0 to 2.
        assertEquals("Actualidad", ((PhotoMenu) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("Enlaces", ((PhotoMenu) grid.getAdapter().getItem(1)).getTitle());
        assertEquals("Avisos", ((PhotoMenu) grid.getAdapter().getItem(2)).getTitle());

        // No view is needed for the click; the intent carries the channel's identifier, its
        // extended flag and its name as title.
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("identifier", 0));
        assertEquals(1, next.getIntExtra("extended", 0));
        assertEquals("Actualidad", next.getStringExtra("title"));
    }

    // Phone: the channel's cards newest first; a tap opens the detail (the channel shows extended posts)
    @Test
    public void channelShowsPostsNewestFirst() throws Exception {
        storeNews();
        Intent i = new Intent(app, NewsActivity.class).putExtra("identifier", 11).putExtra("extended", 1)
                .putExtra("original", 1).putExtra("title", "Actualidad");
        NewsActivity act = Robolectric.buildActivity(NewsActivity.class, i).setup().get();
        LinearLayout cards = act.findViewById(R.id.newsLayoutContent);
        // This channel has four posts, so four cards; in each card child 0 is the header and child
        // 1 the source and date line.
        AppHost.idle(5000, () -> cards.getChildCount() == 4);
        String[] headers = new String[4];
        for (int n = 0; n < 4; n++) headers[n] = text(((LinearLayout) cards.getChildAt(n)).getChildAt(0));
        assertArrayEquals(new String[]{"Nuevo curso de formación", "Asamblea anual", "Cambio de horario", "Premio a la revista"}, headers);
        // On the card, source and date are joined with " - "; the detail screen puts them on two
        // lines instead.
        assertEquals("Junta - 20 de abril de 2024", text(((LinearLayout) cards.getChildAt(1)).getChildAt(1)));

        cards.getChildAt(1).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(NewDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Asamblea anual", ((Post) next.getSerializableExtra("post")).getHeader());
        // The original extra of 1 given to the channel turns into show_original true on the detail
        // intent.
        assertTrue(next.getBooleanExtra("show_original", false));
    }

    // Tablet: FlipView pages of three posts, then the rest; a tap opens the tablet detail
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletChannelFlipsPagesOfThree() throws Exception {
        storeNews();
        Intent i = new Intent(app, NewsChannelTabletActivity.class).putExtra("identifier", 11).putExtra("extended", 1)
                .putExtra("original", 1).putExtra("title", "Actualidad");
        NewsChannelTabletActivity act = Robolectric.buildActivity(NewsChannelTabletActivity.class, i).setup().get();
        FlipView flip = act.findViewById(R.id.flip_view);
        // Four posts in pages of three give two pages: the first holds three posts and the second
        // the remaining one.
        AppHost.idle(5000, () -> flip.getPageCount() == 2);
        assertEquals(View.VISIBLE, flip.getVisibility());
        assertEquals("Nuevo curso de formación", text(flip.findViewById(R.id.postTitle)));
        assertEquals("Asamblea anual", text(flip.findViewById(R.id.postTitle2)));
        assertEquals("Cambio de horario", text(flip.findViewById(R.id.postTitle3)));

        flip.findViewById(R.id.post2).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(NewDetailTabletActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the second slot sends number 1 and limit 3 to the tablet detail.
        assertEquals(1, next.getIntExtra("number", -1));
        assertEquals(3, next.getIntExtra("limit", -1));

        flip.smoothFlipTo(1);
        // The flip is animated, so the main looper is advanced one second before the second page's
        // title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Premio a la revista", text(flip.findViewById(R.id.postTitleOne1)));
    }

    // The detail shows header, source/date and body; "ver original" and the attachment
    @Test
    public void detailOpensOriginalAndAttachment() throws Exception {
        // The detail needs no database: the post comes straight from the first feed entry and is
        // passed as a Serializable extra.
        Post post = new Post(new JSONArray(SplashPart.get("news_posts")).getJSONObject(0));
        Intent i = new Intent(app, NewDetailActivity.class).putExtra("post", post).putExtra("show_original", true)
                .putExtra("number", 1).putExtra("limit", 2).putExtra("title", "Actualidad");
        NewDetailActivity act = Robolectric.buildActivity(NewDetailActivity.class, i).setup().get();
        assertEquals("Asamblea anual", text(act.findViewById(R.id.postTitleExtended)));
        assertEquals("Junta\n20 de abril de 2024", text(act.findViewById(R.id.postAuthorDateExtended)));
        WebView body = act.findViewById(R.id.postBodyExtended);
        // The body is loaded with loadDataWithBaseURL, so the check reads the data of that call
        // rather than a url.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Orden del día"));

        act.findViewById(R.id.newsVerOriginal).performClick();
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The original link is the post's path resolved against AppInfo.apiendpointOnly and opened
        // with ACTION_VIEW.
        assertEquals(AppInfo.apiendpointOnly + "/asamblea.html", web.getDataString());

        View attach = act.findViewById(R.id.postAttach);
        assertEquals(View.VISIBLE, attach.getVisibility());
        attach.performClick();
        // The attachment is downloaded before any activity starts, so the test waits for the
        // started intent before reading it.
        AppHost.idle(5000, () -> shadowOf(act).peekNextStartedActivity() != null);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        Uri uri = open.getData();
        assertEquals("content", uri.getScheme());
        // The saved file is shared through the FileProvider content uri of this authority, not as
        // a file path.
        assertEquals("com.nordavex.com.nordavex.provider", uri.getAuthority());
        File saved = new File(act.getExternalFilesDir(null), "imobile_news/.7_orden.pdf");
        // The saved copy must match the served pdf byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(content, "files/orden.pdf").toPath()), Files.readAllBytes(saved.toPath()));
    }

    // A channel that only links out opens the post's url in the browser
    @Test
    public void channelWithoutExtendedPostsOpensUrl() throws Exception {
        storeNews();
        // extended 0 marks a channel without extended posts, so a card tap opens the post's url
        // instead of the detail.
        Intent i = new Intent(app, NewsActivity.class).putExtra("identifier", 12).putExtra("extended", 0)
                .putExtra("original", 1).putExtra("title", "Enlaces");
        NewsActivity act = Robolectric.buildActivity(NewsActivity.class, i).setup().get();
        LinearLayout cards = act.findViewById(R.id.newsLayoutContent);
        AppHost.idle(5000, () -> cards.getChildCount() == 1);
        cards.getChildAt(0).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(AppInfo.apiendpointOnly + "/congreso.html", next.getDataString());
    }

    // A channel without posts closes with 9999 and the grid tells there is no news
    @Test
    public void emptyChannelShowsNoHayNoticias() throws Exception {
        storeNews();
        NoticiasGridActivity gridAct = openGrid();
        // Position 2 is the channel without posts; the channel activity is then built from the
        // exact intent the grid started.
        grid(gridAct).performItemClick(null, 2, 2);
        Intent toChannel = shadowOf(gridAct).getNextStartedActivity();

        NewsActivity channel = Robolectric.buildActivity(NewsActivity.class, toChannel).setup().get();
        AppHost.idle(5000, channel::isFinishing);
        assertEquals(9999, shadowOf(channel).getResultCode());

        // Robolectric does not pass a result between separately built activities, so the channel's
        // 9999 is handed to the grid with receiveResult.
        shadowOf(gridAct).receiveResult(toChannel, 9999, new Intent());
        assertEquals(app.getString(R.string.noHayNoticias), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // No channels at all: the grid itself closes with 9999 for the menu
    @Test
    public void noChannelsClosesGridWith9999() {
        // storeNews is not called, so the grid finds no channels.
        NoticiasGridActivity act = openGrid();
        AppHost.idle(5000, act::isFinishing);
        assertEquals(9999, shadowOf(act).getResultCode());
    }
}
