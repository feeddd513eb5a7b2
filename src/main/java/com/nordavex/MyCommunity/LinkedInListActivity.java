/*
 * Phone screen that shows LinkedInFragment in list-only mode under the tag "linkedinList", inside
 * the activity_main_without_scroll layout, and that can replace itself with LinkedInActivity.
 */
package com.nordavex.MyCommunity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class LinkedInListActivity extends MainMobileActivity {
	LinkedInFragment linkedinlistFragment;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);
		fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		if (savedInstanceState == null) {
			linkedinlistFragment = new LinkedInFragment();
			linkedinlistFragment.setContentListener(this);
			linkedinlistFragment.setOnlyList(true);

			title = getIntent().getStringExtra("title");
			transaction.add(R.id.dropdownLayout, linkedinlistFragment, "linkedinList");
		} else {
			title = savedInstanceState.getString("topBar_title");
			linkedinlistFragment = (LinkedInFragment) getSupportFragmentManager().findFragmentByTag("linkedinList");
			linkedinlistFragment.setContentListener(this);
			// List-only mode and the listener are applied on both the fresh and the restored path,
			// so a recreated screen still shows only the list.
			linkedinlistFragment.setOnlyList(true);

			transaction.attach(linkedinlistFragment);
		}
		TextView txtTitle = (TextView) getWindow().findViewById(R.id.title_topbar);
		txtTitle.setText(Html.fromHtml(title));
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// Runs only in state OK when back is not blocked; PROGRESS then ignores further presses,
		// and without super.onBackPressed the press does not finish the activity.
		if (state.equals("OK")) {
			if (!blockBack) {
				state = State.PROGRESS;
				linkedinlistFragment.hide(true);

			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	public void goLinkedInActivity() {
		Intent linkedinIntent = new Intent(this, LinkedInActivity.class);
		linkedinIntent.putExtra("title", title);
		linkedinIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Mirrors goLinkedInList: same title, no transition, and this activity finishes so the
		// single view replaces the list.
		startActivityForResult(linkedinIntent, 1234);
		this.overridePendingTransition(0, 0);
		finish();
	}
}
