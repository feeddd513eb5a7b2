/*
 * Runs the event search panel: a theme spinner filled from the themes table, begin and end date
 * fields that open the calendar, and buttons that clear each date. Each choice goes to the hosting
 * activity through contentListener, and the activity writes picked values back through
 * setBeginDate, setEndDate and setTheme. On screens at least 600dp wide the panel is a strip one
 * tenth of gridS tall that drops into place; smaller screens slide it down from a full height
 * above.
 */
package com.nordavex.Events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;

import java.util.ArrayList;

public class SearchEventFragment  extends ParentFragment {
	ImageLoader imageLoader;
	/**
	 * Skips the first spinner selection, which Android reports once the adapter is set, so that
	 * building the panel does not start a search.
	 */
	boolean firstTime = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View view = inflater.inflate(R.layout.search_event_fragment, container, false);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){ 
		super.onActivityCreated(savedInstanceState);

		layoutId = R.id.searchEventLayout;

		// The start offset equals the strip height set in buildLayout, so the strip slides in from
		// just above its place. For example, a gridS of 1000 gives a 100px strip starting at -100,
		// and integer division drops any remainder.
		if(GridFragment.config.smallestScreenWidthDp >= 600){
			fromX=0;
			toX=0;
			fromY=-gridS/10;
			toY=0;

			module="";
		}else{
			fromX = 0;
			toX = 0;
			// Phones start the slide a full screen height above.
			fromY = -height;
			toY = 0;

			module = "searchEvent";
		}


		buildLayout();
	}

	private void buildLayout(){

		LinearLayout ll = act.findViewById(R.id.searchEventLayout);
		ll.getLayoutParams().width = width;

		if(GridFragment.config.smallestScreenWidthDp >= 600){
			ll.getLayoutParams().height = gridS/10;
		}

		if(act.doAnimations){
			TranslateAnimation a =new TranslateAnimation(fromX, toX, fromY, toY); 
			a.setDuration(AppInfo.animation_duration);
			// Keeps the panel at its end position once the animation stops.
			a.setFillAfter(true);
			ll.startAnimation(a);


			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
		}

		//Populate the spinner
		Database themeDatabase = new Database(act, "DBthemes", null, AppInfo.database_version);
		SQLiteDatabase db;
		db = themeDatabase.getReadableDatabase();

		ArrayList<String> list = new ArrayList<String>();

		if(db != null){
			String themes = "SELECT name FROM themes";

			Cursor c = db.rawQuery(themes, new String[] {});

			try {
				//Case there are themes
				if (c.moveToFirst())
				{
					// The all-themes entry is added only when at least one theme exists, and it
					// sits at position 0 so hide can return to it. With no themes the spinner
					// stays empty.
					list.add(getString(R.string.todos));
					do
					{
						list.add(c.getString(0));
					} while (c.moveToNext());
				}
			}	finally {
				c.close();
			}
		}

		db.close();
		themeDatabase.close();

		final Spinner sp = act.findViewById(R.id.spinnerSelect);	
		sp.setAdapter(new ArrayAdapter<String>(act, R.layout.myspinner, list));	

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				// Copies the chosen name into the theme field, then passes it to updateEvents on
				// every selection after the first.
				String select_value = sp.getSelectedItem().toString();

				EditText theme = (EditText)act.findViewById(R.id.editTheme);

				theme.setText(select_value);

				if(!firstTime){
					contentListener.updateEvents(select_value, 2);
				}else{
					firstTime = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});


		//For setting listeners to 
		//go to the calendar.
		View.OnTouchListener goCalendar = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// This listener is only set on the two date fields, so the cast holds. It hands
				// over the field and its current text, and returning true keeps the field from
				// handling the touch itself.
				EditText editDay = (EditText)v;

				contentListener.goCalendar(v,editDay.getText().toString());
				return true;
			}
		};


		//For setting listeners to 
		//open spinner options.
		View.OnTouchListener goSpinner = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Touching the theme field opens the spinner's list by simulating a click on it.
				sp.performClick();
				return true;
			}
		};

		// The clear buttons blank their date field and tell the activity to drop that bound from
		// the filter.
		View.OnTouchListener xListenerB = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				EditText editDay = act.findViewById(R.id.editBeginDay);
				editDay.setText("");

				contentListener.removeBeginDay();

				return true;
			}
		};
		View.OnTouchListener xListenerE = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				EditText editDay = (EditText)act.findViewById(R.id.editEndDay);
				editDay.setText("");

				contentListener.removeEndDay();

				return true;
			}
		};

		((EditText) act.findViewById(R.id.editBeginDay)).setOnTouchListener(goCalendar);
		((EditText) act.findViewById(R.id.editEndDay)).setOnTouchListener(goCalendar);

		((EditText) act.findViewById(R.id.editTheme)).setOnTouchListener(goSpinner);

		((TextView) act.findViewById(R.id.xButtonBegin)).setOnTouchListener(xListenerB);

		((TextView) act.findViewById(R.id.xButtonEnd)).setOnTouchListener(xListenerE);


	}

	/**
	 * Empties all three fields and resets the spinner to its first entry before the parent hides
	 * the panel.
	 */
	@Override
	public void hide(boolean callback){

		((EditText) act.findViewById(R.id.editBeginDay)).setText("");
		((EditText) act.findViewById(R.id.editEndDay)).setText("");
		((EditText) act.findViewById(R.id.editTheme)).setText("");
		((Spinner) act.findViewById(R.id.spinnerSelect)).setSelection(0);

		super.hide(callback);
	}

	/**
	 * Picked dates come year-first and are shown day-first; setEndDate does the same for the end
	 * field.
	 */
	public void setBeginDate(String day){
		((EditText) act.findViewById(R.id.editBeginDay)).setText(CalendarUtils.changeFormat(day, "yyyy-MM-dd", "dd-MM-yyyy"));
	}
	public void setEndDate(String day){
		((EditText) act.findViewById(R.id.editEndDay)).setText(CalendarUtils.changeFormat(day, "yyyy-MM-dd", "dd-MM-yyyy"));
	}
	public void setTheme(String theme){
		((EditText) act.findViewById(R.id.editTheme)).setText(theme);
	}


}
