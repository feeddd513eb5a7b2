/*
 * Phone host for the community screen. A fresh start creates a ComunidadMobileFragment, gives it
 * the comunidad_fragment layout looked up by name and this activity as listener, and adds it under
 * tag comunidad; after recreation it finds the fragment by tag, reconnects the listener and
 * attaches it. The title is shown as HTML and logged to analytics under the community category
 * when a tracker exists.
 */
package com.nordavex.MyCommunity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;

/**
 * Esta actividad se encarga de crear el fragment que se le paso.
 * En este caso solo el de comunidad.
 */
public class ComunidadActivity extends MainMobileActivity {
    ComunidadMobileFragment comunidadFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        if(savedInstanceState == null){
            comunidadFragment = new ComunidadMobileFragment();
            Intent mainIntent = getIntent();
            // The layout id is resolved at runtime from its name; getIdentifier returns 0 when no
            // such resource exists.
            int mainLayout = getResources().getIdentifier("comunidad_fragment", "layout", getPackageName());
            comunidadFragment.setContentListener(ComunidadActivity.this);
            comunidadFragment.setLayout(mainLayout);
            title = mainIntent.getStringExtra("title");
            ft.add(R.id.dropdownLayout, comunidadFragment,"comunidad");
        }else{
            title = savedInstanceState.getString("topBar_title");
            comunidadFragment = (ComunidadMobileFragment)getSupportFragmentManager().findFragmentByTag("comunidad");
            comunidadFragment.setContentListener(ComunidadActivity.this);
            ft.attach(comunidadFragment);
        }
        TextView textViewTitle = (TextView) getWindow().findViewById(R.id.title_topbar);
        textViewTitle.setText(Html.fromHtml(title));
        ft.commit();

        // Get tracker.
        Tracker t = GMSApplication.tracker;
        if (t != null) {
            t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.comunidad)).setAction(getString(R.string.pantallaAction)).setLabel(title).build());
        }
    }



    @Override
    public void onBackPressed() {
        // Back only hides the fragment when state is "OK" and blockBack is false; state becomes
        // PROGRESS first so later presses are ignored until it changes.
        if(state.equals("OK") && !blockBack) {
            state = State.PROGRESS;
            comunidadFragment.hide(true);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
