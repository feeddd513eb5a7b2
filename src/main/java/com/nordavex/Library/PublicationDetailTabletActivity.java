/*
 * Hosts a PublicationDetailFragment on tablets. On first creation it builds the fragment from the
 * publication and title in the launching intent; after recreation it finds the fragment by its tag
 * and restores the publication from saved state. The publication is saved under a key built from
 * State.PUBLICATION_DETAIL, the same key onCreate reads back.
 */
package com.nordavex.Library;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.Publication;
import com.nordavex.data.State;

public class PublicationDetailTabletActivity extends MainTabletActivity {

	PublicationDetailFragment publicationDetailFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		origin = "";

		fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		
		// A non-null bundle means the fragment manager has already restored the fragment, so it is
		// looked up and reattached rather than added a second time.
		if (savedInstanceState == null) {
			Intent intent = getIntent();

			publicationDetailFragment = new PublicationDetailFragment();
			publicationDetailFragment.setContentListener(this);
			publicationDetailFragment
					.setPublication((Publication) intent.getSerializableExtra("publication"));

			title = intent.getStringExtra("title");
			
			fragmentTransaction.add(R.id.dropdownLayout,
					publicationDetailFragment, "publicationDetail");

		} else {
			title = savedInstanceState.getString("topBar_title");

			publicationDetailFragment = (PublicationDetailFragment) fm
					.findFragmentByTag("publicationDetail");
			publicationDetailFragment.setContentListener(this);
			
			publicationDetailFragment
					.setPublication((Publication) savedInstanceState
							.getSerializable(State.PUBLICATION_DETAIL + "publication"));

			fragmentTransaction.attach(publicationDetailFragment);
		}

		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(title));

		fragmentTransaction.commit();

		if (GMSApplication.tracker != null) {
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.detallePublicacion))
					.setAction(getString(R.string.pantallaAction))
					.setLabel(title).build());
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back only acts when state is OK and back is not blocked; switching to PROGRESS makes
		// further presses do nothing while the fragment hides.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			publicationDetailFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putSerializable(State.PUBLICATION_DETAIL + "publication",
				publicationDetailFragment.getPublication());

	}

}
