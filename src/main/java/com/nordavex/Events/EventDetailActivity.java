/*
 * Hosts EventDetailFragment for a single event. On first creation, the event, type and title come
 * from Intent extras, and the fragment is added under the tag "eventDetail". After recreation, the
 * fragment is found by that tag and refilled from the bundle. The activity then sets the top-bar
 * title, commits the transaction and sends an analytics screen event if a tracker exists.
 */
package com.nordavex.Events;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.Event;
import com.nordavex.data.State;

public class EventDetailActivity extends MainMobileActivity {
	
	String event_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		origin="";
		fm = getSupportFragmentManager();
		FragmentTransaction ts = fm.beginTransaction();
		if(savedInstanceState==null) {					
			Intent intent = getIntent();
			eventDetailFragment = new EventDetailFragment();
			title = intent.getStringExtra("title");
			event_type = intent.getStringExtra("event_type");
			Event event = (Event) intent.getSerializableExtra("event");		
			eventDetailFragment.setEvent(event);
			eventDetailFragment.setContentListener(this);
			eventDetailFragment.setEventType(event_type);
			ts.add(R.id.dropdownLayout, eventDetailFragment, "eventDetail");
		}
		else {
			// The event and type come from the keys written in onSaveInstanceState; the title is
			// read from "topBar_title".
			title = savedInstanceState.getString("topBar_title");			
			event_type = savedInstanceState.getString(State.EVENTS + "eventTypeDetail");			
			eventDetailFragment = (EventDetailFragment) getSupportFragmentManager().findFragmentByTag("eventDetail");			
			eventDetailFragment.setEvent((Event) savedInstanceState.getSerializable(State.EVENTS + "event"));
			eventDetailFragment.setContentListener(this);
			eventDetailFragment.setEventType(event_type);
			ts.attach(eventDetailFragment);
		}
		TextView titleTopBar = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTopBar.setText(Html.fromHtml(title));
		ts.commit();
		
		if(GMSApplication.tracker != null) {
			GMSApplication.tracker.send(
		              new HitBuilders.EventBuilder()
		                  .setCategory(getString(R.string.detalleEventos))
		                  .setAction(getString(R.string.pantallaAction))
		                  .setLabel(title)
		                  .build());
		}
	}
	
	@Override
	public void onBackPressed() {
	    // Back acts only in state "OK" when not blocked. The switch to PROGRESS ignores further
	    // presses, and the fragment's hide handles the exit, since super is not called.
	    if(state.equals("OK") && !blockBack){
	    	state = State.PROGRESS;
			eventDetailFragment.hide(true);
	    }
	}
		
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Saved from the fragment, so the event it currently holds is the one restored.
	    savedInstanceState.putSerializable(State.EVENTS + "event", eventDetailFragment.getEvent() );	 
	    savedInstanceState.putSerializable(State.EVENTS + "eventTypeDetail", event_type );	   		    
	}
	
}
