/*
 * Adapts a list of PhotoMenu items to grid tiles. Each tile is sized from its item's cell width
 * and height and titled, with an optional italic subtitle under the title. It is styled either
 * from the AppInfo tile settings or in album style. It is then filled with a bundled drawable, a
 * downloaded image, a background color or the empty-tile drawable.
 */
package com.nordavex.Menus;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.PhotoMenu;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.Utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class GridAdapter extends BaseAdapter{

	protected Activity activity;
	protected ArrayList<PhotoMenu> items;
	/**
	 * Set by isAlbum(). Album tiles use white text with a black shadow and ignore the AppInfo tile
	 * text settings.
	 */
	protected boolean isAlbum = false;
	public ImageLoader imageLoader; 	

	/**
	 * Leaves activity, items and imageLoader unset, and getCount and getView need them assigned
	 * before use.
	 */
	public GridAdapter (){

	}
	public GridAdapter(Activity activity, ArrayList<PhotoMenu> items) {
		this.activity = activity;
		this.items = items;
		this.imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the item id.
		return index;
	}
	
	public void isAlbum(){
		this.isAlbum = true;
	}
	
	public View getView(final int index, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			view = inflater.inflate(R.layout.grid_item, null);
		}

		// The cell size comes from each item, so tiles in one grid can differ in size.
		FrameLayout layout = (FrameLayout) view.findViewById(R.id.layout_grid_item);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(items.get(index).getWidthCell(), items.get(index).getHeightCell());

		layout.setLayoutParams(params);
		// Displaying the titles
		TextView title = (TextView) view.findViewById(R.id.title_grid_item);
		// Show the subtitle in italics below the title when there is one
		if (items.get(index).getSubtitle() == null || items.get(index).getSubtitle().equals("")) {
			title.setText(items.get(index).getTitle());
		} else {
			title.setText(Html.fromHtml(items.get(index).getTitle() + "<br>"
					+ "<i>"+ items.get(index).getSubtitle() + "</i>"));
		}	
		if (!isAlbum){
			title.setTextColor(AppInfo.text_tilecolor);
			// A text_tileshow of "hide" removes the title, and an empty shadow_tilecolor means no
			// shadow.
			if(AppInfo.text_tileshow.equals("hide")) {
				title.setVisibility(View.GONE);
			}
			if(!AppInfo.shadow_tilecolor.equals("")) {
				title.setShadowLayer(1, -2, 2, Color.parseColor(AppInfo.shadow_tilecolor));
			}
		}else{
			title.setTextColor(Color.WHITE);
			title.setShadowLayer(1, -2, 2, Color.BLACK);
		}
		
		Configuration config = activity.getResources().getConfiguration();
		if(AppInfo.center_textHorizontal) {
			title.setGravity(Gravity.CENTER);
		}
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Centered titles get 5dp side margins. Otherwise the title sits at the top with larger
		// margins on screens at least 600dp wide.
		if (items.get(index).getCenterText()){
			titleParams.gravity = Gravity.CENTER;
			titleParams.setMargins((int)Utils.convertDpToPixel(5, activity), 0, (int)Utils.convertDpToPixel(5, activity), 0);
		}else{
			if (config.smallestScreenWidthDp < 600){
				titleParams.setMargins((int)Utils.convertDpToPixel(8, activity), (int)Utils.convertDpToPixel(15, activity), (int)Utils.convertDpToPixel(8, activity), 0);
			}else{
				titleParams.setMargins((int)Utils.convertDpToPixel(15, activity), (int)Utils.convertDpToPixel(18, activity), (int)Utils.convertDpToPixel(8, activity), 0);
			}
		}
		// A text_tilesize of 0 keeps the layout's size. On wide screens 11 is added, so a size of
		// 14 becomes 25.
		if (config.smallestScreenWidthDp < 600){
			if (AppInfo.text_tilesize != 0) {
				title.setTextSize(AppInfo.text_tilesize);
			}
		}else{
			if (AppInfo.text_tilesize != 0) {
				title.setTextSize(AppInfo.text_tilesize+11);
			}
		}
		title.setLayoutParams(titleParams);
		
		// Displaying the images
		String urlImage;
		ImageView img = (ImageView) view.findViewById(R.id.image_grid_item);
		// A recycled tile keeps neither the image nor the background of the previous one
		imageLoader.DisplayImage(null, activity, img);
		layout.setBackgroundColor(Color.TRANSPARENT);
		// "main" tiles use the item's drawable resource. Without one they fall back to the
		// background color, and without a color to comm_bg_empty.
		if (items.get(index).getType().equals("main")) {
			int resource = items.get(index).getBgimage();
			if(resource != 0) {
				img.setImageDrawable(view.getResources().getDrawable(resource));
			}else {
				String color = items.get(index).getBgcolor();
				if (!color.equals("")) {
					// Accepts hex written as "0xFF336699" by turning it into "#FF336699". A value
					// that Color.parseColor rejects leaves the tile transparent.
					color = color.replace("0x", "#");
					try{
						layout.setBackgroundColor(Color.parseColor(color));
					}catch(Exception e){
					}
				}else{
					img.setImageResource(activity.getResources().getIdentifier("comm_bg_empty", "drawable", activity.getPackageName()));
				}
			}
		} else {
			urlImage = items.get(index).getUrlimage();
			// A null URL leaves the tile with the cleared image and a transparent background.
			if (urlImage != null) {
				if (!urlImage.equals("")) {
					// Derives a drawable name from the URL. "a/b/photo.jpg?v=2" gives the last
					// segment "photo.jpg?v=2", then "photo.jpg", then "photo". A bundled drawable
					// with that name is used instead of downloading.
					StringTokenizer st = new StringTokenizer(urlImage, "/");
					String pictureName = "";
					while(st.hasMoreTokens()){
						pictureName = st.nextToken();
					}
					StringTokenizer st2 = new StringTokenizer(pictureName,"?");
					pictureName = st2.nextToken().replace(".png", "").replace(".jpg", "");
					int resId = activity.getResources().getIdentifier(pictureName, "drawable", activity.getPackageName());
					if(resId == 0) {
						imageLoader.DisplayImage(urlImage, activity, img);
					} else {
						img.setImageResource(resId);
					}
					// The image is sized to the cell only on this path, where a non-empty URL is
					// given.
					img.setLayoutParams(new FrameLayout.LayoutParams(items.get(index).getWidthCell(), items.get(index).getHeightCell()));
				} else {
					String color = items.get(index).getBgcolor();
					if (!color.equals("")) {
						color = color.replace("0x", "#");
						try{
							layout.setBackgroundColor(Color.parseColor(color));
						}catch(Exception e){
						}
					} else {
						img.setImageResource(activity.getResources().getIdentifier("comm_bg_empty", "drawable", activity.getPackageName()));
					}
				}
			}
		}
		return view;
	}
}
