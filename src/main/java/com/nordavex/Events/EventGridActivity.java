/*
 * Hosts an EventGridFragment. On first creation it is configured from Intent extras (title,
 * section, module, type and an isWeek flag); on recreation, from bundle values saved under the
 * State.CALENDAR prefix. The activity sets the top-bar title and sends an analytics screen event
 * when a tracker exists. It routes back presses to the fragment's hide, and shows a "no events"
 * dialog when a child activity returns one specific result pair.
 */
package com.nordavex.Events;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.listeners.ActivityMethods;

public class EventGridActivity extends MainMobileActivity implements ActivityMethods {
	
	EventGridFragment eventsGridFragment;
	
	String event_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction ts = fm.beginTransaction();
		if(savedInstanceState==null) {				
			Intent intent = getIntent();
			title = intent.getStringExtra("title");
			// Section defaults to 0 when the extra is missing.
			int section = intent.getIntExtra("section",0);
			String module = intent.getStringExtra("module");	
			event_type = intent.getStringExtra("type");
			eventsGridFragment = new EventGridFragment();
			int isWeek = intent.getIntExtra("isWeek", 0);
	     	eventsGridFragment.setContentListener(this);
	     	// The banner name is built from module and section: module "m" with section 3 gives
	     	// "banner_m_3".
	     	eventsGridFragment.setBanner("banner_" + module + "_" + section);
	     	eventsGridFragment.setSection(section);
	     	eventsGridFragment.setEventType(event_type);
	        ts.add(R.id.dropdownLayout, eventsGridFragment, "eventsGrid");
	        // Only the value 1 switches the grid to the weekly type; otherwise the fragment falls
	        // back to "agenda" when no type is set.
	        if(isWeek == 1)
	        	eventsGridFragment.setType("eventsweek");
		} else{	
			title = savedInstanceState.getString("topBar_title");
			// Reads back exactly what onSaveInstanceState stored, so section, banner, type and
			// event type survive recreation.
			event_type = savedInstanceState.getString(State.CALENDAR + "eventType");
			eventsGridFragment = (EventGridFragment) getSupportFragmentManager().findFragmentByTag("eventsGrid");			
			eventsGridFragment.setContentListener(this);
			eventsGridFragment.setSection(savedInstanceState.getInt(State.CALENDAR + "section"));
			eventsGridFragment.setBanner(savedInstanceState.getString(State.CALENDAR + "banner"));
			eventsGridFragment.setEventType(event_type);
			eventsGridFragment.setType(savedInstanceState.getString(State.CALENDAR + "type"));
			ts.attach(eventsGridFragment);
		}
		TextView titleTopBar = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTopBar.setText(Html.fromHtml(title));
		ts.commit();  
		
		if(GMSApplication.tracker != null) {
			GMSApplication.tracker.send(
		              new HitBuilders.EventBuilder()
		                  .setCategory(getString(R.string.menu))
		                  .setAction(getString(R.string.pantallaAction))
		                  .setLabel(title)
		                  .build());
		}
	}
	
	@Override
	public void onBackPressed() {
	    // Back acts only in state "OK" when not blocked. The move to PROGRESS ignores repeated
	    // presses while the fragment hides, and super is not called.
	    if(state.equals("OK") && !blockBack){
	    	state = State.PROGRESS;
			eventsGridFragment.hide(true);
	    }
	}
		
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Values are read from the fragment, so its current section, banner and type are the ones
	    // restored.
	    savedInstanceState.putInt(State.CALENDAR + "section", eventsGridFragment.getSection() );	    
	    savedInstanceState.putString(State.CALENDAR + "banner", eventsGridFragment.getBannerDrawable());	
	    savedInstanceState.putSerializable(State.CALENDAR + "eventType", event_type );	   		    
	    savedInstanceState.putString(State.CALENDAR + "type", eventsGridFragment.getType());
	  }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		Log.i("new2","grid" + resultCode + "-" +  requestCode);
		// See which child activity is calling us back.
		if (resultCode == 9999  &&  requestCode == 1234) {			
			crearDialogoInfo(this.getResources().getString(R.string.noHayEventos)).show(); 
		}
	  }
	
}
