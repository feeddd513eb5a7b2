/*
 * Tablet screen that lists one news channel in a NewsFragment and keeps the current page across
 * recreation. On first creation it reads the identifier, extended and original ints from the
 * intent. After recreation it finds the fragment by the "newsChannel" tag and restores those
 * values plus the page from State.CHANNEL keys. Back presses hide the fragment and run the default
 * back handling, but only while state is "OK" and blockBack is off.
 */
package com.nordavex.News;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class NewsChannelTabletActivity extends MainTabletActivity{

    NewsFragment newsFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the parent's onCreate
        // runs.
        this.adModule = "channels";
        super.onCreate(savedInstanceState);
        origin = "";
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            int channel_id = intent.getIntExtra("identifier", 0);
            int extended = intent.getIntExtra("extended", 0);
            // Missing extras default to 0 for channel, extended and original.
            int original = intent.getIntExtra("original", 0);
            newsFragment = new NewsFragment();
            newsFragment.setContentListener(this);
            newsFragment.setChannel_id(channel_id, extended, original);
            title = intent.getStringExtra("title");
            ft.add(R.id.dropdownLayout, newsFragment, "newsChannel");

        } else {
            title = savedInstanceState.getString("topBar_title");
            newsFragment = (NewsFragment) fm
                    .findFragmentByTag("newsChannel");
            newsFragment.setContentListener(this);
            newsFragment.setChannel_id(savedInstanceState.getInt(State.CHANNEL+"identifier"), savedInstanceState.getInt(State.CHANNEL+"extended"),
                    savedInstanceState.getInt(State.CHANNEL+"original"));
            // Only the restore path sets the page, so a fresh start keeps the fragment's own
            // starting page.
            newsFragment.setPage(savedInstanceState.getInt(State.CHANNEL+"page"));

            ft.attach(newsFragment);
        }
        TextView title_topbar = (TextView)getWindow().findViewById(R.id.title_topbar);
        title_topbar.setText(Html.fromHtml(title));
        ft.commit();
        //----------------------ANALYTICS---------------------//
        //Obtenemos el tracker de la apliación para mandar los datos a analytics
        if (GMSApplication.tracker != null) {
            // Send an event.
            GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.noticias))
                    .setAction(getString(R.string.pantallaAction))
                    .setLabel(title)
                    .build());
        }
    }

    /** Handle the different cases when pressed back button */
    @Override
    public void onBackPressed() {
        if (state.equals("OK") && !blockBack) {
            state = State.PROGRESS;
            // Before this hide, state moves to PROGRESS so a second press is ignored. After it,
            // super runs the default back handling.
            newsFragment.hide(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putInt(State.CHANNEL+"identifier", newsFragment.getChannel_id());
        saveInstanceState.putInt(State.CHANNEL+"original", newsFragment.getOriginal());
        saveInstanceState.putInt(State.CHANNEL+"extended", newsFragment.getExtended());
        // The page is saved with the other three values and read back under the same key in
        // onCreate.
        saveInstanceState.putInt(State.CHANNEL + "page", newsFragment.getPage());
    }
}
