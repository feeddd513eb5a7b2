/*
 * Hosts EventAddressbookDetailFragment, which shows one event together with an address-book entity
 * and an optional JSON schema. On first creation, the event, type, entity, schema and title come
 * from Intent extras, and the fragment is added under the tag "eventAddressbookDetail". After
 * recreation, the fragment is found by that tag and refilled from the bundle keys written by
 * onSaveInstanceState. In both cases the top-bar title is set, and an analytics screen event is
 * sent when a tracker exists.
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
import com.nordavex.data.Entity;
import com.nordavex.data.Event;
import com.nordavex.data.State;

import org.json.JSONArray;
import org.json.JSONException;

public class EventAddressbookDetailActivity extends MainMobileActivity {
	
	/**
	 * Kept on the activity so it can be saved and applied again after recreation.
	 */
	String event_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		origin="";
		fm = getSupportFragmentManager();
		FragmentTransaction ts = fm.beginTransaction();
		if(savedInstanceState==null) {					
			Intent intent = getIntent();
			eventAddressbookDetailFragment = new EventAddressbookDetailFragment();
			title = intent.getStringExtra("title");
			event_type = intent.getStringExtra("event_type");
			Event event = (Event) intent.getSerializableExtra("event");		
			eventAddressbookDetailFragment.setEvent(event);
			eventAddressbookDetailFragment.setContentListener(this);
			eventAddressbookDetailFragment.setEventType(event_type);
			Entity entity = (Entity) intent.getSerializableExtra("entity");		
			String schemaString = intent.getStringExtra("schema");		
			eventAddressbookDetailFragment.setEntity(entity);
			// The schema is optional; JSON that cannot be parsed is printed, and the fragment is
			// left without a schema.
			if(schemaString != null) {
				try {
					eventAddressbookDetailFragment.setSchema(new JSONArray(schemaString));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			eventAddressbookDetailFragment.setContentListener(this);
	         ts.add(R.id.dropdownLayout, eventAddressbookDetailFragment, "eventAddressbookDetail");
		} else {
			// The title is read from the "topBar_title" key, which this class's
			// onSaveInstanceState does not write itself.
			title = savedInstanceState.getString("topBar_title");			
			event_type = savedInstanceState.getString(State.EVENTS + "eventTypeDetail");	
			eventAddressbookDetailFragment = (EventAddressbookDetailFragment) getSupportFragmentManager().findFragmentByTag("eventAddressbookDetail");			
			eventAddressbookDetailFragment.setEvent((Event) savedInstanceState.getSerializable(State.EVENTS + "event"));
			eventAddressbookDetailFragment.setContentListener(this);
			eventAddressbookDetailFragment.setEventType(event_type);
			eventAddressbookDetailFragment = (EventAddressbookDetailFragment) getSupportFragmentManager().findFragmentByTag("eventAddressbookDetail");			
			// The entity is read back under the State.DIRECTORIO prefix, the same key
			// onSaveInstanceState uses.
			eventAddressbookDetailFragment.setEntity((Entity) savedInstanceState.getSerializable(State.DIRECTORIO + "entity"));
			eventAddressbookDetailFragment.setContentListener(this);
			ts.attach(eventAddressbookDetailFragment);
			ts.attach(eventAddressbookDetailFragment);
		}
		TextView titleTopBar = (TextView) getWindow().findViewById(R.id.title_topbar);
		titleTopBar.setText(Html.fromHtml(title));
		// Both branches build the same transaction, which is committed only after the title is
		// set.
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
	    // Back is handled only when the state is "OK" and not blocked. The state moves to PROGRESS
	    // so further presses during the hide are ignored. super is never called, so this method
	    // does not finish the activity.
	    if(state.equals("OK") && !blockBack){
	    	state = State.PROGRESS;
			eventAddressbookDetailFragment.hide(true);
	    }
	}
		
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // These keys pair with the restore branch of onCreate; the event and entity are taken from
	    // the fragment, so its current objects are the ones saved.
	    savedInstanceState.putSerializable(State.EVENTS + "event", eventAddressbookDetailFragment.getEvent());	 
	    savedInstanceState.putSerializable(State.EVENTS + "eventTypeDetail", event_type);
	    savedInstanceState.putSerializable(State.DIRECTORIO + "entity", eventAddressbookDetailFragment.getEntity() );	   		    
	}
	
}
