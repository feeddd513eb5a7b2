/*
 * Tests the secondary menu reached from the home's Más tile: the home starts it with module
 * secondarymenu and a key, and it shows the tiles of secondarymenu_<key> from the configuration
 * asset in that order. Its tiles route the way the home's do, shown here by Contacto opening the
 * form, and back finishes it.
 */
package com.nordavex.Menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.nordavex.AppHost;
import com.nordavex.Container.StartPart;
import com.nordavex.Forms.FormActivity;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecondaryMenuTest {

    // The "secondarymenu" tile opens secondarymenu_<key> with its tiles; they route like the home's; back hides it
    @Test
    public void secondaryMenuShowsItsTilesRoutesAndGoesBack() throws Exception {
        SplashPart.start(AppHost.sampleContent());
        Activity home = Robolectric.buildActivity(HomeGridActivity.class).setup().get();
        AppHost.waitFor(5000, () -> !StartPart.tiles(home, R.id.menu_home).isEmpty());
        ((GridView) home.findViewById(R.id.menu_home)).performItemClick(null, StartPart.tiles(home, R.id.menu_home).indexOf("Más"), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The key extra picks which secondarymenu_<key> object of the configuration the menu
        // shows.
        assertEquals("secondarymenu", intent.getStringExtra("module"));

        ActivityController<? extends Activity> menu = StartPart.start(intent);
        Activity a = menu.get();
        AppHost.waitFor(5000, () -> !StartPart.tiles(a, R.id.menu_home).isEmpty());
        // The expected titles come from the same asset object the menu reads, so changing the
        // configuration needs no change here.
        JSONArray tiles = new JSONObject(Utils.loadJSONFromAsset(a, AppInfo.configuration))
                .getJSONObject("secondarymenu_" + intent.getStringExtra("key")).getJSONArray("tiles");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.length(); i++) titles.add(tiles.getJSONObject(i).getString("title"));
        assertEquals(titles, StartPart.tiles(a, R.id.menu_home));

        ((GridView) a.findViewById(R.id.menu_home)).performItemClick(null, titles.indexOf("Contacto"), 0);
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        // The form receives module contactform from the tile, as a home tile would pass it.
        assertEquals("contactform", form.getStringExtra("module"));

        // Pause and resume as after returning from the form, before back is pressed.
        menu.pause().resume();
        a.onBackPressed();
        // Waits up to 3000 ms for the activity to be finishing after back is pressed.
        AppHost.waitFor(3000, a::isFinishing);
        assertTrue(a.isFinishing());
    }
}
