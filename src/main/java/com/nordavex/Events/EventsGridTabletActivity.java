/*
 * Tablet screen that holds an event grid fragment and a user fragment in one container. On first
 * creation it reads the title, section, module, event type and week flag from the intent, names
 * the banner banner_<module>_<section> and switches the grid to the "eventsweek" type when isWeek
 * is 1. After recreation it finds the fragments by their tags "eventsGrid" and "user", reattaches
 * them, and restores their settings from keys prefixed with State.CALENDAR that
 * onSaveInstanceState writes.
 */
package com.nordavex.Events;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.Container.UserFragment;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.listeners.ActivityMethods;

public class EventsGridTabletActivity extends MainTabletActivity implements ActivityMethods {
    EventGridFragment eventsGridFragment;
    String event_type;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = this.fm.beginTransaction();
        // Missing extras default to section 0 and isWeek 0, so the weekly type is set only when
        // the caller passes isWeek 1.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            this.title = i.getStringExtra("title");
            int section = i.getIntExtra("section", 0);
            String module = i.getStringExtra("module");
            this.event_type = i.getStringExtra("type");
            int isWeek = i.getIntExtra("isWeek", 0);
            this.eventsGridFragment = new EventGridFragment();
            this.userFragment = new UserFragment();
            this.eventsGridFragment.setContentListener(this);
            this.userFragment.setWithTitleBar(true);
            this.eventsGridFragment.setBanner("banner_" + module + "_" + section);
            this.eventsGridFragment.setSection(section);
            this.eventsGridFragment.setEventType(this.event_type);
            fragmentTransaction.add(R.id.dropdownLayout, this.eventsGridFragment, "eventsGrid");
            fragmentTransaction.add(R.id.dropdownLayout, this.userFragment, "user");
            if (isWeek == 1) {
                this.eventsGridFragment.setType("eventsweek");
            }
        } else {
            // The title comes from the "topBar_title" key; section, banner, event type and grid
            // type come from the keys written in onSaveInstanceState.
            this.title = savedInstanceState.getString("topBar_title");
            this.event_type = savedInstanceState.getString(State.CALENDAR + "eventType");
            this.eventsGridFragment = (EventGridFragment) getSupportFragmentManager().findFragmentByTag("eventsGrid");
            this.userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
            this.eventsGridFragment.setContentListener(this);
            this.userFragment.setWithTitleBar(true);
            this.eventsGridFragment.setSection(savedInstanceState.getInt(State.CALENDAR + "section"));
            this.eventsGridFragment.setBanner(savedInstanceState.getString(State.CALENDAR + "banner"));
            this.eventsGridFragment.setEventType(this.event_type);
            this.eventsGridFragment.setType(savedInstanceState.getString(State.CALENDAR + "type"));
            fragmentTransaction.attach(this.eventsGridFragment);
            fragmentTransaction.attach(this.userFragment);
        }
        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(this.title));
        fragmentTransaction.commit();
        if (GMSApplication.tracker != null) {
            GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.menu)).setAction(getString(R.string.pantallaAction)).setLabel(this.title).build());
        }
    }

    /**
     * Back works only in state "OK" while blockBack is false; the state moves to PROGRESS and the
     * grid hides with its callback before the default back handling runs.
     */
    public void onBackPressed() {
        if (this.state.equals("OK") && !this.blockBack) {
            this.state = State.PROGRESS;
            this.eventsGridFragment.hide(true);
            super.onBackPressed();
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(State.CALENDAR + "section", this.eventsGridFragment.getSection());
        savedInstanceState.putString(State.CALENDAR + "banner", this.eventsGridFragment.getBannerDrawable());
        savedInstanceState.putSerializable(State.CALENDAR + "eventType", this.event_type);
        savedInstanceState.putString(State.CALENDAR + "type", this.eventsGridFragment.getType());
    }

    /**
     * Only result code 9999 for request 1234 shows the no-events dialog; any other result gets
     * only the parent handling.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 9999 && requestCode == 1234) {
            crearDialogoInfo(getResources().getString(R.string.noHayEventos)).show();
        }
    }
}
