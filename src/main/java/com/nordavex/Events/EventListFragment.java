/*
 * Holds the event list's filter state (category, section, date prefixes, theme, event type)
 * together with the adapter and ListView that subclasses fill and run the query for. Callers set
 * the filters, then call update(), which starts the Update task; the base task only clears the
 * adapter before running. previousPosition tracks the checked row across clicks, reloads and
 * onResume. After a load, bestDate picks the row nearest to now.
 */
package com.nordavex.Events;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListFragment extends ParentFragment {

	int previousPosition;
	ProgressDialog pDialog;
	public ArrayList<Event> events;
	int category_id, show_all;
	int section;
	String beginDate;
	String endDate;
	String theme;
	String actualMonth;
	String event_type;
	Event e;
	EventListAdapter mAdapter;
	boolean firstUpdate;
	ListView lv;

	/**
	 * The config stores colors as "0x" hex, which is rewritten to "#" form for Color.parseColor.
	 * Only JSONException is caught, so a missing first key also skips the second color.
	 */
	protected void parseConfig(String contents) {

		JSONObject json;
		try {
			json = new JSONObject(contents);
			AppInfo.eventlist_header_bgcolor = Color.parseColor(json
					.getString("eventlist_header_bgcolor").replace("0x", "#"));
			AppInfo.eventlist_header_textcolor = Color
					.parseColor(json.getString("eventlist_header_textcolor")
							.replace("0x", "#"));
		} catch (JSONException e) {

		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// events is created by the subclass in onActivityCreated, which runs before onResume. On
		// phones a clicked row stays checked while its detail is open, so it is unchecked on
		// return; firstUpdate skips this until the first load has finished.
		if(events.size() != 0){
			//Si es smartphone desmarcamos el checked
			if ((GridFragment.config.smallestScreenWidthDp <600) && (!firstUpdate)){
				((Event)mAdapter.getItem(previousPosition)).setChecked(false);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void hide(boolean callback) {

		// Clearing these filters makes the next update run without date or theme limits.
		theme = "";
		beginDate = "";
		endDate = "";

		super.hide(callback);
	}

	public void setIdentifier(int id, int showAll, int sectionId) {
		category_id = id;
		show_all = showAll;
		section = sectionId;
	}

	public void setBeginDate(String b) {
		beginDate = b;
	}

	public void setEndDate(String e) {
		endDate = e;

	}

	public void setTheme(String th) {
		Database d = new Database(act, "DBthemes", null,
				AppInfo.database_version);
		SQLiteDatabase db = d.getReadableDatabase();

		if (db != null) {
			Cursor c = db.rawQuery("SELECT id FROM themes WHERE name = ?",
					new String[] { th });

			try {
				// Nos aseguramos de que existe al menos un registro
				if (c.moveToFirst()) {
					theme = Integer.toString(c.getInt(0));
				}
			} finally {
				c.close();
			}
		}

		db.close();
		d.close();
		if (th.equals("Todos"))
			theme = "";
	}

	public void update() {
		new Update().execute();
	}

	public int getCategory_id() {
		return category_id;
	}

	public int getShow_all() {
		return show_all;
	}

	public int getSection() {
		return section;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getTheme() {
		return theme;
	}

	public void setThemeId(String themeId) {
		theme = themeId;
	}

	protected class Update extends AsyncTask<String, Integer, Boolean> {

		ArrayList<Event> oldEvents;

		protected Boolean doInBackground(String... on) {

			return true;
		}

		protected void onPostExecute(Boolean b) {

		}

		/**
		 * Runs on the UI thread before doInBackground, so the adapter is emptied before a subclass
		 * refills it.
		 */
		protected void onPreExecute() {
			mAdapter.clearItems();
		}
	}

	public Event getEvent() {
		return e;
	}

	public void setEvent(Event e) {
		this.e = e;
	}

	/**
	 * Scans the adapter in order and returns the index of the first event that starts after now
	 * or, if there is none, the last one already started; rows without a start are skipped. It
	 * relies on ascending start order, because it stops at the first future row once an earlier
	 * dated row was seen. Example: a past row at 1 and future rows at 2 and 3. Row 1 sets res=1
	 * with flag false; at row 2 !flag picks it and the loop breaks, returning 2.
	 */
	public int bestDate() {

		float difference = -1;
		int res = 0;
		boolean flag = false;

		Date hoy = new Date();
		float todayMills = hoy.getTime();

		// Only the yyyy-MM-dd prefix is read; DateFormat.parse ignores any trailing time text.
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");

		try {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (((Event) mAdapter.getItem(i)).getStarts() != null && (!((Event) mAdapter
						.getItem(i)).getStarts().equals("null"))) {

					Log.i("new2", "for");
					Date startDate = formato.parse(((Event) mAdapter.getItem(i))
							.getStarts());
					float date = startDate.getTime();
					float dateSource = date - todayMills;
					// This branch is taken for the first dated row and for every past row; flag
					// records that the first dated row already lay in the future.
					if ((difference < 0)
							|| (dateSource < 0)) {
						difference = Math.abs(dateSource);

						if (dateSource > 0) {
							flag = true;
						}
						res = i;
					} else {
						// With flag set, the earlier future row is kept unless this one is closer;
						// without flag, this first future row replaces the past one.
						if (Math.abs(dateSource) < difference || !flag) {
							difference = Math.abs(dateSource);
							res = i;
						}
						break;
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// return the nearest date
		if (difference == -1)
			res = 1;
		Log.i("new2", res + "abs");
		return res;

	}
	public void setEventType(String eventType){
		event_type = eventType;
	}
}
