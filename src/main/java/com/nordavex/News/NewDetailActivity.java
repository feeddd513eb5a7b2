/*
 * Phone screen that shows a single post in a NewsDetailFragment under a title bar. On first
 * creation onCreate builds the fragment from the intent's post, show_original, number and limit
 * extras. After recreation it finds the fragment by tag and restores the same four values from the
 * State.NEW_DETAIL keys that onSaveInstanceState writes. Back presses reach the fragment only
 * while state is "OK" and blockBack is off.
 */
package com.nordavex.News;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.Post;
import com.nordavex.data.State;

public class NewDetailActivity extends MainMobileActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_without_scroll);
        origin = "";
        fm = getSupportFragmentManager();
        // One transaction serves both branches and is committed only after the title is set, so
        // the add or attach takes effect at commit.
        FragmentTransaction ft = fm.beginTransaction();
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            newsDetailFragment = new NewsDetailFragment();
            newsDetailFragment.setContentListener(this);
            // Missing extras default to false for show_original and to 0 for number and limit.
            newsDetailFragment.setPost((Post) intent.getSerializableExtra("post"), intent.getBooleanExtra("show_original", false), intent.getIntExtra("number", 0), intent.getIntExtra("limit",0));
            title = intent.getStringExtra("title");
            // This "newsDetail" tag must match the lookup in the restore branch.
            ft.add(R.id.dropdownLayout, newsDetailFragment, "newsDetail");

        } else {
            title = savedInstanceState.getString("topBar_title");
            newsDetailFragment = (NewsDetailFragment) fm
                    .findFragmentByTag("newsDetail");
            newsDetailFragment.setContentListener(this);
            newsDetailFragment.setPost((Post) savedInstanceState.getSerializable(State.NEW_DETAIL+"post"), savedInstanceState.getBoolean(State.NEW_DETAIL+"original"), savedInstanceState.getInt(State.NEW_DETAIL+"number"), savedInstanceState.getInt(State.NEW_DETAIL+"limit"));

            ft.attach(newsDetailFragment);
        }
        TextView title_topbar = (TextView)getWindow().findViewById(R.id.title_topbar);
        title_topbar.setText(Html.fromHtml(title));
        ft.commit();
        //----------------------ANALYTICS---------------------//
        //Obtenemos el tracker de la apliación para mandar los datos a analytics
        if (GMSApplication.tracker != null) {
            // Send an event.
            GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.detalleNoticia))
                    .setAction(getString(R.string.pantallaAction))
                    .setLabel(title)
                    .build());
        }
    }

    /** Handle the different cases when pressed back button */
    @Override
    public void onBackPressed() {
        // Setting state to PROGRESS makes repeat presses no-ops until state returns to "OK". super
        // is not called, so the default back handling does not run here.
        if (state.equals("OK") && !blockBack) {
            state = State.PROGRESS;
            newsDetailFragment.hide(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // These key names must mirror the reads in onCreate's restore branch, or restored values
        // fall back to Bundle defaults.
        saveInstanceState.putSerializable(State.NEW_DETAIL+"post", newsDetailFragment.getPost());
        saveInstanceState.putBoolean(State.NEW_DETAIL+"original", newsDetailFragment.isShow_original());
        saveInstanceState.putInt(State.NEW_DETAIL+"number", newsDetailFragment.getNumber());
        saveInstanceState.putInt(State.NEW_DETAIL + "limit", newsDetailFragment.getLimit());
    }

}
