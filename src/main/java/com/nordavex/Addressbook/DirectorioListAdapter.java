/*
 * Renders a list of Entity items, each either a section header or a directory entry. getView
 * inflates section_month_item for headers and directorio_item for entries, then styles the row
 * from AppInfo colours and sizes. Entries get a title sized by screen width, a grey or white
 * background depending on their checked flag, and an optional thumbnail loaded through ImageLoader
 * with dp-based margins and size. Headers get only the header colours and their title text.
 */
package com.nordavex.Addressbook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Entity;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

public class DirectorioListAdapter extends BaseAdapter  {

	protected Activity activity;
	protected ArrayList<Entity> items;
	public ImageLoader imageLoader; 
	
	/**
	 * Leaves activity, items and imageLoader null, so getCount and getView throw until those
	 * fields are assigned.
	 */
	public DirectorioListAdapter() {}
	
	public DirectorioListAdapter(Activity activity, ArrayList<Entity> items) {
		this.activity = activity;
		// The caller's list is kept as given rather than copied.
		this.items = items;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	public DirectorioListAdapter(Activity activity) {
		this.activity = activity;
		items = new ArrayList<Entity>();
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Entity getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable across list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
	   return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Entity e = getItem(position);
		// vi is replaced by a freshly inflated view in both branches, so convertView is never
		// reused and a new holder is made on every call.
		ViewHolder holder = new ViewHolder();
		if(e.isHeader())
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.section_month_item, null);
			holder.title = (TextView) vi.findViewById(R.id.textMonth);
			holder.type = 0;
			vi.setTag(holder);
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.directorio_item, null);
			holder.title = (TextView) vi.findViewById(R.id.titleDirectory);
			holder.subtitle = (TextView) vi.findViewById(R.id.subtitleDirectory);
			holder.im = (ImageView) vi.findViewById(R.id.directoryImage);
			holder.lEvent = (LinearLayout) vi.findViewById(R.id.layoutDirectoryItem);
			holder.type = 1;
			vi.setTag(holder);
		}
		
		Log.i("app", "Inited: false, Header: "+e.isHeader());
		if (!e.isHeader()) {
			String imagen = e.getThumbnail();
			String subtitle = e.getSubtitle();
			
			Configuration config = activity.getResources().getConfiguration();
			
			holder.title.setText(e.getTitle());
			
			// With text_addressbook 16 the title is 16 on phones and 21 on screens 600dp or wider;
			// 0 keeps the layout's size.
			if(config.smallestScreenWidthDp < 600){
				if(AppInfo.text_addressbook != 0)
					holder.title.setTextSize(AppInfo.text_addressbook);
			} else {
				if(AppInfo.text_addressbook != 0)
					holder.title.setTextSize(AppInfo.text_addressbook + 5);
			}
			
			// Checked entries get a light grey background; all others get white.
			if(e.getChecked())
				holder.lEvent.setBackgroundColor(Color.parseColor("#DDDDDD"));
			else
				holder.lEvent.setBackgroundColor(Color.WHITE);
				
			// Whatever this sets is replaced by the next statement, which hides the subtitle in
			// every case.
			if(subtitle != null && !subtitle.equals("")) {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(subtitle);
			}
			else
				holder.subtitle.setVisibility(View.GONE);
				
			holder.subtitle.setVisibility(View.GONE); //ocultar nombre
		
			if(imagen != null && !imagen.equals("")) {
				Log.i("new", "!!"+imagen);
				holder.im.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) holder.im.getLayoutParams();
				// 14dp converted to pixels is used as the margin on all four sides of the
				// thumbnail.
				final int margin = (int)Utils.convertDpToPixel(14, activity);
				ll.setMargins(margin, margin, margin, margin);
				
				float scale = activity.getResources().getDisplayMetrics().density;
				
				// Configured dp sizes become pixels rounded to nearest; for example, 48 at density
				// 2.0 gives (int)(96.5) = 96. A value of 0 keeps the layout's own size.
				if(AppInfo.addressbook_list_image_w != 0)
					ll.width = (int) (AppInfo.addressbook_list_image_w*scale + 0.5f);
				if(AppInfo.addressbook_list_image_h != 0)
					ll.height = (int) (AppInfo.addressbook_list_image_h*scale + 0.5f);
				
				imageLoader.DisplayImage(imagen, activity, holder.im);
			}
			else
				holder.im.setVisibility(View.GONE);

			// The row colours are applied last, overriding any colours set earlier.
			vi.setBackgroundColor(AppInfo.background_bgcolor);
	        
			holder.title.setTextColor(AppInfo.background_textcolor);
			holder.subtitle.setTextColor(AppInfo.background_textcolor);
		}
		else
		{
			// Header rows use the event-list header colours instead of the background colours.
			LinearLayout ln = (LinearLayout)vi.findViewById(R.id.layoutMonths);
			ln.setBackgroundColor(AppInfo.eventlist_header_bgcolor);
			
			
			TextView title = (TextView) vi.findViewById(R.id.textMonth);
			title.setTextColor(AppInfo.eventlist_header_textcolor);
			title.setText(e.getTitle());
		}
		return vi;
	}
	
	/**
	 * type is 0 for headers and 1 for entries, and stays -1 until getView sets it.
	 */
	public class ViewHolder {
		int type = -1;
		TextView title;
		TextView subtitle;
		ImageView im;
		LinearLayout lEvent;
	}
}
