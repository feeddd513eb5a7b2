/*
 * Builds the locations panel by sizing it, sliding it in, and reading every row of the
 * localizations table on a background task. It then adds one text block per location and, on
 * screens at least 600dp wide, cycles a background photo through the locations. onActivityCreated
 * sets the module, layout id and animation offsets before buildLayout uses them, and only then
 * starts the load. The loaded list is shared by the background task, the row building and the
 * photo timer, which reposts itself through mHandler.
 */
package com.nordavex.Locations;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Localization;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

public class DatosSociedadFragment extends ParentFragment {
	
	ArrayList<Localization> localizations; 
	int photoIndex;
	ImageLoader imageloader;
	private Handler mHandler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.datos_sociedad_fragment, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		module = State.DATOS_SOCIEDAD;
		layoutId = R.id.layoutDatos;
		// Wide screens slide the panel up from gridS pixels below its place; narrower ones slide
		// it in from the right across its full width.
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			fromX = 0;
			toX = 0;
			fromY = gridS;
			toY = 0;
		} else {
			fromX = width;
			toX = 0;
			fromY = 0;
			toY = 0;
		}
		imageloader = new ImageLoader(act.getApplicationContext());
		buildLayout();
		new Actualizar().execute();
	}


	private void buildLayout() {
		// Building the layout
		View layout = act.findViewById(layoutId);
		layout.getLayoutParams().width = width;
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			layout.getLayoutParams().height = (int)(gridS - Utils.convertDpToPixel(50, act));
		}
		if(act.doAnimations) {
			TranslateAnimation animation = new TranslateAnimation(fromX,toX,fromY,toY);
			animation.setDuration(AppInfo.animation_duration);
			animation.setFillAfter(true);
			layout.startAnimation(animation);
			// The listener is attached only when animations run, so onHiddenFragments is not
			// reached from here otherwise.
			animation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					contentListener.onHiddenFragments(module, true);		
				}		
			});
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			// Cancels the pending photo rotation so the timer does not keep changing views after
			// the fragment stops.
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
	}


	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (GridFragment.config.smallestScreenWidthDp >= 600) {
				updatePhotos();		
			}
		}
	}; 
	
	/**
	 * Advances photoIndex and wraps it to zero, so with three locations it goes 0 to 1 to 2 and
	 * back to 0. The first call therefore shows the second location's photo. It then schedules
	 * itself again after 10 seconds.
	 */
	private void updatePhotos(){
		// Nothing to rotate without localizations
		if (localizations.isEmpty()){
			return;
		}
		photoIndex ++;
		if (photoIndex >= localizations.size()){
			photoIndex = 0;
		}
		ImageView backgroundImg = (ImageView)act.findViewById(R.id.datosBackground);
		imageloader.DisplayImage(localizations.get(photoIndex).getPhoto(), act, backgroundImg);
		// Removing before posting keeps at most one rotation pending, even if updatePhotos is
		// reached twice.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 10000);
	}

	
	/**
	 * Loads every row into a fresh list off the main thread, then builds the on-screen rows from
	 * it.
	 */
	private class Actualizar extends AsyncTask<String, Integer, String> {

		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// A new list replaces any earlier one, so running the task again does not duplicate
			// entries.
			localizations = new ArrayList<Localization>();
			// Open DB
			
			Database h = new Database(act, "DBlocalizations", null, AppInfo.database_version);
			SQLiteDatabase db = h.getReadableDatabase();

			if (db != null) {
				Cursor c = db.rawQuery("SELECT * FROM localizations", null);
				try {
					// Nos aseguramos de que existe al menos un registro
					if (c.moveToFirst()) {
						do {
							Localization l = new Localization();
							l.loadLocalization(c);
							localizations.add(l);
						} while(c.moveToNext());
					} else {
						// With no rows, the listener is told the fragment is empty, and this call
						// happens on the background thread.
						contentListener.emptyFragment();
					}
				}
				finally {
					// The cursor is closed even if loadLocalization throws.
					c.close();
				}
			}
			
			db.close();
			h.close();			

			return "true";
		}

		@Override
		protected void onPostExecute(String result) {
			// Fill fragment
			if (GridFragment.config.smallestScreenWidthDp >= 600) {
				// A 1 ms delay shows the first photo almost at once, and updatePhotos then reposts
				// itself every 10 seconds.
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.postDelayed(mUpdateTimeTask, 1);
			}
			LinearLayout layoutLocalization = (LinearLayout)act.findViewById(R.id.layoutLocalizations);
			// Each location becomes a vertical block of name, two address lines, phone and fax,
			// followed by a 2-pixel separator with 30dp of space above and below. Every block gets
			// 50dp side margins, and only the first also gets a 50dp top margin.
			for (int i = 0; i < localizations.size(); i++){
				LinearLayout layout = new LinearLayout(act);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == 0){
					llp.setMargins((int)Utils.convertDpToPixel(50, act), (int)Utils.convertDpToPixel(50, act), (int)Utils.convertDpToPixel(50, act), 0);
				}else{
					llp.setMargins((int)Utils.convertDpToPixel(50, act), 0, (int)Utils.convertDpToPixel(50, act), 0);
				}
				layout.setOrientation(LinearLayout.VERTICAL);
				TextView name = new TextView(act);
				TextView address1 = new TextView(act);
				TextView address2 = new TextView(act);
				TextView tel = new TextView(act);
				TextView fax = new TextView(act);
				View sep = new View(act);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
				lineParams.setMargins(0, (int)Utils.convertDpToPixel(30, act), 0, (int)Utils.convertDpToPixel(30, act));
				sep.setBackgroundColor(Color.parseColor("#85969f"));
				Localization l = localizations.get(i);
				name.setText(l.getName());
				name.setTypeface(null,Typeface.BOLD);
				name.setTextSize(16);
				address1.setText(l.getAddress1());
				address2.setText(l.getAddress2());
				tel.setText(l.getTel());
				fax.setText(l.getFax());
				name.setTextColor(AppInfo.navbar_bgcolor);
				address1.setTextColor(Color.parseColor("#85969f"));
				address2.setTextColor(Color.parseColor("#85969f"));
				tel.setTextColor(Color.parseColor("#85969f"));
				fax.setTextColor(Color.parseColor("#85969f"));
				layout.addView(name);
				layout.addView(address1);
				layout.addView(address2);
				layout.addView(tel);
				layout.addView(fax);
				
				layout.addView(sep, lineParams);
				layoutLocalization.addView(layout, llp);	
			}
		}
	}
	
}
