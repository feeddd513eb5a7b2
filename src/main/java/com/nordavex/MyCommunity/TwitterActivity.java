package com.nordavex.MyCommunity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class TwitterActivity extends MainMobileActivity {

	TwitterFragment tFragment;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//indicamos la vista del activity
		setContentView(R.layout.activity_main_without_scroll);
		
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {

			tFragment = new TwitterFragment();
			tFragment.setContentListener(this);
			title = getIntent().getStringExtra("title");
			ft.add(R.id.dropdownLayout, tFragment, "twitter");
		} else {
			title = savedInstanceState.getString("topBar_title");
			tFragment = (TwitterFragment) getSupportFragmentManager()
					.findFragmentByTag("twitter");
			tFragment.setContentListener(this);
			ft.attach(tFragment);
		}
		TextView rTopBar = (TextView) getWindow().findViewById(
				R.id.title_topbar);
		rTopBar.setText(Html.fromHtml(title));

		ft.commit();
		
	}

	
	@Override
	public void onBackPressed() {
		if (!state.equals("OK")) {
			return;
		}
		if (blockBack) {
			return;
		}

		state = State.PROGRESS;
		tFragment.hide(true);
	}
	
@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
}
	
}
