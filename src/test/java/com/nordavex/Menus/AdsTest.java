package com.nordavex.Menus;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    // After the sync, what the home's "Agenda" tile starts (section 1, whose ads zone comes in the status feed)
    private static Intent agenda() throws Exception {
        SplashPart.serve(AppHost.sampleContent());
        Activity home = StartPart.startToHome().get();
        AppHost.waitFor(5000, () -> !StartPart.tiles(home, R.id.menu_home).isEmpty());
        ((GridView) home.findViewById(R.id.menu_home)).performItemClick(null, StartPart.tiles(home, R.id.menu_home).indexOf("Agenda"), 0);
        return shadowOf(home).getNextStartedActivity();
    }

    // The banner the screen puts up a moment after it opens
    private static Fragment banner(Activity a) {
        FragmentActivity f = (FragmentActivity) a;
        AppHost.waitFor(3000, () -> f.getSupportFragmentManager().findFragmentByTag("HBANNER") != null);
        return f.getSupportFragmentManager().findFragmentByTag("HBANNER");
    }

    // A section with an ads zone in the status feed: its banner comes from ads/hbanner/<zone> and goes after msHBanner
    @Test
    public void sectionZoneShowsBannerUntilItsTimeIsUp() throws Exception {
        Activity a = StartPart.start(agenda()).get();
        Fragment banner = banner(a);
        WebView wv = a.findViewById(R.id.hbannerWV);
        assertEquals(AppInfo.apiendpoint + "ads/hbanner/3", shadowOf(wv).getLastLoadedUrl());
        assertEquals(R.id.frameLayout, ((View) banner.getView().getParent()).getId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppInfo.msHBanner));
        assertTrue(banner.isDetached());
    }

    // The banner also goes when its screen pauses, and when the ad server tells that no banner came (bannerid 0)
    @Test
    public void bannerGoesOnPauseAndWhenNoneCame() throws Exception {
        Intent agenda = agenda();
        ActivityController<? extends Activity> first = StartPart.start(agenda);
        Fragment paused = banner(first.get());
        first.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paused.isDetached());

        Activity a = StartPart.start(agenda).get();
        Fragment none = banner(a);
        WebView wv = a.findViewById(R.id.hbannerWV);
        shadowOf(wv).getWebViewClient().shouldInterceptRequest(wv, AppInfo.apiendpointOnly + "/files/ads/lg.php?bannerid=0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isDetached());
    }
}
