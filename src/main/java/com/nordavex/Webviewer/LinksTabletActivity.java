/*
 * Tablet counterpart of LinksActivity, built on MainTabletActivity: it shows one category's links
 * in a LinksFragment tagged State.LINK_GRID plus the category id. A fresh start takes title,
 * navcontrols and category from the intent. Recreation reads them from the bundle written in
 * onSaveInstanceState, finds the fragment by the same tag and points its listener at this new
 * activity. The title is set as HTML, the transaction is committed, and a links screen event is
 * sent when a tracker exists.
 */
package com.nordavex.Webviewer;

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

public class LinksTabletActivity extends MainTabletActivity {

	LinksFragment linksFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		origin = "";

		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (savedInstanceState == null) {
			Intent intent = getIntent();
			linksFragment = new LinksFragment();

			// Cogemos el titulo de la app y lo ponemos
			title = intent.getStringExtra("title");
            
            String navcontrols = intent.getStringExtra("navcontrols");

			// Defaults to category 0 if the extra is missing.
			int id = intent.getIntExtra("category", 0);

			linksFragment.setCategory(id);
			linksFragment.setContentListener(this);
            linksFragment.setNavcontrols(navcontrols);
			// The tag must be rebuilt identically from the saved id at restore time.
			ft.add(R.id.dropdownLayout, linksFragment, State.LINK_GRID + id);
		} else {
			int id = savedInstanceState.getInt(State.LINK_GRID + "category");
            String navcontrols = savedInstanceState.getString(State.LINK_GRID + "navcontrols");

			title = savedInstanceState.getString("topBar_title");

			linksFragment = (LinksFragment) getSupportFragmentManager().findFragmentByTag(State.LINK_GRID + id);
			linksFragment.setCategory(id);
			linksFragment.setContentListener(this);
            linksFragment.setNavcontrols(navcontrols);
			ft.attach(linksFragment);
		}
		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(title));
		ft.commit();

		// Obtain the shared Tracker instance.
		if (GMSApplication.tracker != null) {
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.enlaces))
					.setAction(getString(R.string.pantallaAction))
					.setLabel(title)
					.build());
		}
	}

	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			// State becomes PROGRESS before the hide and before super.onBackPressed runs, so
			// repeated presses are ignored while state is not "OK".
			linksFragment.hide(true);
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	 	super.onSaveInstanceState(savedInstanceState);

	 	// Save the category and navigation controls of the fragment
		savedInstanceState.putInt(State.LINK_GRID+"category", linksFragment.getCategory());
		// These are the keys onCreate reads on recreation.
		savedInstanceState.putString(State.LINK_GRID+"navcontrols", linksFragment.getNavcontrols());
	}
}
