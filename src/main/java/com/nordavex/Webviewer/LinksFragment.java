/*
 * Loads the links of one category from the local DBlinks SQLite database and shows them in an
 * ExpandableHeightGridView through LinkAdapter. onActivityCreated derives the grid size and
 * slide-in offsets from the screen's smallest width. It then creates the list and the adapter that
 * shares it, and starts GetGridData, which fills that list off the main thread. GetGridData's
 * onPostExecute binds the adapter, forwards taps to contentListener.goLinkDetail and runs the
 * slide; when the category has no rows it hides the layout and calls emptyFragmentLinks instead.
 * setCategory must be called before onActivityCreated starts the query.
 */
package com.nordavex.Webviewer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Link;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.ExpandableHeightGridView;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

public class LinksFragment extends ParentFragment {

	protected LinkAdapter mAdapter;
	protected ArrayList<Link> links;
	/**
	 * Row count of the last query, written on the background thread; it stays 0 when the database
	 * is not opened.
	 */
	protected int total;
	protected int category;

	/**
	 * Pixel size of the grid; cell sizes are derived from these two values.
	 */
	protected int gridWidth;
	protected int gridHeight;
	protected String DBname;

	String bannerUrl;
	ImageLoader imageLoader;
	/**
	 * Passed unchanged to goLinkDetail together with the tapped link.
	 */
	protected String navcontrols;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.links_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		module = State.LINK_GRID;
		layoutId = R.id.menu_links_layout;

		// 600dp is the tablet threshold used throughout; tablets leave a 10dp margin off the
		// inherited width.
		int screenSize = GridFragment.config.smallestScreenWidthDp;
		if(screenSize>=600){
			gridWidth = (int)(width-Utils.convertDpToPixel(10,act));
		} else {
			gridWidth = width;
		}
		
		// The tile is looked up by resource name and repeated in both directions over the layout
		// background.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier("comm_bg_publications", "drawable", act.getPackageName()));
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		((LinearLayout)act.findViewById(layoutId)).setBackgroundDrawable(drawable);

		DBname = "DBlinks";

		// For example, gridS of 1000 px at density 2 gives 1000 - 100 = 900 px.
		gridHeight = (int)(gridS-Utils.convertDpToPixel(50,act));

		// Choose animation depending of grid size
		if(screenSize>=600){
			// Tablets slide the grid up from gridHeight below; phones slide the layout in from
			// gridWidth to the right.
			fromX = 0;
			toX = 0;
			fromY = gridHeight;
			toY = 0;
		} else {
			fromX = gridWidth;
			toX = 0;
			fromY = 0;
			toY = 0;
		}

		// The same list object goes to the adapter, so the background task's additions reach the
		// grid without handing over a new list.
		links = new ArrayList<Link>();
		mAdapter = new LinkAdapter(act, links);

		new GetGridData().execute();
	}

	protected class GetGridData extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Load the links of the category from the database
			Database databaseHelper = new Database(act, DBname, null, AppInfo.database_version);
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			total = 0;
			if (db != null) {

				Cursor links_feed = SQLconsult(db);
				total = links_feed.getCount();
				try {
					// An empty result returns false, which sends onPostExecute to the
					// empty-category branch.
					if (!links_feed.moveToFirst()) {
						db.close();
						databaseHelper.close();
						return false;
					}
					do {
						// Link reads its fields from the cursor's current row.
						Link link = new Link(links_feed);

						int screenSize = GridFragment.config.smallestScreenWidthDp;
						if(screenSize>=600) {
							// Tablet cells take a third of each grid side minus 2dp: a gridWidth
							// of 1200 px at density 2 gives 1200/3 - 4 = 396 px.
							link.setCellWidth((int) ((gridWidth/3)-Utils.convertDpToPixel(2,act)));
							link.setCellHeight((int) ((gridHeight/3)-Utils.convertDpToPixel(2,act)));
						} else {
							link.setCellWidth(gridWidth);
							// Phone cells span the full grid width and have a fixed 170dp height.
							link.setCellHeight((int) Utils.convertDpToPixel(170,act));
						}
						links.add(link);

					} while (links_feed.moveToNext());
				} finally {
					// The finally block also closes the cursor on the early empty return.
					links_feed.close();
				}
			}
			db.close();
			databaseHelper.close();

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				ExpandableHeightGridView grid_links;

				int screenSize = GridFragment.config.smallestScreenWidthDp;
				if(screenSize<600) {
					grid_links = ((ExpandableHeightGridView)act.findViewById(R.id.menu_links));
				} else {
					grid_links = ((ExpandableHeightGridView)act.findViewById(R.id.menu_links));
				}
				grid_links.setVisibility(View.VISIBLE);
				// Binding happens only here on the main thread, after all rows are in the list;
				// notifyDataSetChanged then redraws.
				grid_links.setAdapter(mAdapter);

				mAdapter.notifyDataSetChanged();

				grid_links.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, final View v, int position, long id) {
						// position indexes the same list the adapter shows, so it maps directly to
						// the tapped Link.
						contentListener.goLinkDetail(links.get(position), navcontrols);
					}
				});

				// Set width and height grid
				screenSize = GridFragment.config.smallestScreenWidthDp;
				// Overrides the grid's layout size with the values computed in onActivityCreated.
				grid_links.getLayoutParams().width = gridWidth;
				grid_links.getLayoutParams().height = gridHeight;

				// Without animations, onHiddenFragments is not called from this method.
				if(act.doAnimations) {
					TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
					slide.setDuration(AppInfo.animation_duration);
					// setFillAfter keeps the view at its end position after the slide.
					slide.setFillAfter(true);

					// Phones move the whole links layout; tablets move only the grid.
					if(screenSize<600)
						((LinearLayout)act.findViewById(R.id.menu_links_layout)).startAnimation(slide);
					else
						grid_links.startAnimation(slide);

					slide.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							contentListener.onHiddenFragments(module, true);
						}
					});
				}
			} else {
				// If the layout is gone, hiding is skipped, but the listener is still told the
				// category is empty.
				if(act.findViewById(R.id.menu_links_layout)!=null)
					act.findViewById(R.id.menu_links_layout).setVisibility(View.GONE);
				contentListener.emptyFragmentLinks();
			}
		}
	}

	protected Cursor SQLconsult(SQLiteDatabase db){
		// The category is bound as a parameter, not concatenated into the SQL text.
		return db.rawQuery("SELECT * FROM links WHERE category = ?", new String[]{Integer.toString(category)});
	}
	public void setCategory(int category) {this.category = category;}
	public int getCategory(){return category;}
	public String getNavcontrols(){return navcontrols;}
	public void setNavcontrols(String navcontrols){this.navcontrols = navcontrols;}
}
