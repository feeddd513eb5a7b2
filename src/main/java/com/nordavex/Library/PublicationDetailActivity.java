/*
 * Shows one publication's detail on phones through a PublicationDetailFragment in the dropdown
 * layout. On a first launch, the Publication arrives as a Serializable intent extra along with the
 * title. After recreation, the fragment is found by its "publicationDetail" tag and the
 * publication is read back from the bundle saved in onSaveInstanceState. The title is then shown
 * in the top bar as HTML, and a detail-screen event is sent when a tracker exists.
 */
package com.nordavex.Library;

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
import com.nordavex.data.Publication;
import com.nordavex.data.State;

public class PublicationDetailActivity extends MainMobileActivity {

    PublicationDetailFragment publicationDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_without_scroll);

        // State starts as "OK" so onBackPressed can act at once; origin is cleared.
        state = "OK";
        origin = "";
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (savedInstanceState == null) {

            Intent i = getIntent();
            publicationDetailFragment = new PublicationDetailFragment();
            publicationDetailFragment.setContentListener(this);
            // The extra must hold a Publication; any other Serializable type makes this cast throw
            // ClassCastException.
            publicationDetailFragment.setPublication((Publication) i.getSerializableExtra("publication"));
            title = i.getStringExtra("title");
            ft.add(R.id.dropdownLayout, publicationDetailFragment, "publicationDetail");

        } else {
            title = savedInstanceState.getString("topBar_title");
            publicationDetailFragment = (PublicationDetailFragment) fm.findFragmentByTag("publicationDetail");
            publicationDetailFragment.setContentListener(this);
            publicationDetailFragment.setPublication((Publication)savedInstanceState.getSerializable(State.PUBLICATION_DETAIL+"publication"));

            ft.attach(publicationDetailFragment);
        }

        TextView topBar = getWindow().findViewById(R.id.title_topbar);
        topBar.setText(Html.fromHtml(title));
        ft.commit();

        // Obtenemos el objeto Tracker asociado a la aplicación y lo usamos para enviar los hit
        Tracker t = GMSApplication.tracker;
        if(t != null) {
            t.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.detallePublicacion))
                .setAction(getString(R.string.pantallaAction))
                .setLabel(title)
                .build());

        }
    }

    @Override
    public void onBackPressed() {
        // Same guard as the grid screens: it acts only while state is "OK" and back is not
        // blocked. PROGRESS stops repeated presses, and super is not called.
        if (state.equals("OK") && !blockBack) {
            state = State.PROGRESS;
            publicationDetailFragment.hide(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key the restore branch reads, so the fragment gets the same publication
        // after recreation.
        outState.putSerializable(State.PUBLICATION_DETAIL+"publication",publicationDetailFragment.getPublication());
    }
}
