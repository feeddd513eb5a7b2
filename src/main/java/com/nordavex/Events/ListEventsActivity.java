/*
 * Phone version of the events screen: a single container holds only the list, calendar and search
 * fragments, with no detail pane. A fresh start reads the launching intent's extras, and a
 * rotation finds the fragments by tag and restores the list's filters from the bundle. The search
 * panel is attached on demand by desplegarAvanzada and hidden by closeAvanzada, and searchVisible
 * tells the back key whether it is open.
 */
package com.nordavex.Events;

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
import com.nordavex.data.Event;
import com.nordavex.data.State;

/**
 * Class which shows all the events (bulletin/agenda) received.
 */
public class ListEventsActivity extends MainMobileActivity {
	/**
	 * Event type given to the list fragment, from the intent on a fresh start and from the bundle
	 * after rotation.
	 */
	String event_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		adModule="events";
		super.onCreate(savedInstanceState);
		// The layout must be in place before fragments are added to dropdownLayout and before the
		// title view is looked up below.
		setContentView(R.layout.activity_main_without_scroll);	

		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction(); 

		//Create the fragments and set the default one
		if(savedInstanceState == null){


			Intent i = getIntent();
			if(i.getIntExtra("isWeek", 0) == 1){
				eventListFragment = new EventListWeekFragment();
			}else{
				eventListFragment = new EventListGeneralFragment();
			}
			calendarFragment = new CalendarFragment();
			searchEventFragment = new SearchEventFragment();

			title = i.getStringExtra("title");
			int identifier = i.getIntExtra("identifier", 0);
			int show_all = i.getIntExtra("show_all", 0);
			int section = i.getIntExtra("section", 0);

			event_type = i.getStringExtra("event_type");

			eventListFragment.setIdentifier(identifier, show_all, section);
			eventListFragment.setContentListener(this);
			eventListFragment.setEventType(event_type);

			calendarFragment.setContentListener(this);
			searchEventFragment.setContentListener(this);

			ft.add(R.id.dropdownLayout,eventListFragment,"eventList");
			ft.add(R.id.dropdownLayout,calendarFragment,"calendarPick");
			ft.add(R.id.dropdownLayout,searchEventFragment,"searchEvent");

			// Only the list shows at first; the calendar and search stay registered under their
			// tags until attached.
			ft.detach(calendarFragment);
			ft.detach(searchEventFragment);
		}

		//When rotation 
		else{
			title = savedInstanceState.getString("topBar_title");
			event_type = savedInstanceState.getString(State.EVENTS +"eventType");

			
			eventListFragment = (EventListFragment) getSupportFragmentManager().findFragmentByTag("eventList");
			calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentByTag("calendarPick");
			searchEventFragment = (SearchEventFragment) getSupportFragmentManager().findFragmentByTag("searchEvent");

			eventListFragment.setIdentifier(savedInstanceState.getInt(State.EVENTS+"identifier"),
					savedInstanceState.getInt(State.EVENTS+"showAll"),
					savedInstanceState.getInt(State.EVENTS+"section"));



			eventListFragment.setThemeId(savedInstanceState.getString(State.EVENTS +"theme"));
			eventListFragment.setBeginDate(savedInstanceState.getString(State.EVENTS +"beginDate"));
			eventListFragment.setEndDate(savedInstanceState.getString(State.EVENTS +"endDate"));

			eventListFragment.setEvent((Event)savedInstanceState.getSerializable(State.EVENTS +"event"));
			eventListFragment.setContentListener(this);
			eventListFragment.setEventType(event_type);
			

			calendarFragment.setContentListener(this);
			searchEventFragment.setContentListener(this);

			// Only the list is re-attached and the calendar detached; the search fragment keeps
			// whatever attach state it was restored with.
			ft.attach(eventListFragment);
			ft.detach(calendarFragment);
		}
		((TextView)getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(title));

		ft.commit();
		// GOOGLE ANALYTICS
		if(GMSApplication.tracker != null){
			//Send screen event
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.events))
			.setAction(getString(R.string.pantallaAction))
			.setLabel(title)
			.build());
		}
	}

	/**
	 * When the state is OK and back is not blocked, it moves to PROGRESS, hides the list with a
	 * callback and, if the search panel is open, hides it without one. In CALENDAR_PICK the
	 * calendar is closed whether or not back is blocked. super.onBackPressed is never called here,
	 * so any other state leaves the key with no effect.
	 */
	public void onBackPressed(){

		if(state.equals("OK") && !blockBack){

			state = State.PROGRESS;

			eventListFragment.hide(true);

			if(searchVisible){
				searchEventFragment.hide(false);
			}

		}else if(state.equals(State.CALENDAR_PICK)){
			View v = new View(ListEventsActivity.this);
			this.closeCalendar(v);
		}
	}

	/**
	 * Same filter keys as the tablet screen; onCreate reads the event type back with getString.
	 */
	public void onSaveInstanceState(Bundle saveInstanceState){
		
		super.onSaveInstanceState(saveInstanceState);
		
		saveInstanceState.putInt(State.EVENTS+"showAll", eventListFragment.getShow_all());
		saveInstanceState.putInt(State.EVENTS+"section", eventListFragment.getSection());
		saveInstanceState.putInt(State.EVENTS+"identifier", eventListFragment.getCategory_id());
		saveInstanceState.putString(State.EVENTS +"theme", eventListFragment.getTheme());
		saveInstanceState.putString(State.EVENTS +"beginDate", eventListFragment.getBeginDate());
		saveInstanceState.putString(State.EVENTS +"endDate", eventListFragment.getEndDate());
		saveInstanceState.putString(State.EVENTS +"eventType", event_type);
			
	}

	/**
	 * Marks the panel open and attaches the search fragment in its own transaction, which gives it
	 * a view again.
	 */
	public void desplegarAvanzada(View v){
		searchVisible = true;

		FragmentTransaction ft = fm.beginTransaction(); 
		ft.attach(searchEventFragment);
		ft.commit();
	}

	/**
	 * Clears the flag so the back key stops hiding the panel, then hides it with a callback; the
	 * fragment's hide also empties its fields.
	 */
	public void closeAvanzada(View v){
		searchVisible = false;

		searchEventFragment.hide(true);

	}

	/**
	 * Click handlers forwarded to the weekly list; the cast needs the isWeek extra to have picked
	 * it.
	 */
	public void setDay(View v){
		((EventListWeekFragment) eventListFragment).setDay(v);
	}

	public void changeWeek(View v){
		((EventListWeekFragment) eventListFragment).changeWeek(v);
	}

}
