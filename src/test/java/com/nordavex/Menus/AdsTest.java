package com.nordavex.Menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nordavex.Container.StartPart;
import com.nordavex.R;
import com.nordavex.data.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    // A section with an ads zone in the status feed: its banner comes from ads/hbanner/<zone> and goes after msHBanner
    @Test
    public void sectionZoneShowsBannerUntilItsTimeIsUp() throws Exception {
        StartPart.serve(StartPart.sampleCopy());
        Activity home = StartPart.startToHome().get();
        StartPart.waitFor(5000, () -> !StartPart.tiles(home, R.id.menu_home).isEmpty());
        ((GridView) home.findViewById(R.id.menu_home)).performItemClick(null, StartPart.tiles(home, R.id.menu_home).indexOf("Agenda"), 0);
        Intent agenda = shadowOf(home).getNextStartedActivity();
        FragmentActivity a = (FragmentActivity) StartPart.start(agenda).get();

        StartPart.waitFor(3000, () -> a.getSupportFragmentManager().findFragmentByTag("HBANNER") != null);
        Fragment banner = a.getSupportFragmentManager().findFragmentByTag("HBANNER");
        WebView wv = a.findViewById(R.id.hbannerWV);
        assertEquals(AppInfo.apiendpoint + "ads/hbanner/3", shadowOf(wv).getLastLoadedUrl());
        assertEquals(R.id.frameLayout, ((android.view.View) banner.getView().getParent()).getId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppInfo.msHBanner));
        assertTrue(banner.isDetached());
    }
}
