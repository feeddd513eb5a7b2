/*
 * Tablet counterpart of LinksGridActivity: besides the LinksGridFragment it adds a UserFragment
 * with a title bar into the same dropdownLayout container, tagged "linksGrid" and "user". Fresh
 * starts take title, section, module and navcontrols from the intent. Recreation looks both
 * fragments up by tag and restores section, banner and navcontrols from the saved bundle. Back
 * handling, state saving, the analytics event and the result dialog follow the phone version,
 * except that back also calls super.
 */
package com.nordavex.Webviewer;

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

public class LinksGridTabletActivity extends MainTabletActivity implements ActivityMethods{

	LinksGridFragment linksGridFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (savedInstanceState == null) {
			Intent intent = getIntent();
			// Cogemos el titulo de la app y lo ponemos
			title = intent.getStringExtra("title");

			int section = intent.getIntExtra("section", 0);
			String module = intent.getStringExtra("module");

			// Creamos el menu
			linksGridFragment = new LinksGridFragment();
			// userFragment is an inherited field, assigned here so that both branches leave it
			// set.
			userFragment = new UserFragment();

			linksGridFragment.setContentListener(this);
			// The title-bar flag is set on both paths because the restored fragment is configured
			// again here.
			userFragment.setWithTitleBar(true);
            
            String navcontrols = intent.getStringExtra("navcontrols");

			// For example, module "links" and section 2 give "banner_links_2".
			linksGridFragment.setBanner("banner_"+module+"_"+section);
			linksGridFragment.setSection(section);
            linksGridFragment.setNavControls(navcontrols);

			ft.add(R.id.dropdownLayout, linksGridFragment,"linksGrid");
			// Both fragments are added in one transaction to the same container, with the user
			// fragment added last.
			ft.add(R.id.dropdownLayout, userFragment,"user");
		} else {
			// Cogemos el titulo de la app y lo ponemos
			title = savedInstanceState.getString("topBar_title");
			
			linksGridFragment = (LinksGridFragment) getSupportFragmentManager().findFragmentByTag("linksGrid");
			// Both tags must match those used in the fresh-start branch.
			userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
			
			linksGridFragment.setContentListener(this);		
			userFragment.setWithTitleBar(true);
			
			linksGridFragment.setSection(savedInstanceState.getInt(State.LINKS+"section"));
			linksGridFragment.setBanner(savedInstanceState.getString(State.LINKS+"banner"));
            linksGridFragment.setNavControls(savedInstanceState.getString(State.LINKS+"navcontrols"));
            
            ft.attach(linksGridFragment);  
			ft.attach(userFragment);  
		}
		
		((TextView) getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(title));
		ft.commit();

		// Obtain the shared Tracker instance.
		if (GMSApplication.tracker != null) {
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.menu))
					.setAction(getString(R.string.pantallaAction))
					.setLabel(title)
					.build());
		}
	}

	@Override
	public void onBackPressed() {
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			// After the fragment is hidden, super.onBackPressed runs, unlike in the phone grid
			// activity.
			linksGridFragment.hide(true);
			super.onBackPressed();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);  
	  
	  // Save the section, banner and navigation controls of the fragment
	  savedInstanceState.putInt(State.LINKS + "section", linksGridFragment.getSection());
	  // Read back in onCreate under the same State.LINKS keys.
	  savedInstanceState.putString(State.LINKS+"banner", linksGridFragment.getBannerDrawable());
      savedInstanceState.putString(State.LINKS+"navcontrols", linksGridFragment.getNavControls());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,  resultCode, data);

		// Only result 9999 for request 1234 shows the noHayEnlaces dialog.
		if (resultCode == 9999 && requestCode == 1234){
			crearDialogoInfo(getResources().getString(R.string.noHayEnlaces)).show();
		}
	}
}
