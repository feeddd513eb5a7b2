/*
 * Phone screen for one library section. It hosts a SecondaryLibraryFragment configured with a
 * banner URL, identifier, section, type, module and navcontrols value. On first creation these
 * come from the Intent. After recreation they are read back from the Bundle keys that
 * onSaveInstanceState writes, and the existing fragment is found by a tag built from
 * "secondaryLibrary", the identifier and the section. It also shows an information dialog when a
 * screen started with request code 1234 returns result code 9999.
 */
package com.nordavex.Library;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.Container.UserFragment;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class SecondLibraryActivity extends MainMobileActivity {
	
	SecondaryLibraryFragment secondaryLibraryFragment;
	UserFragment userFragment;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		origin = "";
		
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
				
        if (savedInstanceState == null) {
        	
        	Intent intent = getIntent();
    		secondaryLibraryFragment = new SecondaryLibraryFragment();
    				
    		title = intent.getStringExtra("title");
			
			// Section and identifier default to 0 when missing; the identifier extra is passed to
			// the fragment as its parent id.
			int section = intent.getIntExtra("section", 0); 
    		int parent_id = intent.getIntExtra("identifier", 0); 

    		// The string extras are null when absent and are passed to the fragment as they are.
    		String banner = intent.getStringExtra("banner");
    		
			String type = intent.getStringExtra("type");
    		String module = intent.getStringExtra("module");
    		String navcontrols = intent.getStringExtra("navcontrols");
    		
    		secondaryLibraryFragment.setData(banner,parent_id, section, type, module, navcontrols);
    		
    		secondaryLibraryFragment.setContentListener(this);
    				
    		// With identifier 7 and section 2 the tag is "secondaryLibrary72"; the restore branch
    		// rebuilds it from the saved values.
    		ft.add(R.id.dropdownLayout , secondaryLibraryFragment , "secondaryLibrary"+parent_id+section);
    		
        } else {
        		
        		// Each key is State.SECONDARY_LIBRARY plus a field name, matching the keys written
        		// in onSaveInstanceState.
        		int parent_id = savedInstanceState.getInt(State.SECONDARY_LIBRARY+"identifier");
        		
        		String banner = savedInstanceState.getString(State.SECONDARY_LIBRARY+"banner");

        		String type = savedInstanceState.getString(State.SECONDARY_LIBRARY+"type");
        		String module = savedInstanceState.getString(State.SECONDARY_LIBRARY+"module");
        		String navcontrols = savedInstanceState.getString(State.SECONDARY_LIBRARY+"navcontrols");
    			
    			int section = savedInstanceState.getInt(State.SECONDARY_LIBRARY+"section");
    			title = savedInstanceState.getString("topBar_title") ;
    			
    			secondaryLibraryFragment = (SecondaryLibraryFragment) fm.findFragmentByTag("secondaryLibrary"+parent_id+section);
    			// Setting the data and listener again links the re-found fragment to this new
    			// activity instance.
    			secondaryLibraryFragment.setData(banner,parent_id, section, type, module, navcontrols);
    			secondaryLibraryFragment.setContentListener(this);
    			
    			ft.attach(secondaryLibraryFragment);
        }
        
        TextView tv = ((TextView) getWindow().findViewById(R.id.title_topbar));
        tv.setText(Html.fromHtml(title));
        
        ft.commit();
		
		//GOOGLE ANALYTIC 
		if(GMSApplication.tracker!=null){
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
            .setCategory(getString(R.string.menu))
            .setAction(getString(R.string.pantallaAction))
            .setLabel(title)
            .build());
		}  
    }
	
	@Override
	public void onBackPressed() {
		// The press is handled only when state is "OK" and back is not blocked. Moving state to
		// PROGRESS ignores further presses until it is "OK" again.
		if (state.equals("OK") && !blockBack){
			state = State.PROGRESS;
			secondaryLibraryFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    // The values are read from the fragment, so whatever it currently holds is what gets
	    // restored.
	    outState.putInt(State.SECONDARY_LIBRARY+"identifier", secondaryLibraryFragment.getParentID());
	    outState.putInt(State.SECONDARY_LIBRARY+"section", secondaryLibraryFragment.getSection());
	    outState.putString(State.SECONDARY_LIBRARY+"banner", secondaryLibraryFragment.getBannerUrl());
	    outState.putString(State.SECONDARY_LIBRARY+"type", secondaryLibraryFragment.getType());
	    outState.putString(State.SECONDARY_LIBRARY+"module", secondaryLibraryFragment.getModule());
	    outState.putString(State.SECONDARY_LIBRARY+"navcontrols", secondaryLibraryFragment.getNavControls());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1234 with result code 9999 shows the noHayPublicaciones dialog; any
		// other result passes only through super.
		if(resultCode == 9999 && requestCode == 1234) //No hay publicaciones
		{
			crearDialogoInfo(getResources().getString(R.string.noHayPublicaciones)).show();
		}
	}
}
