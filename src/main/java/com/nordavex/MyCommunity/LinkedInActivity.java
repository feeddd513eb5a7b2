/*
 * Phone screen that shows one LinkedInFragment under the tag "linkedin", titled from the intent or
 * from the saved "topBar_title", and that can replace itself with LinkedInListActivity.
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
import com.nordavex.utils.Utils;

public class LinkedInActivity extends MainMobileActivity {
	LinkedInFragment linkedinFragment;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (savedInstanceState == null) {
			linkedinFragment = new LinkedInFragment();
			linkedinFragment.setContentListener(this);
			title = getIntent().getStringExtra("title");
			transaction.add(R.id.dropdownLayout, linkedinFragment, "linkedin");
		} else {
			title = savedInstanceState.getString("topBar_title");
			linkedinFragment = (LinkedInFragment) getSupportFragmentManager().findFragmentByTag("linkedin");
			// The restored fragment is given this new activity instance as listener before being
			// attached in the same transaction.
			linkedinFragment.setContentListener(this);
			transaction.attach(linkedinFragment);
		}
		TextView txtTitle = (TextView) getWindow().findViewById(R.id.title_topbar);
		txtTitle.setText(Html.fromHtml(title));
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// Runs only in state OK when back is not blocked, and PROGRESS then ignores further
		// presses. super.onBackPressed is not called, so the press itself does not finish the
		// activity.
		if (state.equals("OK")) {
			if (!blockBack) {
				state = State.PROGRESS;
				Utils.closeKeyboard(this, linkedinFragment.getWebView().getWindowToken());
				linkedinFragment.hide(true);
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void goLinkedInList() {
		Intent linkedinListIntent = new Intent(this, LinkedInListActivity.class);
		linkedinListIntent.putExtra("title", title);
		linkedinListIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The list replaces this screen: the title is passed on, the transition is suppressed and
		// this activity finishes right after starting it.
		startActivityForResult(linkedinListIntent, 1234);
		this.overridePendingTransition(0, 0);
		finish();

	}
}
