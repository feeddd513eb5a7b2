/*
 * Binds a list of Link records to grid cells inflated from the link_item layout, reusing views the
 * grid passes back. For each position, getView sizes the cell from the link's own cell width and
 * height. It shows the link's thumbnail, or else its favicon, through ImageLoader, and falls back
 * to a bundled drawable when neither is set. It then fills the title and description and colors
 * both from AppInfo. The list is held by reference, so rows the caller adds to it appear once the
 * caller invokes notifyDataSetChanged.
 */
package com.nordavex.Webviewer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Link;
import com.nordavex.images.ImageLoader;

import java.util.ArrayList;

public class LinkAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<Link> items;
	public ImageLoader imageLoader;

	/**
	 * Leaves activity, items and imageLoader null, and getCount and getView dereference them
	 * without checks.
	 */
	public LinkAdapter(){}
	
	public LinkAdapter(Activity activity, ArrayList<Link> items) {
		this.activity = activity;
		this.items = items;
		
		// Built on the application context rather than the activity; the activity itself is still
		// passed to each DisplayImage call.
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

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
		// The id is just the position, so it does not follow a Link if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root drops the layout_width and layout_height of the item's
			// root, which is why the cell size is set explicitly below.
			vi = inflater.inflate(R.layout.link_item, null);
		}

		RelativeLayout rootItem = ((RelativeLayout) vi.findViewById(R.id.linkRootItem));
		// Each Link carries its own pixel size, set by the fragment that loads it, for example 396
		// by 396 on a tablet grid or full width by 170dp on a phone.
		rootItem.setLayoutParams(new AbsListView.LayoutParams(items.get(position).
				getCellWidth(),
				items.get(position).
				getCellHeight()));

		ImageView imageItem = (ImageView) vi.findViewById(R.id.linkImageItem);
		ImageView faviconItem = (ImageView)vi.findViewById(R.id.linkFaviconItem);
		
		// The thumbnail wins over the favicon. Both views' visibility is reset in every branch
		// because a reused view may still show the previous link's state.
		try {
			if (items.get(position).getThumbnail()!=null && !items.get(position).getThumbnail().equals("")) {
				Log.i("new",items.get(position).getThumbnail());
				faviconItem.setVisibility(View.GONE);
				imageItem.setVisibility(View.VISIBLE);
				
				imageLoader.DisplayImage(items.get(position).getThumbnail(), activity, imageItem);
			} else if(items.get(position).getFavicon() != null && !items.get(position).getFavicon().equals("")){
				faviconItem.setVisibility(View.VISIBLE);
				imageItem.setVisibility(View.GONE);
				
				imageLoader.DisplayImage(items.get(position).getFavicon(), activity, faviconItem);
			} else {
				imageItem.setImageDrawable(activity.getResources().getDrawable(R.drawable.fp_default_app));
				
				faviconItem.setVisibility(View.GONE);
				imageItem.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException e){
			imageItem.setImageDrawable(activity.getResources().getDrawable(R.drawable.fp_default_app));
			
			faviconItem.setVisibility(View.GONE);
			imageItem.setVisibility(View.VISIBLE);
		}

		TextView titleItem = ((TextView) vi.findViewById(R.id.linkTitleItem));
		titleItem.setText(items.get(position).getName());
		// A smallestScreenWidthDp of 600 or more keeps 5 title lines; a 411dp phone, for example,
		// drops to 3.
		int maxLins = 5;
		int screenSize = activity.getResources().getConfiguration().smallestScreenWidthDp;
		if(screenSize < 600)
			maxLins = 3;
		titleItem.setMaxLines(maxLins);

		TextView descriptionItem = ((TextView) vi.findViewById(R.id.linkDescriptionItem));
		descriptionItem.setText(items.get(position).getShort_description());

		// mutate gives this cell its own drawable state, so tinting layer 1 does not recolor the
		// shared background of other cells.
		final LayerDrawable uiBackground = (LayerDrawable) vi.findViewById(R.id.linkContent).getBackground().mutate();
		final Drawable tintedLayer = uiBackground.getDrawable(1);
		tintedLayer.setTint(AppInfo.background_bgcolor);
		titleItem.setTextColor(AppInfo.background_textcolor);
		// Description uses the text color at half opacity
		String color = "#80" + String.format("%06X", Integer.valueOf(0xffffff & AppInfo.background_textcolor));
		descriptionItem.setTextColor(Color.parseColor(color));

		return vi;
	}
}
