/*
 * Builds the general event list. onActivityCreated creates the events list and the adapter for
 * event_type, wires row clicks to the detail view, starts the first load and slides the panel in.
 * The inner Update first reads the section's category ids, then events in those categories under
 * the current filters: dated events in start order, followed by undated ones. Back on the UI
 * thread it groups rows under month or day headers and restores the previous list when a later
 * filter finds nothing. It then selects the row that bestDate picks.
 */
package com.nordavex.Events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.GridFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Event;
import com.nordavex.data.State;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.Utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class EventListGeneralFragment extends EventListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.event_list_fragment,
				container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		events = new ArrayList<Event>();
		module = State.EVENTS;
		layoutId = R.id.eventlist;

		
		//Recuperamos las animaciones
		if (GridFragment.config.smallestScreenWidthDp >= 600){
			//Nos vamos a colocar a la izquierda del grid
			fromX = -width / 3;
			toX = 0;
			toY = 0;
			fromY = 0;

		}
		else{
			fromX = width;
			toX = 0;
			fromY = 0;
			toY = 0;
		}
		parseConfig(Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration));
		// event_type must already be set through setEventType, since the adapter and the header
		// choice both read it.
		mAdapter = new EventListAdapter(act, event_type);

		lv = (ListView) act.findViewById(R.id.listaEventos);
		
		
        
		lv.setAdapter(mAdapter);
		lv.setBackgroundColor(AppInfo.background_bgcolor);
		
		// Position 1 is the first event, behind its header at 0.
		previousPosition = 1;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				Event e = (Event) mAdapter.getItem(pos);

				// Only rows of view type 0 react to clicks; rows of other view types do nothing.
				if (mAdapter.getItemViewType(pos) == 0) {

					//Marcamos el nuevo encima Seleccionado y el previo como no Seleccionado
					((Event)mAdapter.getItem(pos)).setChecked(true);
					contentListener.seeDetail(e, event_type);
						
					//Si es tablet registramos la visita y desmarcamos el evento previo
					if (GridFragment.config.smallestScreenWidthDp >= 600){
						if (GMSApplication.tracker != null) {

							GMSApplication.tracker.send(new HitBuilders.EventBuilder()
								.setCategory(getString(R.string.detalleEventos))
								.setAction(getString(R.string.pantallaAction))
								.setLabel(e.getName())
								.build());
					    }
					    
						// On tablets the detail stays beside the list, so the previous row is
						// unchecked here. On phones it stays checked until onResume clears it.
						if (previousPosition != pos)
							((Event) mAdapter.getItem(previousPosition)).setChecked(false);
					}
					previousPosition = pos;
					mAdapter.notifyDataSetChanged();
				}

			}
		});

		
		// firstUpdate makes an empty first load show the empty state instead of restoring old
		// rows, and it makes onResume skip unchecking.
		firstUpdate = true;
		new Update().execute();
		buildLayout();
	}

	private void buildLayout() {
		
		View child = act.findViewById(layoutId);

		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			// tablet
			child.getLayoutParams().width = width / 3;
			// The height is gridS less 50 dp, converted to pixels for the current density.
			child.getLayoutParams().height = (int) (gridS-Utils.convertDpToPixel(50, getActivity()));
		} else { // smartphone
			child.getLayoutParams().width = width;
		}
		
		if (act.doAnimations) {		
			TranslateAnimation translateAnimation = new TranslateAnimation(
					fromX, toX, fromY, toY);

			
			translateAnimation.setDuration(AppInfo.animation_duration);
			// setFillAfter keeps the panel at its end position; the listener below tells the
			// container once the slide has finished.
			translateAnimation.setFillAfter(true);
			child.startAnimation(translateAnimation);
			
			translateAnimation
					.setAnimationListener(new TranslateAnimation.AnimationListener() {

						public void onAnimationEnd(Animation arg0) {

							contentListener.onHiddenFragments("Events", true);
						}

						public void onAnimationStart(Animation arg0) {

						}

						public void onAnimationRepeat(Animation arg0) {

						}
					});
		} 
		else {

			if (e != null) {
				
				int pos = events.size();
			}
		}
	}

	@Override
	public void update() {
		// This override is needed because the base update() builds the base Update, whose
		// doInBackground does nothing; here Update resolves to the inner class below.
		new Update().execute();
	}


	protected class Update extends EventListFragment.Update {

		ArrayList<Event> oldEvents;

		protected Boolean doInBackground(String... on) {
			String themeFilter = "", categoryFilter = "", beginFilter = "", endFilter = "";
			ArrayList<String> likeArgs = new ArrayList<String>();

			// A show_all of 1 drops the category filter, leaving only the section's categories.
			if (show_all != 1)
				categoryFilter = " AND category =" + Integer.toString(category_id);
			if ((beginDate != null) && (!beginDate.equals(""))) {
				// Date filters are prefix matches: a beginDate of "yyyy-MM" with "%" appended
				// matches every start in that month. Values are bound, not joined into the SQL.
				beginFilter = " AND starts LIKE ?";
				likeArgs.add(beginDate + "%");
			}
			if ((endDate != null) && (!endDate.equals(""))) {
				endFilter = " AND ends LIKE ?";
				likeArgs.add(endDate + "%");
			}
			// theme holds a numeric id from setTheme or setThemeId and is joined straight into the
			// SQL text.
			if ((theme != null) && (!theme.equals("Todos"))
					&& (!theme.equals("")))
				themeFilter = " AND theme =" + theme;

			Database d = new Database(act, "DBcategories", null,
					AppInfo.database_version);
			SQLiteDatabase db = d.getReadableDatabase();
			ArrayList<String> ids = new ArrayList<String>();

			if (db != null) {
				Cursor c = db.rawQuery(
						"SELECT id FROM categories WHERE section = ?",
						new String[] { Integer.toString(section) });

				try {
					// Nos aseguramos de que existe al menos un registro
					if (c.moveToFirst()) {
						do {
							ids.add(Integer.toString(c.getInt(0)));
						} while (c.moveToNext());
					}
				} finally {
					c.close();
				}
			}

			db.close();
			d.close();

			Database d2 = new Database(act, "DBevents", null,
					AppInfo.database_version);
			SQLiteDatabase db2 = d2.getReadableDatabase();
			// The current rows are copied so onPostExecute can put them back when the new query
			// returns nothing.
			oldEvents = new ArrayList<Event>();

			for (int i = 0; i < events.size(); i++) {

				oldEvents.add(events.get(i));
			}
			events.clear();

			if (db2 != null) {
				// ids go first because the IN placeholders come before the LIKE placeholders in
				// the SQL, followed by begin then end, as appended above.
				ArrayList<String> args = new ArrayList<String>(ids);
				args.addAll(likeArgs);
				String[] categories = args.toArray(new String[args.size()]);

				Cursor c = db2.rawQuery("SELECT * FROM events "
						+ "WHERE category IN ("
						+ Utils.makePlaceholders(ids.size()) + ")" + categoryFilter
						+ beginFilter + endFilter + themeFilter
						+ " AND starts != 'null' ORDER BY starts ASC",
						categories);

				// Events whose start is the literal "null" come from a second query, so they
				// follow all dated events and can share one header.
				Cursor c2 = db2.rawQuery("SELECT * FROM events "
						+ "WHERE category IN ("
						+ Utils.makePlaceholders(ids.size()) + ")" + categoryFilter
						+ beginFilter + endFilter + themeFilter
						+ " AND starts = 'null'", categories);

				Boolean first = true;
				try {
					// Nos aseguramos de que existe al menos un registro
					if (c.moveToFirst()) {
						do {
							Event object = new Event();
							object.loadEvent(c);
							if (first) {
								first = false;
								previousPosition = 1;
							}
							events.add(object);
						} while (c.moveToNext());
					}
				} finally {
					c.close();
				}

				try {
					// Nos aseguramos de que existe al menos un registro
					if (c2.moveToFirst()) {
						do {
							Event object = new Event();
							object.loadEvent(c2);
							if (first) {
								first = false;
								previousPosition = 1;
							}
							events.add(object);
						} while (c2.moveToNext());
					}
				} finally {
					c2.close();
				}

			}

			db2.close();
			d2.close();

			return true;
		}

		protected void onPostExecute(Boolean b) {

			// Clearing actualMonth makes the first dated event always open a new header.
			actualMonth = "";
			Log.i("new2", events.size() + "!");

			// An empty first load shows the empty state. A later empty load is treated as a
			// failure: it shows a dialog, restores the old rows and hides search.
			if (events.size() == 0) {
				Log.i("new2", firstUpdate + "!");
				if (firstUpdate) {
					Log.i("new2", "empty");
					contentListener.emptyFragmentEvents();
				} else
					b = false;
			}

			if (b == false) {
				contentListener.showDialogEvents();
				for (int i = 0; i < oldEvents.size(); i++) {
					events.add(oldEvents.get(i));
				}
				act.searchVisible = false;
			}

			for (int i = 0; i < events.size(); i++) {
				
				String start = events.get(i).getStarts(); 
				if (!(start.equals("null"))) {
				

					// For a start of "yyyy-MM-ddTHH…" the tokens are the year, the month, then
					// "ddTHH…". In days mode the first two characters of that last token are
					// appended, so each day gets its own header.
					StringTokenizer st = new StringTokenizer(start, "-");

					st.nextToken();
					String month = st.nextToken();
					// "days": una cabecera por día (el día sigue al mes en yyyy-MM-dd)
					if (AppInfo.eventTypeDays.equals(event_type)) month += st.nextToken().substring(0, 2);

					if (!(month.equals(actualMonth))) {
						actualMonth = month;
						// With no event_type no headers are added, only rows.
						if (event_type != null){
							if (!(event_type.equals(AppInfo.eventTypeDays)))
								mAdapter.addSectionHeaderItem(CalendarUtils.getMonthYear(events.get(i).getStarts(), act));
							else
								mAdapter.addSectionHeaderItem(CalendarUtils.getDayMonth(events.get(i).getStarts(), act));
						}
					}
					mAdapter.addItem(events.get(i));


				} else {
					
				
					// Undated events come last, so they all fall under one "unconfirmed" header.
					if (!(actualMonth.equals("unconfirmed"))) {
						actualMonth = "unconfirmed";
						mAdapter.addSectionHeaderItem(
								act.getString(R.string.noDataConfirmed, act));
					}
					
					mAdapter.addItem(events.get(i));
				}
			}

			if ((events.size() > 0) && (mAdapter.getCount() > 0)){
				
				// The row above the chosen event is selected so its header stays in view.
				// previousPosition keeps the event's own index so that tablets can check it and
				// open its detail.
				int pos = bestDate();
				previousPosition = pos;
				if (pos> 0) --pos;
				lv.setSelection(pos);
				
				if (GridFragment.config.smallestScreenWidthDp >= 600){
					
					((Event)mAdapter.getItem(previousPosition)).setChecked(true);
					
					contentListener.seeDetail((Event)mAdapter.getItem(previousPosition), event_type);
					
				}
				
			}

			if ((!firstUpdate) && (events.size() > 0) && (b == true)) {

			} else {
				// firstUpdate is cleared after the first load, and an empty list also clears the
				// detail pane.
				if (firstUpdate) {
					firstUpdate = false;
				}
				if (events.size() == 0) {
					contentListener.clearDetail();
				}
				
			}
			
			mAdapter.notifyDataSetChanged();
		}

		protected void onPreExecute() {
			mAdapter.clearItems();
		}
	}
}
