/*
 * Hosts one form screen on the phone layout. On a fresh launch it reads the title, key and module
 * from the launching intent, stores the top bar height in a shared static field, and adds a new
 * FormFragment whose type is built from module and key. On re-creation it finds the existing
 * fragment by its "form" tag, links it to this activity again and restores its type from the saved
 * bundle. After either path the title is shown as HTML in the top bar, and a screen event labelled
 * with the title is sent when an analytics tracker exists. Back presses hide the fragment rather
 * than calling the superclass handler.
 */
package com.nordavex.Forms;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class FormActivity extends MainMobileActivity {
	FormFragment formFragment;
	/**
	 * Static, so every instance shares it; only the fresh-launch branch writes it.
	 */
	public static int titleBarHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent;
		FragmentTransaction ft;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);

		fm = getSupportFragmentManager();

		ft = fm.beginTransaction();

		// A null bundle means a fresh launch; otherwise the fragment manager has already
		// re-created the fragment and it must be found, not added again.
		if (savedInstanceState == null) {
			formFragment = new FormFragment();
			intent = getIntent();
			title = intent.getStringExtra("title");
			String key = intent.getStringExtra("key");
			String module = intent.getStringExtra("module");
			View topBar = getWindow().findViewById(R.id.topbar);
			titleBarHeight = topBar.getLayoutParams().height;

			formFragment.setContentListener(this);
			// For example, module "m" and key "3" give type "m_3"; a missing extra joins in as the
			// text "null".
			formFragment.setType(module + "_" + key);
			ft.add(R.id.dropdownLayout, formFragment, "form");

		} else {
			title = savedInstanceState.getString("topBar_title");
			// The lookup depends on the tag "form" used when the fragment was added.
			formFragment = (FormFragment) getSupportFragmentManager()
					.findFragmentByTag("form");
			formFragment.setContentListener(this);
			formFragment.setType(savedInstanceState.getString(State.FORMULARIO
					+ "type"));
			ft.attach(formFragment);
		}
		TextView tv = (TextView) getWindow().findViewById(R.id.title_topbar);
		tv.setText(Html.fromHtml(title));

		ft.commit();

		if (GMSApplication.tracker != null) {
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.contacto))
					.setAction(getString(R.string.pantallaAction))
					.setLabel(title).build());
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored unless state is "OK" and blockBack is false; switching to PROGRESS first
		// makes further presses do nothing until state becomes "OK" again.
		if (state.equals("OK")) {
			if(!blockBack){
			state = State.PROGRESS;
			formFragment.hide(true);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Written under the same key the restore branch of onCreate reads, so the fragment keeps
		// its type across re-creation.
		savedInstanceState.putString(State.FORMULARIO + "type",
				formFragment.getType());
	}
}
