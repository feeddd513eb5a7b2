package com.nordavex.Menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nordavex.AppHost;
import com.nordavex.Container.StartPart;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.data.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Ads behaviour through the real home and module screens after a sync of the sample content.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    // The home after the sync
    private static Activity home() throws Exception {
        SplashPart.serve(AppHost.sampleContent());
        Activity home = StartPart.startToHome().get();
        AppHost.waitFor(5000, () -> !StartPart.tiles(home, R.id.menu_home).isEmpty());
        return home;
    }

    // What a home tile starts (Agenda: section 1, whose ads zone comes in the status feed)
    private static Intent open(Activity home, String tile) {
        ((GridView) home.findViewById(R.id.menu_home)).performItemClick(null, StartPart.tiles(home, R.id.menu_home).indexOf(tile), 0);
        // Null if the tap started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    // The banner the screen puts up a moment after it opens
    private static Fragment banner(Activity a) {
        FragmentActivity f = (FragmentActivity) a;
        // The banner fragment is added a moment after the screen opens, so the test polls up to 3
        // s for the HBANNER tag.
        AppHost.waitFor(3000, () -> f.getSupportFragmentManager().findFragmentByTag("HBANNER") != null);
        return f.getSupportFragmentManager().findFragmentByTag("HBANNER");
    }

    // A section with an ads zone in the status feed: its banner comes from ads/hbanner/<zone> and goes after msHBanner
    @Test
    public void sectionZoneShowsBannerUntilItsTimeIsUp() throws Exception {
        Activity a = StartPart.start(open(home(), "Agenda")).get();
        Fragment banner = banner(a);
        WebView wv = a.findViewById(R.id.hbannerWV);
        // Zone 3 is the one the status feed gives section 1.
        assertEquals(AppInfo.apiendpoint + "ads/hbanner/3", shadowOf(wv).getLastLoadedUrl());
        assertEquals(R.id.frameLayout, ((View) banner.getView().getParent()).getId());

        // Advancing the main looper by exactly msHBanner is enough for the banner to detach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppInfo.msHBanner));
        assertTrue(banner.isDetached());
    }

    // The banner also goes when its screen pauses, and when the ad server tells that no banner came (bannerid 0)
    @Test
    public void bannerGoesOnPauseAndWhenNoneCame() throws Exception {
        Intent agenda = open(home(), "Agenda");
        // The same Agenda intent is started twice: once to test pause, then as a fresh screen for
        // the no-banner case.
        ActivityController<? extends Activity> first = StartPart.start(agenda);
        Fragment paused = banner(first.get());
        first.pause();
        // The detach is posted, so the looper runs before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paused.isDetached());

        Activity a = StartPart.start(agenda).get();
        Fragment none = banner(a);
        WebView wv = a.findViewById(R.id.hbannerWV);
        // Only the URL matters here. lg.php with bannerid=0 means no banner came.
        shadowOf(wv).getWebViewClient().shouldInterceptRequest(wv, AppInfo.apiendpointOnly + "/files/ads/lg.php?bannerid=0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isDetached());
    }

    // A sponsor link on https opens the browser as an http one does. Galería (section 4) puts up the interstitial:
    // an impression logged without a banner id shows no ad there nor in the grid's sponsor, and crashes nothing
    @Test
    public void httpsSponsorLinkAndImpressionWithoutBannerId() throws Exception {
        Activity home = home();
        WebView sponsor = home.findViewById(R.id.publicidadViewerMobile);
        // Returning true means the WebView does not load the link itself. The browser intent
        // carries the https URL unchanged.
        assertTrue(shadowOf(sponsor).getWebViewClient().shouldOverrideUrlLoading(sponsor, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(home).getNextStartedActivity().getDataString());

        FragmentActivity a = (FragmentActivity) StartPart.start(open(home, "Galería")).get();
        AppHost.waitFor(3000, () -> a.getSupportFragmentManager().findFragmentByTag("INTERSTITIAL") != null);
        String lg = AppInfo.apiendpointOnly + "/files/ads/lg.php";
        WebView full = a.findViewById(R.id.interstitialWV), grid = a.findViewById(R.id.publicidadViewerMobileSecondary);
        // lg.php without a bannerid yields null from both clients, and both the interstitial and
        // the grid sponsor end up hidden.
        assertNull(shadowOf(full).getWebViewClient().shouldInterceptRequest(full, lg));
        assertNull(shadowOf(grid).getWebViewClient().shouldInterceptRequest(grid, lg));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.interstitialLayout).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }
}
