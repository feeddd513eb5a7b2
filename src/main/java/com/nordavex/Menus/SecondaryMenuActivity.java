/*
 * Hosts the secondary-module menu grid on phones. On a fresh start it reads title, module and key
 * from the launching Intent, builds a SecondaryMenuFragment that loads the JSON named module_key,
 * and adds it under tag secondaryMenu. After recreation it finds that fragment by tag and
 * reapplies the values saved in onSaveInstanceState. The top-bar title is then shown as HTML and,
 * when an analytics tracker exists, a screen event labelled with the title is sent.
 */
package com.nordavex.Menus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nordavex.GMSApplication;
import com.nordavex.R;
import com.nordavex.data.State;

/**
 * Esta actividad se encarga de crear el fragment SecondaryMenuFragment
 */
public class SecondaryMenuActivity extends MenuActivity{
    SecondaryMenuFragment secondaryMenuFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_without_scroll);
        fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        if(savedInstanceState == null){
            Intent mainIntent = getIntent();
            title = mainIntent.getStringExtra("title");
            String module =  mainIntent.getStringExtra("module");
            String key = mainIntent.getStringExtra("key");
            TextView textViewTitle = (TextView) getWindow().findViewById(R.id.title_topbar);
            textViewTitle.setText(title);
            secondaryMenuFragment = new SecondaryMenuFragment();
            secondaryMenuFragment.setContentListener(SecondaryMenuActivity.this);
            // The JSON name joins module and key with an underscore, so module "news" and key "2"
            // give news_2.
            secondaryMenuFragment.setJSONName(module+"_"+key);
            secondaryMenuFragment.setTitle(title);
            ft.add(R.id.dropdownLayout, secondaryMenuFragment,"secondaryMenu");
        }else{
            title = savedInstanceState.getString("topBar_title");
            //campos del state
            secondaryMenuFragment = (SecondaryMenuFragment) fm.findFragmentByTag("secondaryMenu");
            // The listener is this activity, so it is set again on restore, where the activity is
            // a newly created object.
            secondaryMenuFragment.setContentListener(SecondaryMenuActivity.this);
            secondaryMenuFragment.setTitle(savedInstanceState.getString(State.SECONDARY_MENU+"title"));
            secondaryMenuFragment.setJSONName(savedInstanceState.getString(State.SECONDARY_MENU+"jsonName"));
            // This call replaces the title just restored from the bundle with the topBar_title
            // value read above, so the fragment ends up with the top-bar title.
            secondaryMenuFragment.setTitle(title);
            ft.attach(secondaryMenuFragment);
        }
        TextView textViewTitle = (TextView) getWindow().findViewById(R.id.title_topbar);
        // Runs after both branches; on a fresh start it replaces the plain text set earlier and
        // renders any HTML markup in the title.
        textViewTitle.setText(Html.fromHtml(title));
        ft.commit();
        // Get tracker.
        Tracker t = GMSApplication.tracker;
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.menu)).setAction(getString(R.string.pantallaAction)).setLabel(title).build());
        }

    }

    @Override
    public void onBackPressed() {
        // Back is handled only when state is "OK" and blockBack is false; switching state to
        // PROGRESS before hide(true) makes further presses fail this check until state changes
        // again.
        if(state.equals("OK") && !blockBack) {
            state = State.PROGRESS;
            secondaryMenuFragment.hide(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under keys prefixed with State.SECONDARY_MENU, which onCreate reads back when the
        // activity is recreated.
        outState.putString(State.SECONDARY_MENU+"title",secondaryMenuFragment.getTitle());
        outState.putString(State.SECONDARY_MENU+"jsonName",secondaryMenuFragment.getJSONName());
    }
}
