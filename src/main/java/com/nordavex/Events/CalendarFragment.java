/*
 * Shows a CalendarView and reports the chosen day to the content listener as a "yyyy-MM-dd"
 * string, along with a mode flag of 0 or 1. setCalendarType must run before the activity is
 * created so that the preset date and mode are in place. onActivityCreated then sizes the root,
 * applies the date and sends the first update. It also installs a day-change listener that sends
 * later updates and closes the calendar.
 */
package com.nordavex.Events;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarFragment extends ParentFragment {
	
    /**
     * A true value sends mode 0 to updateEvents and a false value sends mode 1.
     */
    boolean calendarType;
	
	/**
	 * The last date, in milliseconds, read from the view; it is used to ignore change callbacks
	 * that leave the date the same.
	 */
	Long calendarDate;
	
	/**
	 * Preset date from setCalendarType; when it is null, the view keeps its own current date.
	 */
	Date date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.calendar_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Root layout
		RelativeLayout calendarRoot = (RelativeLayout) act.findViewById(R.id.calendarRoot);
		calendarRoot.getLayoutParams().width = width;
		calendarRoot.getLayoutParams().height = gridS;
		
		CalendarView calendar = (CalendarView) act.findViewById(R.id.pickCalendar);
		if(date != null){
			calendar.setDate(date.getTime());
		}
		calendarDate = calendar.getDate();
		// The first report uses the view's date, so it matches the preset when one was given.
		String dateStartAux = new SimpleDateFormat("yyyy-MM-dd").format(calendarDate);
		if (calendarType){
			contentListener.updateEvents(dateStartAux, 0);
		} else{
			contentListener.updateEvents(dateStartAux, 1);
		}
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
	        @Override
	        public void onSelectedDayChange(CalendarView view, int year, int month,
	                                        int dayOfMonth) {
	        	
	        	// Acts only when the view's date differs from the stored one, so repeated
	        	// callbacks for the same day send nothing.
	        	if(calendar.getDate() != calendarDate){
	        		calendarDate = calendar.getDate();
	        		// CalendarView months are zero-based, so month 2 becomes "03"; with day 5 the
	        		// string is year + "-03-05".
	        		String monthS = Integer.toString(month + 1);
	        		if (monthS.length() < 2) {
	        			monthS = "0" + monthS;
	        		}
	        		String dayS = Integer.toString(dayOfMonth);
	        		if (dayS.length() < 2) {
	        			dayS = "0" + dayS;
	        		}
	        		String dateStartAux = year + "-" + monthS + "-" + dayS;
	        		if(calendarType){
						contentListener.updateEvents(dateStartAux, 0);
	        		} else {
						contentListener.updateEvents(dateStartAux, 1);
	        		}
					contentListener.closeCalendar(calendar);
	        	}
	        }
	    });
		
		calendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(calendar.getDate());
			}
		});
		
		
		// Reflection reaches a private month-name TextView to color it black. If that field does
		// not exist on the running platform, the exception is printed and the calendar keeps its
		// default look.
		Class<?> calendarClass = calendar.getClass();
        try {
			Field mMonthName = calendarClass.getDeclaredField("mMonthName");
			mMonthName.setAccessible(true);
			try {
				TextView v = (TextView) mMonthName.get(calendar);
				v.setTextColor(Color.BLACK); //Text dentro de calendarView
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects "dd-MM-yyyy". A null or empty value clears the preset, and an unparsable string
	 * leaves the previous date unchanged.
	 */
	public void setCalendarType(boolean type, String datestart){
		calendarType = type;
		SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
		
		if(datestart != null){
			if(datestart.equals("")){
				date = null;
			} else{
				try {
					date = format1.parse(datestart);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}else{
			date = null;
		}
	}
	
}
