/*
 * Shows the company locations screen on phones by hosting one locations fragment in the dropdown
 * layout. On a fresh start it creates the fragment, makes this activity its content listener and
 * adds it under the tag "datosSociedad". After recreation it finds the fragment by that tag, sets
 * the listener again and reattaches it. The top-bar title comes from the intent extra or the saved
 * state and is rendered as HTML.
 */
package com.nordavex.Locations;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class DatosSociedadActivity extends MainMobileActivity {
	
	DatosSociedadFragment datosSociedadFragment;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null){
			datosSociedadFragment = new DatosSociedadFragment();
			datosSociedadFragment.setContentListener(this);
			title = getIntent().getStringExtra("title"); 
			ft.add(R.id.dropdownLayout, datosSociedadFragment, "datosSociedad");
		}else{
			title = savedInstanceState.getString("topBar_title");
			datosSociedadFragment = (DatosSociedadFragment)getSupportFragmentManager().findFragmentByTag("datosSociedad");
			datosSociedadFragment.setContentListener(this);
			ft.attach(datosSociedadFragment);
		}
		((TextView)this.getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(title));
		ft.commit();
	}
	
	/**
	 * Acts only when state is "OK" and back is not blocked, and then starts the fragment's hide.
	 * It never calls super, so the default back handling does not run here.
	 */
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack){
			state = State.PROGRESS;
			datosSociedadFragment.hide(true);
		}
	}

}
