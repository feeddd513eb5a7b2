/*
 * Shows the events of one selected day inside a Monday-first week. A Calendar holds the selected
 * date, and the week header and seven day buttons reflect it. onActivityCreated sets the slide-in
 * offsets, wires the list and its click handler, styles the controls, then calls updateWeek, which
 * writes the header and calls update. update sets beginDate and endDate to the selected date,
 * moves the highlight between the day buttons and starts an Update task. Update refills events
 * from the events database, limited to this section's categories, then hands the rows to the
 * adapter on the UI thread, clearing the detail pane when nothing matched.
 */
package com.nordavex.Events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Extends EventListFragment and reuses its events list, adapter, date and theme filters and Update
 * task; the fields below add the week navigation state.
 */
public class EventListWeekFragment extends EventListFragment {
    /**
     * Selected date, shared by updateWeek, setDay, changeWeek and update; its week starts on
     * Monday, so setting DAY_OF_WEEK moves only within the shown Monday to Sunday week.
     */
    Calendar calendar;
    /**
     * DAY_OF_WEEK value of the button currently highlighted; -1 before the first update, so no
     * button is dimmed then and the first selected day is always lit.
     */
    int lastDay;
    /**
     * Week header label, recoloured here; updateWeek looks the view up again instead of using this
     * field.
     */
    TextView semanaText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_list_week_fragment, container, false);
    }

    /**
     * Order matters: the list and adapter must exist before updateWeek, because updateWeek ends in
     * update, which starts an Update task that clears and fills the adapter.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.events = new ArrayList<Event>();
        this.module = State.EVENTS;
        this.layoutId = R.id.eventlist;
        // On screens at least 600dp wide the list takes a third of the width and slides in from a
        // third of the width to its left, e.g. width 1200 gives fromX -400; otherwise it slides in
        // from the right by the full width. Y offsets stay 0 in both cases.
        if (GridFragment.config.smallestScreenWidthDp >= 600) {
            this.fromX = (-this.width) / 3;
            this.toX = 0;
            this.toY = 0;
            this.fromY = 0;
        } else {
            this.fromX = this.width;
            this.toX = 0;
            this.fromY = 0;
            this.toY = 0;
        }
        this.calendar = Calendar.getInstance();
        // Monday as first day makes set(DAY_OF_WEEK, MONDAY) and set(DAY_OF_WEEK, SUNDAY) in
        // updateWeek land on the two ends of the same week, with Sunday as its last day.
        this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
        this.lastDay = -1;
        parseConfig(Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration));
        this.act.findViewById(R.id.eventlist).setBackgroundColor(AppInfo.background_bgcolor);
        this.mAdapter = new EventListWeekAdapter(this.act);
        this.lv = (ListView) this.act.findViewById(R.id.listaEventos);
        this.lv.setAdapter(this.mAdapter);
        this.lv.setBackgroundColor(AppInfo.background_bgcolor);
        // Starts at 1, the same value Update resets it to whenever a query returns rows; the click
        // handler and onResume uncheck the row at this position.
        this.previousPosition = 1;
        this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Only rows of view type 0 react. The row is marked checked and its detail shown; on
            // wide screens the click also goes to the analytics tracker when one exists, and the
            // previously checked row is unchecked so only one row stays highlighted.
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Event e = (Event) EventListWeekFragment.this.mAdapter.getItem(position);
                if (EventListWeekFragment.this.mAdapter.getItemViewType(position) == 0) {
                    ((Event) EventListWeekFragment.this.mAdapter.getItem(position)).setChecked(true);
                    EventListWeekFragment.this.contentListener.seeDetail(e, EventListWeekFragment.this.event_type);
                    if (GridFragment.config.smallestScreenWidthDp >= 600) {
                        if (GMSApplication.tracker != null) {
                            GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(EventListWeekFragment.this.getString(R.string.detalleEventos)).setAction(EventListWeekFragment.this.getString(R.string.pantallaAction)).setLabel(e.getName()).build());
                        }
                        if (EventListWeekFragment.this.previousPosition != position) {
                            ((Event) EventListWeekFragment.this.mAdapter.getItem(EventListWeekFragment.this.previousPosition)).setChecked(false);
                        }
                    }
                    // The new selection is recorded and the list redrawn so the checked state
                    // shows.
                    EventListWeekFragment.this.previousPosition = position;
                    EventListWeekFragment.this.mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Marks the first query, so an empty first result calls emptyFragmentEvents in
        // onPostExecute instead of only hiding search.
        this.firstUpdate = true;
        buildLayout();
        this.semanaText = (TextView) this.act.findViewById(R.id.semanaText);
        this.semanaText.setTextColor(AppInfo.background_textcolor);
        Button nextWeek = (Button) this.act.findViewById(R.id.nextWeek);
        nextWeek.setBackgroundColor(AppInfo.background_textcolor);
        nextWeek.setTextColor(AppInfo.background_bgcolor);
        Button previousWeek = (Button) this.act.findViewById(R.id.previousWeek);
        previousWeek.setBackgroundColor(AppInfo.background_textcolor);
        previousWeek.setTextColor(AppInfo.background_bgcolor);
        // All seven day buttons start dimmed; update then lights the selected one.
        changeDayColor(false, R.id.L);
        changeDayColor(false, R.id.M);
        changeDayColor(false, R.id.X);
        changeDayColor(false, R.id.J);
        changeDayColor(false, R.id.V);
        changeDayColor(false, R.id.S);
        changeDayColor(false, R.id.D);
        updateWeek();
    }

    /**
     * Sizes the list container (a third of the width and the grid height minus 50dp on wide
     * screens, the full width otherwise). With animations on it slides the container in and calls
     * onHiddenFragments for Events when the slide ends; without them it calls seeDetail with e
     * when e is set and events is not empty.
     */
    private void buildLayout() {
        final View bigLayout = this.act.findViewById(R.id.eventlist);
        if (GridFragment.config.smallestScreenWidthDp >= 600) {
            bigLayout.getLayoutParams().width = this.width / 3;
            bigLayout.getLayoutParams().height = (int) (this.gridS - Utils.convertDpToPixel(50.0f, getActivity()));
        } else {
            bigLayout.getLayoutParams().width = this.width;
        }
        if (this.act.doAnimations) {
            Animation animation = new TranslateAnimation(this.fromX, this.toX, this.fromY, this.toY);
            animation.setDuration(AppInfo.animation_duration);
            // setFillAfter keeps the view at the end position after the slide instead of snapping
            // back to the start offset.
            animation.setFillAfter(true);
            bigLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    EventListWeekFragment.this.contentListener.onHiddenFragments("Events", true);
                }
            });
            // With animations on, the direct seeDetail call below is skipped.
            return;
        }
        if (this.e != null && this.events.size() > 0) {
            this.contentListener.seeDetail(this.e, this.event_type);
        }
    }

    /**
     * On narrow screens, after the first load, the row at previousPosition is unchecked on return;
     * on wide screens it stays checked. Nothing happens when no events are loaded.
     */
    public void onResume() {
        super.onResume();
        if (this.events.size() != 0) {
            if (GridFragment.config.smallestScreenWidthDp < 600 && !this.firstUpdate) {
                ((Event) this.mAdapter.getItem(this.previousPosition)).setChecked(false);
            }
            this.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the theme and date filters before the parent hide, so a query built from these fields
     * afterwards starts without them.
     */
    public void hide(boolean callback) {
        this.theme = "";
        this.beginDate = "";
        this.endDate = "";
        super.hide(callback);
    }

    /**
     * Both states give the button text the background colour; an active button is filled with the
     * text colour, an inactive one with the same colour at alpha 0x80. Example: text colour
     * 0xFF336699 masks to 0x336699, formats as 336699 and parses as #80336699. The background must
     * be a GradientDrawable or the cast fails.
     */
    private void changeDayColor(boolean active, int tag) {
        Button day;
        if (active) {
            day = (Button) this.act.findViewById(tag);
            day.setTextColor(AppInfo.background_bgcolor);
            ((GradientDrawable) day.getBackground()).setColor(AppInfo.background_textcolor);
            return;
        }
        day = (Button) this.act.findViewById(tag);
        day.setTextColor(AppInfo.background_bgcolor);
        ((GradientDrawable) day.getBackground()).setColor(Color.parseColor("#80" + String.format("%06X", AppInfo.background_textcolor & 0xFFFFFF)));
    }

    /**
     * Filters on exactly the selected day: beginDate and endDate both become its yyyy-MM-dd text,
     * which Update matches as a prefix of the starts and ends columns, so a stored value of that
     * date followed by a time still matches.
     */
    public void update() {
        this.beginDate = new SimpleDateFormat("yyyy-MM-dd").format(this.calendar.getTime());
        this.endDate = this.beginDate;
        int actual = this.calendar.get(Calendar.DAY_OF_WEEK);
        // The buttons change only when the weekday changed; a lastDay of -1 matches no case, so
        // the first call only lights the new button.
        if (this.lastDay != actual) {
            switch (this.lastDay) {
                case Calendar.SUNDAY:
                    changeDayColor(false, R.id.D);
                    break;
                case Calendar.MONDAY:
                    changeDayColor(false, R.id.L);
                    break;
                case Calendar.TUESDAY:
                    changeDayColor(false, R.id.M);
                    break;
                case Calendar.WEDNESDAY:
                    changeDayColor(false, R.id.X);
                    break;
                case Calendar.THURSDAY:
                    changeDayColor(false, R.id.J);
                    break;
                case Calendar.FRIDAY:
                    changeDayColor(false, R.id.V);
                    break;
                case Calendar.SATURDAY:
                    changeDayColor(false, R.id.S);
                    break;
            }
            switch (actual) {
                case Calendar.SUNDAY:
                    changeDayColor(true, R.id.D);
                    break;
                case Calendar.MONDAY:
                    changeDayColor(true, R.id.L);
                    break;
                case Calendar.TUESDAY:
                    changeDayColor(true, R.id.M);
                    break;
                case Calendar.WEDNESDAY:
                    changeDayColor(true, R.id.X);
                    break;
                case Calendar.THURSDAY:
                    changeDayColor(true, R.id.J);
                    break;
                case Calendar.FRIDAY:
                    changeDayColor(true, R.id.V);
                    break;
                case Calendar.SATURDAY:
                    changeDayColor(true, R.id.S);
                    break;
            }
            this.lastDay = actual;
        }
        // A new query runs on every call, even with an unchanged weekday, as after changeWeek,
        // which keeps the weekday but moves the date.
        new Update().execute();
    }

    /**
     * Day button handler: ids L to D set Monday to Sunday as below; with Monday as first day the
     * date moves within the shown week, and update then requeries.
     */
    public void setDay(View view) {
        if (view.getId() == R.id.L) {
            this.calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if (view.getId() == R.id.M) {
            this.calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        } else if (view.getId() == R.id.X) {
            this.calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        } else if (view.getId() == R.id.J) {
            this.calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        } else if (view.getId() == R.id.V) {
            this.calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        } else if (view.getId() == R.id.S) {
            this.calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        } else if (view.getId() == R.id.D) {
            this.calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        update();
    }

    /**
     * Moves the selected date by one week with the same weekday. Only the opposite button stays
     * visible, so navigation covers two adjacent weeks: after next only previous shows, and after
     * previous only next.
     */
    public void changeWeek(View view) {
        if (view.getId() == R.id.nextWeek) {
            this.calendar.add(Calendar.WEEK_OF_YEAR, 1);
            this.act.findViewById(R.id.nextWeek).setVisibility(View.GONE);
            this.act.findViewById(R.id.previousWeek).setVisibility(View.VISIBLE);
        } else {
            this.calendar.add(Calendar.WEEK_OF_YEAR, -1);
            this.act.findViewById(R.id.nextWeek).setVisibility(View.VISIBLE);
            this.act.findViewById(R.id.previousWeek).setVisibility(View.GONE);
        }
        updateWeek();
    }

    /**
     * Moves the calendar to Monday and then Sunday of its week to read their day-of-month numbers
     * for the header, then restores the weekday. Example: a week running from the 28th to the 3rd
     * of the next month shows 28 and 3 with the month taken from the Sunday.
     */
    public void updateWeek() {
        int today = this.calendar.get(Calendar.DAY_OF_WEEK);
        this.calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        int startDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        ((TextView) this.act.findViewById(R.id.semanaText)).setText(this.act.getString(R.string.semanaDel) + " " + startDay + " " + this.act.getString(R.string.al) + " " + this.calendar.get(Calendar.DAY_OF_MONTH) + " " + this.act.getString(R.string.de) + " " + CalendarUtils.getMonthByNumber(Integer.toString(this.calendar.get(Calendar.MONTH) + 1), this.act));
        // Restoring the weekday keeps the same selected day; update then requeries for it.
        this.calendar.set(Calendar.DAY_OF_WEEK, today);
        update();
    }

    /**
     * Rebuilds events for the selected day off the UI thread and refills the adapter afterwards;
     * oldEvents holds the list as it was before the rebuild.
     */
    protected class Update extends EventListFragment.Update {
        ArrayList<Event> oldEvents;

        protected Update() {
            super();
        }

        protected Boolean doInBackground(String... arg0) {
            String eventString;
            String startDateString;
            String endDateString;
            String themeString = "";
            if (EventListWeekFragment.this.show_all != 1) {
                eventString = " AND category =" + Integer.toString(EventListWeekFragment.this.category_id);
            } else {
                eventString = "";
            }
            if (EventListWeekFragment.this.beginDate == null || EventListWeekFragment.this.beginDate.equals("")) {
                startDateString = "";
            } else {
                startDateString = " AND starts LIKE '" + EventListWeekFragment.this.beginDate + "%'";
            }
            if (EventListWeekFragment.this.endDate == null || EventListWeekFragment.this.endDate.equals("")) {
                endDateString = "";
            } else {
                endDateString = " AND ends LIKE '" + EventListWeekFragment.this.endDate + "%'";
            }
            if (!(EventListWeekFragment.this.theme == null || EventListWeekFragment.this.theme.equals("Todos") || EventListWeekFragment.this.theme.equals(""))) {
                themeString = " AND theme =" + EventListWeekFragment.this.theme;
            }
            Database categoryDatabase = new Database(EventListWeekFragment.this.act, "DBcategories", null, AppInfo.database_version);
            SQLiteDatabase categoryDb = categoryDatabase.getReadableDatabase();
            ArrayList<String> categories = new ArrayList<String>();
            if (categoryDb != null) {
                // Category ids are read as ints and turned into strings so they can serve as the
                // bound arguments of the IN list below.
                Cursor mCursor = categoryDb.rawQuery("SELECT id FROM categories WHERE section = ?", new String[]{Integer.toString(EventListWeekFragment.this.section)});
                try {
                    if (mCursor.moveToFirst()) {
                        do {
                            categories.add(Integer.toString(mCursor.getInt(0)));
                        } while (mCursor.moveToNext());
                    }
                } finally {
                    mCursor.close();
                }
            }
            categoryDb.close();
            categoryDatabase.close();
            Database eventDatabase = new Database(EventListWeekFragment.this.act, "DBevents", null, AppInfo.database_version);
            SQLiteDatabase eventDb = eventDatabase.getReadableDatabase();
            // The current events are copied before events is cleared and refilled.
            this.oldEvents = new ArrayList<Event>();
            for (int i = 0; i < EventListWeekFragment.this.events.size(); i++) {
                this.oldEvents.add(EventListWeekFragment.this.events.get(i));
            }
            EventListWeekFragment.this.events.clear();
            if (eventDb != null) {
                boolean first = true;
                // One placeholder per category id, e.g. three section categories give three
                // placeholders bound to categoryIds; both queries get the same arguments.
                String[] categoryIds = categories.toArray(new String[categories.size()]);
                // Dated events come first in start order, then events whose starts column holds
                // the text 'null', so undated rows end the list.
                Cursor eventsDateCursor = eventDb.rawQuery("SELECT * FROM events WHERE category IN (" + Utils.makePlaceholders(categories.size()) + ")" + eventString + startDateString + endDateString + themeString + " AND starts != 'null' ORDER BY starts ASC", categoryIds);
                Cursor eventsNoDateCursor = eventDb.rawQuery("SELECT * FROM events WHERE category IN (" + Utils.makePlaceholders(categories.size()) + ")" + eventString + startDateString + endDateString + themeString + " AND starts = 'null'", categoryIds);
                try {
                    if (eventsDateCursor.moveToFirst()) {
                        do {
                            Event e = new Event();
                            e.loadEvent(eventsDateCursor);
                            // previousPosition goes back to 1 once for each query that returned at
                            // least one row.
                            if (first) {
                                EventListWeekFragment.this.previousPosition = 1;
                                first = false;
                            }
                            EventListWeekFragment.this.events.add(e);
                        } while (eventsDateCursor.moveToNext());
                    }
                } finally {
                    eventsDateCursor.close();
                }
                try {
                    if (eventsNoDateCursor.moveToFirst()) {
                        do {
                            Event e2 = new Event();
                            e2.loadEvent(eventsNoDateCursor);
                            if (first) {
                                EventListWeekFragment.this.previousPosition = 1;
                                first = false;
                            }
                            EventListWeekFragment.this.events.add(e2);
                        } while (eventsNoDateCursor.moveToNext());
                    }
                } finally {
                    eventsNoDateCursor.close();
                }
            }
            eventDb.close();
            eventDatabase.close();
            return true;
        }

        /**
         * Empties the adapter on the UI thread before the background rebuild, so rows of the
         * previous day are not shown meanwhile.
         */
        protected void onPreExecute() {
            EventListWeekFragment.this.mAdapter.clearItems();
        }

        /**
         * Runs on the UI thread. An empty result on the first load calls emptyFragmentEvents; a
         * later empty result sets result to false, which hides search. Rows are then added to the
         * adapter in list order, undated ones included.
         */
        protected void onPostExecute(Boolean result) {
            EventListWeekFragment.this.actualMonth = "";
            Log.i("new2", EventListWeekFragment.this.events.size() + "!");
            if (EventListWeekFragment.this.events.size() == 0) {
                Log.i("new2", EventListWeekFragment.this.firstUpdate + "!");
                if (EventListWeekFragment.this.firstUpdate) {
                    Log.i("new2", "empty");
                    EventListWeekFragment.this.contentListener.emptyFragmentEvents();
                } else {
                    result = false;
                }
            }
            if (!result) {
                EventListWeekFragment.this.act.searchVisible = false;
            }
            for (int i = 0; i < EventListWeekFragment.this.events.size(); i++) {
                if ((EventListWeekFragment.this.events.get(i)).getStarts().equals("null")) {
                    EventListWeekFragment.this.mAdapter.addItem(EventListWeekFragment.this.events.get(i));
                } else {
                    EventListWeekFragment.this.mAdapter.addItem(EventListWeekFragment.this.events.get(i));
                }
            }
            // firstUpdate is cleared after the first completed run, and whenever no events matched
            // the detail pane is cleared.
            if (EventListWeekFragment.this.firstUpdate || EventListWeekFragment.this.events.size() <= 0) {
                if (EventListWeekFragment.this.firstUpdate) {
                    EventListWeekFragment.this.firstUpdate = false;
                }
                if (EventListWeekFragment.this.events.size() == 0) {
                    EventListWeekFragment.this.contentListener.clearDetail();
                }
            }
            EventListWeekFragment.this.mAdapter.notifyDataSetChanged();
        }
    }
}
