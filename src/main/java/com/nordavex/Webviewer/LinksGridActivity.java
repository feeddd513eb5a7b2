/*
 * Hosts a LinksGridFragment that lists link categories for one section on phones. On a fresh start
 * it builds the fragment from the intent's title, section, module and navcontrols and adds it
 * under the fixed tag "linksGrid". After recreation it finds that fragment and restores section,
 * banner and navcontrols from the bundle that onSaveInstanceState fills. It also sets the HTML
 * title, sends a screen event, and shows an info dialog for one specific activity result.
 */
package com.nordavex.Webviewer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.listeners.ActivityMethods;

public class LinksGridActivity extends MainMobileActivity implements ActivityMethods{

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
            String navcontrols = intent.getStringExtra("navcontrols");

			// Creamos el menu
			linksGridFragment = new LinksGridFragment();
			linksGridFragment.setContentListener(this);
			// The banner name joins module and section: module "links" and section 3 give
			// "banner_links_3", and a missing module extra gives "banner_null_3".
			linksGridFragment.setBanner("banner_"+module+"_"+section);
			linksGridFragment.setSection(section);
			linksGridFragment.setNavControls(navcontrols);

			// Must match the tag searched for in the restore branch.
			ft.add(R.id.dropdownLayout, linksGridFragment, "linksGrid");
		} else {
			// Cogemos el titulo de la app y lo ponemos
			title = savedInstanceState.getString("topBar_title");
			
			linksGridFragment = (LinksGridFragment) getSupportFragmentManager().findFragmentByTag("linksGrid");
			linksGridFragment.setContentListener(this);	
			// These keys match the ones written in onSaveInstanceState.
			linksGridFragment.setSection(savedInstanceState.getInt(State.LINKS+"section"));
			linksGridFragment.setBanner(savedInstanceState.getString(State.LINKS+"banner"));
			linksGridFragment.setNavControls(savedInstanceState.getString(State.LINKS+"navcontrols"));
            
            ft.attach(linksGridFragment);  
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
		// Back here only switches state to PROGRESS and asks the fragment to hide;
		// super.onBackPressed is not called from this method.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			linksGridFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);  
	 
	  // Save the section, banner and navigation controls of the fragment
	  savedInstanceState.putInt(State.LINKS + "section", linksGridFragment.getSection());
	  // The banner is saved through getBannerDrawable and restored with setBanner in onCreate.
	  savedInstanceState.putString(State.LINKS + "banner", linksGridFragment.getBannerDrawable());
      savedInstanceState.putString(State.LINKS + "navcontrols", linksGridFragment.getNavControls());
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,  resultCode, data);

		// Only result code 9999 for request code 1234 opens the dialog with the noHayEnlaces text;
		// any other pair only goes to super.
		if (resultCode == 9999 && requestCode == 1234){
			crearDialogoInfo(getResources().getString(R.string.noHayEnlaces)).show();
		}
	}
}
