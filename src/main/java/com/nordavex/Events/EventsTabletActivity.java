/*
 * Hosts the tablet events screen, where the list, plain detail, addressbook detail, search and
 * calendar fragments all share one container. On a fresh start it builds them from the launching
 * intent's extras. After rotation it finds them again by tag and refills the list's filters from
 * the bundle, whose keys are prefixed with State.EVENTS. Each fragment gets this activity as its
 * content listener, so a picked event comes back through seeDetail. The back key uses the shared
 * state string and blockBack to decide which panes to hide.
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
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.Entity;
import com.nordavex.data.Event;
import com.nordavex.data.State;

public class EventsTabletActivity extends MainTabletActivity{
	/**
	 * Event type handed to the list and both detail fragments; it is read from the intent on a
	 * fresh start and from the saved bundle after rotation.
	 */
	String event_type;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already in place while the parent's
		// onCreate runs.
		adModule="events";
		super.onCreate(savedInstanceState);
		
		origin="";

		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction(); 

		//Create the fragments and set the default one
		if(savedInstanceState == null){


			Intent i = getIntent();
			// Only an isWeek extra of 1 picks the weekly list; a missing extra reads as 0 and
			// gives the general list. setDay and changeWeek cast to EventListWeekFragment, so they
			// only work when this branch chose the weekly one.
			if(i.getIntExtra("isWeek", 0) == 1){
				eventListFragment = new EventListWeekFragment();
			}else{
				eventListFragment = new EventListGeneralFragment();
			}

			eventDetailFragment = new EventDetailFragment();
			eventAddressbookDetailFragment = new EventAddressbookDetailFragment();
			calendarFragment = new CalendarFragment();
			searchEventFragment = new SearchEventFragment();

			title = i.getStringExtra("title");
			// Missing extras fall back to 0 for identifier, show_all and section.
			int identifier = i.getIntExtra("identifier", 0);
			int show_all = i.getIntExtra("show_all", 0);
			int section = i.getIntExtra("section", 0);

			event_type = i.getStringExtra("event_type");

			eventListFragment.setIdentifier(identifier, show_all, section);
			eventListFragment.setContentListener(this);
			eventListFragment.setEventType(event_type);

			eventDetailFragment.setContentListener(this);
			eventDetailFragment.setEventType(event_type);

			eventAddressbookDetailFragment.setContentListener(this);
			eventAddressbookDetailFragment.setEventType(event_type);

			calendarFragment.setContentListener(this);
			searchEventFragment.setContentListener(this);

			// Every fragment goes into dropdownLayout under a tag, and the rotation branch looks
			// them up by these same tags, so a renamed tag must also be changed in the
			// findFragmentByTag calls.
			ft.add(R.id.dropdownLayout,eventListFragment,"eventList");
			ft.add(R.id.dropdownLayout,eventDetailFragment,"eventDetail");
			ft.add(R.id.dropdownLayout,eventAddressbookDetailFragment,"eventAddressbookDetail");
			ft.add(R.id.dropdownLayout,searchEventFragment,"searchEvent");
			ft.add(R.id.dropdownLayout,calendarFragment,"calendarPick");

			// Adding and then detaching in one transaction registers the calendar under its tag
			// without giving it a view until it is attached later.
			ft.detach(calendarFragment);
		}

		//When rotation 
		else{
			title = savedInstanceState.getString("topBar_title");
			
			event_type = savedInstanceState.getString(State.EVENTS +"eventType");

			// The fragment manager has already recreated these fragments, so they are looked up
			// instead of built anew; new instances would sit in the container alongside the
			// restored ones.
			eventListFragment = (EventListFragment) getSupportFragmentManager().findFragmentByTag("eventList");
			eventDetailFragment = (EventDetailFragment) getSupportFragmentManager().findFragmentByTag("eventDetail");
			eventAddressbookDetailFragment = (EventAddressbookDetailFragment) getSupportFragmentManager().findFragmentByTag("eventAddressbookDetail");
			calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentByTag("calendarPick");
			searchEventFragment = (SearchEventFragment) getSupportFragmentManager().findFragmentByTag("searchEvent");

			// Reads back the keys written in onSaveInstanceState; getInt yields 0 for any key that
			// is absent.
			eventListFragment.setIdentifier(savedInstanceState.getInt(State.EVENTS+"identifier"),
					savedInstanceState.getInt(State.EVENTS+"showAll"),
					savedInstanceState.getInt(State.EVENTS+"section"));



			eventListFragment.setThemeId(savedInstanceState.getString(State.EVENTS +"theme"));
			eventListFragment.setBeginDate(savedInstanceState.getString(State.EVENTS +"beginDate"));
			eventListFragment.setEndDate(savedInstanceState.getString(State.EVENTS +"endDate"));

			eventListFragment.setEventType(event_type);
			eventDetailFragment.setEventType(event_type);
			eventAddressbookDetailFragment.setEventType(event_type);

			// The activity is a new instance after rotation, so each fragment is pointed at this
			// one again.
			eventListFragment.setContentListener(this);


			eventDetailFragment.setContentListener(this);
			eventAddressbookDetailFragment.setContentListener(this);

			calendarFragment.setContentListener(this);
			searchEventFragment.setContentListener(this);

			// The list and both detail panes are re-attached, while the calendar is detached again
			// so a restored screen does not open on it.
			ft.attach(eventListFragment);
			ft.attach(eventDetailFragment);
			ft.attach(eventAddressbookDetailFragment);
			ft.detach(calendarFragment);
		}

		((TextView)getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(title));

		// One commit for both branches, so all adds, attaches and detaches take effect together.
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
	 * Does nothing while blockBack is set. In the OK state it moves to PROGRESS and hides the list
	 * with a callback and the visible detail pane without one; in CALENDAR_PICK it closes the
	 * calendar, passing a throwaway View because closeCalendar takes one. The parent's back
	 * handling then runs in every unblocked state.
	 */
	public void onBackPressed(){

		if(!blockBack){
			if(state.equals("OK")){
				state = State.PROGRESS;

				eventListFragment.hide(true);

				// seeDetail leaves exactly one of the two detail layouts visible, so this
				// visibility tells which detail fragment is showing.
				if(findViewById(R.id.eventdetail).getVisibility() == View.VISIBLE){
					eventDetailFragment.hide(false);
				}else{
					eventAddressbookDetailFragment.hide(false);
				}	

			}else if(state.equals(State.CALENDAR_PICK)){
				View v = new View(EventsTabletActivity.this);
				this.closeCalendar(v);
			}

			super.onBackPressed();
		}

	}

	/**
	 * Events linked to an addressbook entity are shown in the addressbook layout, with the entity
	 * loaded from the event. All other events use the plain detail layout, and the other layout is
	 * set to GONE.
	 */
	public void seeDetail(Event event,String eventType){

		if(event.hasAddressbook_entity_id()){
			findViewById(R.id.eventdetail).setVisibility(View.GONE);
			findViewById(R.id.eventaddressbooklayout).setVisibility(View.VISIBLE);

			Entity entity = Entity.getAddressbookEntityFromEvent(event, act);

			eventAddressbookDetailFragment.showDetail(event,entity);
		}else{
			findViewById(R.id.eventdetail).setVisibility(View.VISIBLE);
			findViewById(R.id.eventaddressbooklayout).setVisibility(View.GONE);

			eventDetailFragment.showDetail(event);
		}
	}

	/**
	 * Every key here must match the one read in onCreate's rotation branch.
	 */
	public void onSaveInstanceState(Bundle saveInstanceState){

		super.onSaveInstanceState(saveInstanceState);

		saveInstanceState.putInt(State.EVENTS+"showAll", eventListFragment.getShow_all());
		saveInstanceState.putInt(State.EVENTS+"section", eventListFragment.getSection());
		saveInstanceState.putInt(State.EVENTS+"identifier", eventListFragment.getCategory_id());
		saveInstanceState.putString(State.EVENTS +"theme", eventListFragment.getTheme());
		saveInstanceState.putString(State.EVENTS +"beginDate", eventListFragment.getBeginDate());
		saveInstanceState.putString(State.EVENTS +"endDate", eventListFragment.getEndDate());
		saveInstanceState.putSerializable(State.EVENTS +"event", eventDetailFragment.getEvent());
		saveInstanceState.putSerializable(State.EVENTS +"event", eventAddressbookDetailFragment.getEvent());
		// String is Serializable, so onCreate can read this value back with getString.
		saveInstanceState.putSerializable(State.EVENTS +"eventType", event_type);

	}

	/**
	 * Click handlers forwarded to the weekly list; the cast holds only when the intent asked for
	 * the weekly view.
	 */
	public void setDay(View v){
		((EventListWeekFragment) eventListFragment).setDay(v);
	}
	
	public void changeWeek(View v){
		((EventListWeekFragment) eventListFragment).changeWeek(v);
	}



}
