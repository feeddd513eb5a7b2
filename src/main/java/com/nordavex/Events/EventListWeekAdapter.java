/*
 * Week-view list adapter that keeps its own Event list rather than the parent's and draws each
 * event as a row with a thumbnail, a name and a start–end time. Each addItem or clearItems call
 * refreshes the list at once. Row colors follow AppInfo and the event's checked flag.
 */
package com.nordavex.Events;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Event;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;

import java.util.ArrayList;

public class EventListWeekAdapter extends EventListAdapter {

	protected Activity activity;
	protected ArrayList<Event> items;

	public EventListWeekAdapter() {

	}

	/**
	 * This constructor creates items and the image loader, which the list and getView methods rely
	 * on.
	 */
	public EventListWeekAdapter(Activity activity) {

		this.activity = activity;
		items = new ArrayList<Event>();
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are list positions, so they change whenever items are cleared or added.
		return position;
	}

	public void addItem(final Event item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.section_event_week_item, null);
		}

		
		
		// The root is painted white on each bind; the inner layout below gets the state color.
		v.setBackgroundColor(Color.parseColor("#FFFFFF"));
		

		Event e = items.get(pos);

		ImageView iw = (ImageView) v.findViewById(R.id.eventImage);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.layoutEvent);
		
		if (e.getChecked()){
			// Checked rows use the text color at 0x80 alpha: a text color of 0xFF333333 is masked
			// to 333333 and becomes "#80333333". When background_bgcolor is -1, a fixed light grey
			// is used instead.
			if (AppInfo.background_bgcolor != -1)
				ll.setBackgroundColor(Color.parseColor("#80" + String.format("%06X", (0xFFFFFF & AppInfo.background_textcolor))));
			else{
				ll.setBackgroundColor(Color.parseColor("#DDDDDD"));
			}
		}else{
			if (AppInfo.background_bgcolor != -1)
				ll.setBackgroundColor(AppInfo.background_bgcolor);
			else
				ll.setBackgroundColor(Color.WHITE);
		}
		
		
		LinearLayout.LayoutParams lpn = (LinearLayout.LayoutParams) iw
				.getLayoutParams();
		// Sizes are given in dp: 60 at density 2.0 gives 60*2+0.5=120.5, cut to 120 px. A size of
		// 0 keeps the layout's own value.
		float scale = activity.getResources().getDisplayMetrics().density;
		if (AppInfo.addressbook_list_image_w != 0) {
			lpn.width = (int) (AppInfo.addressbook_list_image_w * scale + 0.5f);
		}
		if (AppInfo.addressbook_list_image_h != 0) {
			lpn.height = (int) (AppInfo.addressbook_list_image_h * scale + 0.5f);
		}
		
		imageLoader.DisplayImage(e.getThumbnail(), activity, iw);
		TextView tw = (TextView) v.findViewById(R.id.titleEvent);
		tw.setText(e.getName());
		tw.setTextColor(AppInfo.background_textcolor);

		TextView tw2 = (TextView) v.findViewById(R.id.dataEvent);
		tw2.setTextColor(AppInfo.background_textcolor);

		
		// Both start and end must be set to show a time range; otherwise the noDataConfirmed text
		// is shown.
		if ((!(e.getStarts().equals("null"))) && (!(e.getEnds().equals("null"))))
		{
			String start = CalendarUtils.changeFormat(e
					.getStarts(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
			String end = CalendarUtils.changeFormat(e
					.getEnds(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm");
			tw2.setText(start + " - " + end);
		
		}else
			tw2.setText(v.getResources().getString(R.string.noDataConfirmed));

		return v;
	}
	public int getViewTypeCount() {
        return 2;
    }

}
