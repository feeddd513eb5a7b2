/*
 * Robolectric tests for the community module. Each test starts from the sample content that
 * SplashPart.start copies in setUp, builds an activity with the extras the menu would send, drives
 * its views and checks the intents it starts. The hub tests check the phone carousel and the
 * tablet pager. The Twitter test reads the copied tweets file to know the expected count and
 * rewrites it before a pull to refresh. It then holds the background loads across a recreate. The
 * LinkedIn test edits the copied group posts file before signing in, then walks from groups to
 * posts and back. Rewrites under content touch only the temporary copy, never src/test/resources.
 */
package com.nordavex.MyCommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nordavex.AppHost;
import com.nordavex.Library.LibraryData;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.Webviewer.WebViewerActivity;
import com.nordavex.data.Tweet;
import com.nordavex.data.LinkedinPost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.crosswall.lib.coverflow.core.PagerContainer;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    Application app;
    /**
     * Root of the temporary copy returned by SplashPart.start; tests read feed files from it and
     * rewrite them so the served data changes for that test only.
     */
    File content;

    @Before
    public void setUp() throws Exception {
        content = SplashPart.start(AppHost.sampleContent());
        app = RuntimeEnvironment.getApplication();
        // Called after SplashPart.start, so the server is already serving the copied content when
        // the library data is prepared.
        LibraryData.statusAndGroups();
    }


    // The menu's "mycommunity" tile
    private <T extends Activity> T hub(Class<T> cls) {
        // An empty key with module mycommunity opens the hub itself rather than one entry; setup()
        // drives the activity through create, start and resume, so its views exist when it is
        // returned.
        Intent i = new Intent(app, cls).putExtra("title", "Comunidad").putExtra("module", "mycommunity").putExtra("key", "");
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    // On the phone the carousel shows the asset's community entries; each opens its feed or its web page
    @Test
    public void hubOpensEachEntry() {
        ComunidadActivity act = hub(ComunidadActivity.class);
        // The carousel's ViewPager is owned by the PagerContainer, so it is reached through
        // getViewPager() rather than by id.
        ViewPager pager = ((PagerContainer) act.findViewById(R.id.carousel)).getViewPager();
        // The wait asks for three attached pages, not just the adapter count, because
        // findViewWithTag below only finds pages already added as children.
        AppHost.idle(2000, () -> pager.getChildCount() == 3);
        assertEquals(3, pager.getAdapter().getCount());
        // Each click is followed at once by AppHost.next, so each assertion reads the intent
        // started by that click and not an earlier one.
        pager.findViewWithTag("twitter").performClick();
        assertEquals(TwitterActivity.class.getName(), AppHost.next(act).getComponent().getClassName());
        pager.findViewWithTag("linkedin").performClick();
        assertEquals(LinkedInActivity.class.getName(), AppHost.next(act).getComponent().getClassName());
        pager.findViewWithTag("web_sociedad").performClick();
        Intent web = AppHost.next(act);
        assertEquals(WebViewerActivity.class.getName(), web.getComponent().getClassName());
        // The web entry passes its own tag as the key extra of the viewer intent.
        assertEquals("web_sociedad", web.getStringExtra("key"));
    }

    // On the tablet the pager holds the Twitter, LinkedIn and web pages
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletHubPagesTwitterLinkedinAndWeb() {
        ComunidadTabletActivity act = hub(ComunidadTabletActivity.class);
        ViewPager pager = act.findViewById(R.id.myviewpager);
        // The wait covers the adapter and the views of the Twitter and LinkedIn pages, so the
        // lookup of linkedinWebView below does not run before those pages exist.
        AppHost.idle(5000, () -> pager.getAdapter() != null && act.findViewById(R.id.tweetsList) != null
                && act.findViewById(R.id.linkedinLayout) != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter() instanceof MyPagerAdapter);
        assertEquals(View.VISIBLE, act.findViewById(R.id.linkedinWebView).getVisibility());
    }

    // Tweets from the server, newest first; pull to refresh reloads; a tap offers the tweet and its links
    @Test
    public void twitterListsNewestFirstAndRefreshes() throws Exception {
        // The controller is kept so the same activity can be recreated near the end of the test.
        ActivityController<TwitterActivity> controller = Robolectric.buildActivity(TwitterActivity.class, new Intent(app, TwitterActivity.class).putExtra("title", "Twitter")).setup();
        TwitterActivity act = controller.get();
        ListView list = act.findViewById(R.id.tweetsList);
        // The expected tweets are read straight from the copied tweets file, not through the app.
        JSONArray feed = new JSONArray(new String(Files.readAllBytes(new File(content, "tweets").toPath()), StandardCharsets.UTF_8));
        // The adapter holds one more item than the feed and tweets start at position 1; a feed of
        // 5 tweets gives 6 items, with the newest at position 1.
        AppHost.idle(5000, () -> list.getAdapter().getCount() == feed.length() + 1);
        String newest = ((Tweet) list.getAdapter().getItem(1)).getCreated_at();
        // Newest first is checked by comparing the created_at strings with the first tweet's,
        // which orders correctly only while all timestamps share one format and offset.
        for (int i = 2; i < list.getAdapter().getCount(); i++)
            assertTrue(newest.compareTo(((Tweet) list.getAdapter().getItem(i)).getCreated_at()) >= 0);
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.nombre)).getText().toString().startsWith("Sociedad @sociedad"));

        // The new tweet copies the first entry through a string round trip so feed's own object is
        // left unchanged, then takes new ids and a later timestamp so it sorts first.
        JSONObject added = new JSONObject(feed.getJSONObject(0).toString()).put("id", 99).put("tweetid", 1099)
                .put("tweeted_at", "2027-01-01T09:00:00+0100");
        // The nested json field is itself a JSON string, so it is parsed, edited and written back
        // as a string; the empty uris array leaves the new tweet without links.
        added.put("json", new JSONObject(added.getString("json")).put("text", "Nuevo tweet").put("created_at", "2027-01-01T09:00:00+0100")
                .put("uris", new JSONArray()).toString());
        // feed.put(added) also grows feed itself, so the later checks on feed.length() + 1 expect
        // one item more than before.
        Files.write(new File(content, "tweets").toPath(), feed.put(added).toString().getBytes(StandardCharsets.UTF_8));
        // A drag from y 10 down to y 2000 while the list is at its top triggers the pull to
        // refresh; all three events share the down time t.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
        AppHost.idle(5000, () -> list.getAdapter().getCount() == feed.length() + 1);
        // Position 1 must now hold the added tweet, since its timestamp is later than every stored
        // one.
        assertEquals("Nuevo tweet", ((Tweet) list.getAdapter().getItem(1)).getText());

        // The second tweet is read before the click because the context menu items act on the
        // clicked position 2.
        Tweet second = (Tweet) list.getAdapter().getItem(2);
        TwitterFragment fragment = (TwitterFragment) act.getSupportFragmentManager().findFragmentByTag("twitter");
        list.performItemClick(list.getChildAt(0), 2, 0);
        // goTwitter opens the tweet's own url; menu item id 1 is checked against the tweet's first
        // uri.
        fragment.onContextItemSelected(new RoboMenuItem(R.id.goTwitter));
        assertEquals(second.getUrl(), shadowOf(act).getNextStartedActivity().getDataString());
        fragment.onContextItemSelected(new RoboMenuItem(1));
        assertEquals(second.getUris().get(0).getExpanded_url(), shadowOf(act).getNextStartedActivity().getDataString());

        // turned, the stored tweets and the downloaded ones (both loads overlapping) are listed once; back closes it
        List<Runnable> loads = new ArrayList<>();
        // Background tasks started by the recreated activity are queued instead of run, so the
        // stored and downloaded loads can be released together; the wait expects exactly two.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        TwitterActivity turned = controller.recreate().get();
        AppHost.idle(5000, () -> loads.size() == 2);
        // Running both queued loads back to back makes their results arrive overlapping; the final
        // count shows the tweets are not listed twice.
        loads.forEach(Runnable::run);
        ListView again = turned.findViewById(R.id.tweetsList);
        AppHost.waitFor(() -> again.getVisibility() == View.VISIBLE && again.getAdapter().getCount() > 1);
        turned.onBackPressed();
        AppHost.waitFor(turned::isFinishing);
        assertTrue(turned.isFinishing());
        // Still feed length plus one after both loads ran: the second load replaced the list
        // rather than appending to it.
        assertEquals(feed.length() + 1, again.getAdapter().getCount());
    }

    // Sign in to LinkedIn with the stored settings, then the groups and a group's posts with their comments
    // (an older post has none)
    @Test
    public void linkedinSignInGroupsAndPosts() throws Exception {
        // The copied posts file of the group under test; it is rewritten before the activity loads
        // it.
        File feed = new File(content, "linkedin_groups/4012345/posts");
        // Removing that sentence before parsing leaves the first post's summary empty, which the
        // row visibility checks further down rely on.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8).replace("Compartid aquí vuestras dudas.", ""));
        // A copy of the first post with a new title, timestamp 1 and no comments array, appended
        // last; with the smallest timestamp it is expected after the first post and its comment.
        JSONObject bare = new JSONObject(json.getJSONArray("values").getJSONObject(0).toString()).put("title", "Sin comentarios").put("creationTimestamp", 1);
        bare.remove("comments");
        json.getJSONArray("values").put(bare);
        Files.write(feed.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        LinkedInActivity login = Robolectric.buildActivity(LinkedInActivity.class, new Intent(app, LinkedInActivity.class).putExtra("title", "LinkedIn")).setup().get();
        WebView wv = login.findViewById(R.id.linkedinWebView);
        String page = shadowOf(wv).getLastLoadedUrl();
        // The first page loaded is the authorization url with response type code and the
        // configured client id; the next check covers the three requested scopes.
        assertTrue(page, page.startsWith(LinkedInFragment.AUTHORIZATION_URL + "?response_type=code&client_id=stand-in-api-key"));
        assertTrue(page, page.contains("scope=r_basicprofile%20r_emailaddress%20rw_groups"));
        String redirect = app.getSharedPreferences("user_info", 0).getString("linkedin_redirect", "");
        // The redirect base is read from the user_info preferences; true means the client took
        // over the redirect carrying the code instead of loading it.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, redirect + "?code=abc123&state=1"));
        Intent list = AppHost.next(login);
        assertEquals(LinkedInListActivity.class.getName(), list.getComponent().getClassName());

        // The list activity is built from the exact intent the sign-in started, and its controller
        // is kept for the recreate at the end.
        ActivityController<LinkedInListActivity> controller = Robolectric.buildActivity(LinkedInListActivity.class, list).setup();
        LinkedInListActivity act = controller.get();
        ListView groups = act.findViewById(R.id.linkedinGroupsList);
        // Two items; position 1 is the named group, clicked with the row view the adapter built
        // for it.
        assertEquals(2, groups.getAdapter().getCount());
        View g = groups.getAdapter().getView(1, null, groups);
        assertEquals("Sociedad - Socios", ((TextView) g.findViewById(R.id.nombreLinkedinGroup)).getText().toString());
        groups.performItemClick(g, 1, 0);
        ListView posts = act.findViewById(R.id.linkedinPostsList);
        AppHost.idle(5000, () -> posts.getVisibility() == View.VISIBLE);
        // Posts are flattened with their comments: position 0 the post, 1 its comment, 2 the
        // appended post that has none.
        LinkedinPost post = (LinkedinPost) posts.getAdapter().getItem(0);
        assertEquals("", post.getSummary());
        assertEquals("Bienvenida al grupo", post.getTitle());
        assertEquals("Sociedad - Socios", post.getGroup());
        LinkedinPost comment = (LinkedinPost) posts.getAdapter().getItem(1);
        assertTrue(comment.isComment());
        assertEquals("¡Gracias!", comment.getSummary());
        assertEquals("Sin comentarios", ((LinkedinPost) posts.getAdapter().getItem(2)).getTitle());
        View row = posts.getAdapter().getView(1, null, posts);
        // A comment row shows invisibleLayout; the reuse below checks that a post row resets the
        // views the comment row changed.
        assertEquals(View.VISIBLE, row.findViewById(R.id.invisibleLayout).getVisibility());
        // the comment's row reused for the post, whose summary is empty: time and headline shown, the summary hidden
        row = posts.getAdapter().getView(0, row, posts);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tiempoLinkedin).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.headlineLinkedin).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.textoLinkedin).getVisibility());

        // back from the posts returns to the groups
        act.onBackPressed();
        // Back while posts are shown hides them and shows the groups list again instead of
        // finishing.
        assertEquals(View.VISIBLE, groups.getVisibility());

        // turned or restored, the list finds its fragment again (tag "linkedinList")
        ListView restored = controller.recreate().get().findViewById(R.id.linkedinGroupsList);
        // The recreated activity shows the same two items without a new sign-in.
        assertEquals(2, restored.getAdapter().getCount());
    }
}
