/*
 * Hosts TwitterFragment inside the dropdown layout, sets the top bar title, and turns the back key
 * into the fragment's slide-out animation.
 */
package com.nordavex.MyCommunity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class TwitterActivity extends MainMobileActivity {

	TwitterFragment twitterFragment;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//indicamos la vista del activity
		setContentView(R.layout.activity_main_without_scroll);
		
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A new fragment is added only on first creation; after recreation the manager already
		// holds it under the "twitter" tag, and the listener is set on it again.
		if (savedInstanceState == null) {

			twitterFragment = new TwitterFragment();
			twitterFragment.setContentListener(this);
			title = getIntent().getStringExtra("title");
			ft.add(R.id.dropdownLayout, twitterFragment, "twitter");
		} else {
			title = savedInstanceState.getString("topBar_title");
			twitterFragment = (TwitterFragment) getSupportFragmentManager()
					.findFragmentByTag("twitter");
			twitterFragment.setContentListener(this);
			ft.attach(twitterFragment);
		}
		TextView rTopBar = (TextView) getWindow().findViewById(
				R.id.title_topbar);
		rTopBar.setText(Html.fromHtml(title));

		ft.commit();
		
	}

	
	@Override
	public void onBackPressed() {
		// Back is ignored unless state is "OK" and blockBack is off; otherwise state becomes
		// PROGRESS and hide(true) slides the panel out, then tells the listener.
		if (!state.equals("OK")) {
			return;
		}
		if (blockBack) {
			return;
		}

		state = State.PROGRESS;
		twitterFragment.hide(true);
	}
	
@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
}
	
}
