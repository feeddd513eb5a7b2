/*
 * Hosts the directory entry detail screen by placing a DirectorioDetailFragment in
 * R.id.dropdownLayout. On a fresh start the fragment is built from the launching Intent's extras:
 * title, event_type, the serialized entity and an optional schema given as a JSON string. On
 * recreation the existing fragment is found by its tag and gets its entity back from the saved
 * bundle. The entity is written in onSaveInstanceState and read in onCreate under the same key,
 * State.DIRECTORIO + "entity", so the two must stay in step.
 */
package com.nordavex.Addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.Entity;
import com.nordavex.data.State;

import org.json.JSONArray;
import org.json.JSONException;

public class DirectorioDetailActivity extends MainMobileActivity {

    String event_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        origin = "";
        fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // A null bundle means a first launch, so the fragment is created here; otherwise the
        // fragment manager still holds it.
        if (savedInstanceState == null) {
            Intent goDirectorioDetail = getIntent();
            directorioDetailFragment = new DirectorioDetailFragment();

            title = goDirectorioDetail.getStringExtra("title");
            event_type = goDirectorioDetail.getStringExtra("event_type");

            Entity e = (Entity) goDirectorioDetail.getSerializableExtra("entity");

            String schema = goDirectorioDetail.getStringExtra("schema");

            directorioDetailFragment.setEntity(e);
            // The schema is parsed only when it is present and non-empty; a malformed string is
            // logged and the fragment is left without a schema.
            if(schema != null && !schema.equals("")){
                try {
                    directorioDetailFragment.setSchema(new JSONArray(schema));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            directorioDetailFragment.setContentListener(this);
            // The tag "entityDetail" is what the restore branch passes to findFragmentByTag, so
            // both must match.
            transaction.add(R.id.dropdownLayout, directorioDetailFragment, "entityDetail");
        } else {
            title = savedInstanceState.getString("topBar_title");
            directorioDetailFragment = (DirectorioDetailFragment) getSupportFragmentManager().findFragmentByTag("entityDetail");
            directorioDetailFragment.setEntity((Entity) savedInstanceState.getSerializable(State.DIRECTORIO + "entity"));
            directorioDetailFragment.setContentListener(this);
            transaction.attach(directorioDetailFragment);
        }
        TextView Titulo = (TextView) getWindow().findViewById(R.id.title_topbar);
        // The title is rendered as HTML, so markup in the extra is interpreted rather than shown
        // literally.
        Titulo.setText(Html.fromHtml(title));

        transaction.commit();

        if (GMSApplication.tracker != null) {
            GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(this.getString(R.string.detalleDirectorio)).setAction(this.getString(R.string.pantallaAction)).setLabel(title).build());
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts only when state is "OK" and blockBack is false; switching state to PROGRESS
        // makes further presses do nothing until state is set back to "OK".
        if (state.equals("OK")) {
            if(!blockBack){
                state = State.PROGRESS;
                directorioDetailFragment.hide(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save custom values into the bundle
        savedInstanceState.putSerializable(State.DIRECTORIO + "entity", directorioDetailFragment.getEntity());
    }
}
