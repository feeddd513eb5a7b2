/*
 * Backs a list of events interleaved with month header rows. Events and headers share the items
 * list, and sectionHeader holds the positions that are headers. That set drives getItemViewType,
 * and with it both the layout that is inflated and the binding branch in getView. Event rows get a
 * highlight when checked, an optional thumbnail, and a date or hour text cut from the start and
 * end strings. Header rows show the header name in the header colors.
 */
package com.nordavex.Events;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Event;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class EventListAdapter extends BaseAdapter{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	
	/**
	 * Sorted set of item indices that are headers. The indices stay valid because items are only
	 * appended, and clearItems empties both collections together.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	
	protected Activity activity;
	/**
	 * The three-argument constructor keeps the caller's list reference, so additions through this
	 * adapter also change that list.
	 */
	protected ArrayList<Event> items;
	public ImageLoader imageLoader;
	
	/**
	 * Compared with AppInfo.eventTypeDays to choose between showing hours and showing a date.
	 */
	private String event_type;
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	public EventListAdapter(){
		
	}
	
	public EventListAdapter(Activity activity, String event_type) {
		this.activity = activity;
		items = new ArrayList<Event>();
		imageLoader = new ImageLoader(activity.getApplicationContext());
		this.event_type = event_type;
	}

	public EventListAdapter(Activity activity, ArrayList<Event> items, String event_type) {
		this.activity = activity;
		this.items = items;
		this.imageLoader = new ImageLoader(activity.getApplicationContext());
		this.event_type = event_type;
	}
	
	public void addItem(final Event item) {
		items.add(item);
		notifyDataSetChanged();
	}
	
	public void clearItems() {
		items.clear();
		sectionHeader.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * A header is stored as a placeholder Event whose name is the label; after three events it
	 * lands at index 3, and 3 is recorded in sectionHeader.
	 */
	public void addSectionHeaderItem(final String item) {
		Event event = new Event();
		event.setName(item);
		items.add(event);
		sectionHeader.add(items.size() - 1);
		notifyDataSetChanged();
	}
	@Override
	public int getViewTypeCount() {
		// Two view types let the ListView recycle item and header views separately, so any
		// convertView given to getView matches the type of that position.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// Layouts are inflated only when there is no view to recycle.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			switch (type) {
				case TYPE_ITEM:
					convertView = inflater.inflate(
							R.layout.section_event_item, null);
					break;
				case TYPE_SEPARATOR:
					convertView = inflater.inflate(
							R.layout.section_month_item, null);
					break;
			}
		}
		switch (type) {
			case TYPE_ITEM:
				//Check Event
				convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));//Color de todos los events list (blanco)
				Event event = items.get(position);
				ImageView eventImage = (ImageView) convertView.findViewById(R.id.eventImage);
				LinearLayout layoutEvent = (LinearLayout) convertView.findViewById(R.id.layoutEvent);	
				if(event.getChecked()){
					// With a background color set, a checked row prefixes the text color's RGB
					// with alpha "80": text color 0xFF112233 becomes "#80112233", a
					// half-transparent tint.
					if(AppInfo.background_bgcolor != -1){
						String transparency = "80";
						layoutEvent.setBackgroundColor(Color.parseColor("#" + transparency+ String.format("%06X", (0xFFFFFF & AppInfo.background_textcolor))));
					} else{
						layoutEvent.setBackgroundColor(Color.parseColor("#DDDDDD"));
					}					
				} else{
					layoutEvent.setBackgroundColor(AppInfo.background_bgcolor);
				}
				// Thumbnails are hidden for one specific package name; every other app loads them
				// through the image loader.
				if(activity.getPackageName().equals("com.camfic")){					
					eventImage.setVisibility(View.GONE);
				} else{
					imageLoader.DisplayImage(event.getThumbnail(), activity, eventImage);
				}
				TextView titleEvent = (TextView) convertView.findViewById(R.id.titleEvent);
				titleEvent.setText(event.getName());
				titleEvent.setTextColor(AppInfo.background_textcolor);
				TextView dataEvent = (TextView) convertView.findViewById(R.id.dataEvent);				
				dataEvent.setTextColor(AppInfo.background_textcolor);
				// When the start or end is the literal string "null", the no-date text is shown
				// and nothing is parsed.
				if (event.getStarts().equals("null") || event.getEnds().equals("null")){
					dataEvent.setText(convertView.getResources().getString(R.string.noDataConfirmed));
				} else{
					// Splitting on "T" separates the date part from the time part; the first token
					// is the date.
					StringTokenizer tokens = new StringTokenizer(event.getStarts(), "T");
					if(event_type!=null && event_type.equals(AppInfo.eventTypeDays)){
						StringTokenizer tokens2 = new StringTokenizer(event.getEnds(), "T");
			    		// In days mode the date tokens are skipped so the start and end hours are
			    		// shown, unless disabledHours is 1.
			    		tokens.nextToken();
			    		tokens2.nextToken();
			    		if(event.getDisabledHours() == 1){
			    			dataEvent.setText(convertView.getResources().getString(R.string.HorasSinConfirmar));
			    		} else{
							CalendarUtils.publishHour(dataEvent,
													  tokens.nextToken(),
													  tokens2.nextToken(),
													  activity);
				    	}
			    	} else{
						// Other modes show only the date part of the start.
						CalendarUtils.publishDate(dataEvent, tokens.nextToken(), activity);
			    	}
				}
				break;
			case TYPE_SEPARATOR:
				LinearLayout layoutMonths = (LinearLayout) convertView.findViewById(R.id.layoutMonths);
				layoutMonths.setBackgroundColor(AppInfo.eventlist_header_bgcolor);
				TextView headerSeparator = (TextView) convertView.findViewById(R.id.textMonth);
				headerSeparator.setTextColor(AppInfo.eventlist_header_textcolor);
				headerSeparator.setText(items.get(position).getName());
				break;
		}
		
		return convertView;
	}
}
