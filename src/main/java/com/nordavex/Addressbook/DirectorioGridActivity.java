/*
 * Hosts the address-book grid on phones. On first creation it builds a DirectorioGridFragment from
 * the launching intent's title, section, module and banner URL extras. On re-creation it finds the
 * same fragment by its "directorioGrid" tag and restores those values from the saved Bundle, using
 * the State.DIRECTORIO_GRID-prefixed keys that onSaveInstanceState writes. The activity registers
 * itself as the fragment's content listener, shows the title in the top bar and sends an analytics
 * event labelled with that title.
 */
package com.nordavex.Addressbook;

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

public class DirectorioGridActivity extends MainMobileActivity implements ActivityMethods {
	
	DirectorioGridFragment mDirectorioGridFragment;
	String event_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        // Assigned to the inherited fm field before any fragment is added or looked up.
        fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction(); 
	
		if(savedInstanceState == null)
		{
			intent = getIntent();
			title = intent.getStringExtra("title");
			// Section falls back to 0 when the extra is absent.
			int section = intent.getIntExtra("section", 0);
			String module = intent.getStringExtra("module");
			event_type = intent.getStringExtra("type");
			
			mDirectorioGridFragment = new DirectorioGridFragment();
			mDirectorioGridFragment.setContentListener(this);
			// The drawable key joins module and section; for example, module "dir" with section 3
			// gives "banner_dir_3", and a missing module extra gives "banner_null_3".
			mDirectorioGridFragment.setBanner("banner_"+module+"_"+section);
			mDirectorioGridFragment.setBannerUrl(intent.getStringExtra("bannerUrl"));
			mDirectorioGridFragment.setSection(section);
			// The tag must match the findFragmentByTag lookup in the re-creation branch.
			ft.add(R.id.dropdownLayout, mDirectorioGridFragment, "directorioGrid");
		} else {
				title = savedInstanceState.getString("topBar_title");
				event_type = savedInstanceState.getString(State.CALENDAR+"eventType");

				// The fragment comes back from the manager, but its listener must point at this
				// new activity instance, so it is set again.
				mDirectorioGridFragment = (DirectorioGridFragment)getSupportFragmentManager().findFragmentByTag("directorioGrid"); 
				mDirectorioGridFragment.setContentListener(this);
				mDirectorioGridFragment.setSection(savedInstanceState.getInt(State.DIRECTORIO_GRID+"section"));
				mDirectorioGridFragment.setBanner(savedInstanceState.getString(State.DIRECTORIO_GRID+"banner"));
				mDirectorioGridFragment.setBannerUrl(savedInstanceState.getString(State.DIRECTORIO_GRID+"bannerUrl"));
				ft.attach(mDirectorioGridFragment);
			}
			

	        // Display custom title
	        TextView titleTextView = (TextView)getWindow().findViewById(R.id.title_topbar);
	        // Html.fromHtml lets the title carry simple HTML markup.
	        titleTextView.setText(Html.fromHtml(title));
		
		ft.commit();
		
		// Analytics screen event
        if (GMSApplication.tracker!=null)
        {
    		GMSApplication.tracker.send(new HitBuilders.EventBuilder()
    			.setCategory(getString(R.string.menu))
    			.setAction(getString(R.string.pantallaAction))
    			.setLabel(title)
    			.build());
        }
	}
	
	@Override
	public void onBackPressed() {
		// Back acts only when state is "OK" and blockBack is false; switching to PROGRESS first
		// makes later presses do nothing while that state holds.
		if(state.equals("OK") && !blockBack){
			state = State.PROGRESS;
			mDirectorioGridFragment.hide(true);
		}
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must stay identical to the ones read in onCreate's re-creation branch.
        outState.putInt(State.DIRECTORIO_GRID+"section", mDirectorioGridFragment.getSection());
        outState.putString(State.DIRECTORIO_GRID+"banner", mDirectorioGridFragment.getBannerDrawable());
        outState.putString(State.DIRECTORIO_GRID+"bannerUrl", mDirectorioGridFragment.getBannerUrl());
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        // Only result code 9999 paired with request code 1234 shows the no-directory info dialog;
        // every other result is left to the superclass call.
        if (resultCode == 9999)
        {
	    	if (requestCode == 1234)
	    	{
	    		crearDialogoInfo(getResources().getString(R.string.noHayDirectorio)).show();
	    	}
        }
	}
}
