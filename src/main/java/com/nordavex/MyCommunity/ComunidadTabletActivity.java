/*
 * Hosts the community panel on tablets. On a fresh start it creates ComunidadFragment, hands it
 * new Twitter and LinkedIn fragments and this activity as content listener, and adds it under the
 * tag "comunidad". When recreated from saved state it instead removes that fragment, sets result
 * 4321 and finishes. The top bar title comes from the intent or the saved bundle, and every
 * onCreate sends an analytics event labelled with it.
 */
package com.nordavex.MyCommunity;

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
import com.nordavex.utils.Utils;

import java.io.Serializable;

public class ComunidadTabletActivity extends MainTabletActivity implements Serializable {

	TwitterFragment twitterFragment;
	LinkedInFragment linkedinFragment;
	ComunidadFragment comunidadFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (savedInstanceState == null) {
			twitterFragment = new TwitterFragment();
			linkedinFragment = new LinkedInFragment();
			comunidadFragment = new ComunidadFragment();

			Intent in = getIntent();
			origin = in.getStringExtra("origin");
			comunidadFragment.setFragments(twitterFragment, linkedinFragment);
			comunidadFragment.setContentListener(this);
			title = in.getStringExtra("title");
			transaction.add(R.id.dropdownLayout, comunidadFragment, "comunidad");
		} else {
			title = savedInstanceState.getString("topBar_title");
			comunidadFragment = (ComunidadFragment) getSupportFragmentManager().findFragmentByTag("comunidad");
			transaction.remove(comunidadFragment);
			setResult(4321, new Intent());
			finish();
		}
		TextView txtTitle = (TextView) getWindow().findViewById(R.id.title_topbar);
		txtTitle.setText(Html.fromHtml(title));
		// Committed on both paths, so on recreation the removal is applied even though the
		// activity is finishing.
		transaction.commit();

		// Report the screen to analytics.
		if (GMSApplication.tracker != null) {
			GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.comunidad)).setAction(getString(R.string.pantallaAction)).setLabel(title).build());
		}
	}

	@Override
	public void onBackPressed() {
		// Honoured only in state OK when back is not blocked; switching to PROGRESS makes further
		// presses do nothing until the state changes. The keyboard is closed against the LinkedIn
		// web view only when the panel has a LinkedIn entry, and the panel is hidden before the
		// default back handling runs.
		if (state.equals("OK")) {
			if (!blockBack) {
				state = State.PROGRESS;
				if (comunidadFragment.hasLinkedin) {
					Utils.closeKeyboard(this, ((LinkedInFragment) comunidadFragment.getLinkedinFragment()).getWebView().getWindowToken());
				}
				comunidadFragment.hide(true);
				super.onBackPressed();
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
