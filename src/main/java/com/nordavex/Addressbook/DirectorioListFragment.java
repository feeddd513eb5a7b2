/*
 * Shows one address book category as a searchable, alphabetically sorted list panel that slides in
 * from the side. Once the activity exists it reads header colours from a JSON asset, sizes and
 * animates the panel, binds the adapter and calls update. update rebuilds the entities list from
 * the local addressbook table, filtered by search text and an optional user id. Taps, and the
 * automatic first-row choice on wide screens, pass an Entity and the schema to the content
 * listener. Hosts set the category with setIdentifier or setId before onActivityCreated, since
 * update reads it.
 */
package com.nordavex.Addressbook;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.Addressbook;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Entity;
import com.nordavex.data.State;
import com.nordavex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectorioListFragment extends ParentFragment implements View.OnKeyListener {

	/**
	 * -1 lists every entity of the category; any other value keeps only the entity whose entity_id
	 * equals it.
	 */
	int uid = -1;
	DirectorioListAdapter mAdapter;
	/**
	 * Rows the adapter shows: sorted entities with optional one-letter header entities between
	 * them, rebuilt by each update.
	 */
	public ArrayList<Entity> entities;
	Entity e;
	ListView lv;
	ProgressDialog pDialog;
	public JSONArray arrayEntities;
	public JSONArray schema;
	int category_id;
	/**
	 * True until the first update ends; it decides whether the first row only goes to setEntity or
	 * opens its detail, and whether an empty result empties the screen.
	 */
	boolean firstUpdate;
	/**
	 * Index of the checked row, unchecked on the next tablet tap or when a phone resumes this
	 * screen.
	 */
	int previousPosition;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extra) {
		
		return inflater.inflate(R.layout.directorio_list_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		
		entities = new ArrayList<Entity>();
		module = State.DIRECTORIO;
		layoutId = R.id.directorylist;
		previousPosition = 0;
		
		// A smallest width of 600dp or more counts as a tablet: the panel takes a third of the
		// screen and slides in from the left; otherwise it is full width and slides in from the
		// right.
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			fromX = -width / 3;
			toX = 0;
			toY = 0;
			fromY = 0;
		} else {
			fromX = width;
			toX = 0;
			fromY = 0;
			toY = 0;
		}
		
		String contents = Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);
		parseConfig(contents);
		buildLayout();
		
		mAdapter = new DirectorioListAdapter(act, entities);
		lv = (ListView) act.findViewById(R.id.listaDirectorio);
		lv.setAdapter(mAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				Entity entity = mAdapter.getItem(position);
				if (entity.isHeader()) return;
				mAdapter.getItem(position).setChecked(true);
				contentListener.seeEntityDetail(entity, schema);
				// Only tablets keep a visible selection, so the previous row is cleared here; on
				// phones onResume clears it.
				if(GridFragment.config.smallestScreenWidthDp >= 600) {
					if(GMSApplication.tracker != null){
						HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
				        GMSApplication.tracker.send(eventBuilder.setCategory(getString(R.string.detalleDirectorio))
						        .setAction(getString(R.string.pantallaAction))
						        .setLabel(entity.getTitle())
						        .build());
					}
					mAdapter.getItem(previousPosition).setChecked(false);
				}
				previousPosition = position;
				mAdapter.notifyDataSetChanged();
			}
		});
		
		firstUpdate = true;
		// Filtering runs only through onKey, not on every keystroke.
		EditText busqueda = (EditText) act.findViewById(R.id.buscadorDirectorio);
		busqueda.setOnKeyListener(this);
		
		busqueda.setBackgroundResource(R.drawable.stroke_formfield);
		GradientDrawable fieldDrawable = (GradientDrawable)busqueda.getBackground();
		fieldDrawable.setStroke(2, AppInfo.navbar_bgcolor);
		fieldDrawable.setColor(AppInfo.background_bgcolor);
		busqueda.setTextColor(AppInfo.background_textcolor);
		
		update("");
	}
	
	/**
	 * Rows arrive ordered by entity_id, so consecutive rows with the same id form one Entity,
	 * flushed when the id changes and once more after the loop. Any exception is printed and the
	 * list keeps whatever was added before it.
	 */
	public void update(String search) {
		try {
			entities.clear();
			ArrayList<Entity> aux_entities = new ArrayList<Entity>();
			Database dbase = new Database(act, AppInfo.databaseName, null, AppInfo.database_version); 
			SQLiteDatabase db = dbase.getReadableDatabase();
			if(db != null)
			{
				// Query
				Cursor c = db.rawQuery("SELECT * FROM addressbook WHERE category_id = ? ORDER BY entity_id ASC, position ASC", new String[] {Integer.toString(category_id)});

				try{
					if(c.moveToFirst()){
						ArrayList<Addressbook> fields = new ArrayList<Addressbook>();
						// -1 means no group has started yet, so the first row only records its id
						// and flushes nothing.
						int oe_id = -1;
						Entity e = new Entity();
						boolean contains = false;

						do {
							Addressbook a = new Addressbook();
							a.loadEntity(c);
							if(oe_id != a.getEntity_id()) {
								if(oe_id != -1) {
									e.setFields(fields);
									// Keep rule: the search is empty or one of the entity's values
									// matched, and with a user id set the entity must be that one.
									// Example: rows (5, title Bob), (5, phone 123), (7, title Ana)
									// with search 12 keep entity 5 and drop 7.
									if(!search.equals("") && !contains) {}
									else {
										if(uid != -1) {
											if(uid == oe_id) aux_entities.add(e);
										} else aux_entities.add(e);
									}
									
									e = new Entity();
									fields = new ArrayList<Addressbook>();
									contains = false;
									oe_id = a.getEntity_id();
								} else {
									oe_id = a.getEntity_id();
								}
							}
							
							fields.add(a);
							Log.i("new",fields.size()+"SIZEBOOK");
							
							// Known parameters also fill the summary properties; every row, known
							// or not, stays in fields.
							if(a.getParameter().equals("title")) {
								e.setTitle(a.getValue());
							} else if (a.getParameter().equals("subtitle")) {
								e.setSubtitle(a.getValue());
							} else if (a.getParameter().equals("thumbnail")) {
								e.setThumbnail(a.getValue());
							} else if (a.getParameter().equals("banner")) {
								e.setBanner(a.getValue());
							}
							
							// The match ignores case, and an empty search matches every value.
							if(a.getValue().toLowerCase().contains(search.toLowerCase())) contains = true;
							
						} while(c.moveToNext());
						
						// Flush for the final group, with the same keep rule as inside the loop.
						e.setFields(fields);
						Log.i("new", fields.size()+"SIZEBOOK");
						if(!search.equals("") && !contains) {}
						else {
							if(uid != -1) {
								if(uid == oe_id) aux_entities.add(e);
							} else aux_entities.add(e);
						}
					}
				} finally {
					c.close();
				}
			}
			db.close();
			dbase.close();
			
			// Case-insensitive title order, so Ana, bea and Bob come out in that order.
			Collections.sort(aux_entities, new Comparator<Entity>() {
				@Override public int compare(Entity p1, Entity p2) {
					return p1.getTitle().toLowerCase().compareTo(p2.getTitle().toLowerCase());
				}
			});
			
			// Starting empty means entities with empty titles sort first and get no header.
			String pre_init = "";
			for(int i = 0; i < aux_entities.size(); i++) {
				String init = aux_entities.get(i).getTitle();
				if (!init.equals("")) init = init.substring(0,1);
				else init = "";
				// With the separator option on, a header carrying the first character is inserted
				// whenever that character changes: Ana, Bea, Bob give A, Ana, B, Bea, Bob.
				if (!pre_init.equals(init) && AppInfo.addressook_list_separator) {
					Entity header = new Entity();
					header.setTitle(init);
					header.setIsHeader(true);
					entities.add(header);
					pre_init = init;
				}
				entities.add(aux_entities.get(i));
			}
			
			Log.i("new2", entities.size()+"*");
			if(entities.size() > 0) {
				if(GridFragment.config.smallestScreenWidthDp >= 600 ) {		
					Entity fe = mAdapter.getItem(0);
					// Item 0 is a header when separators are on, so the entity below it is taken.
					if(fe.isHeader()) fe = mAdapter.getItem(1);
					previousPosition = entities.indexOf(fe);
					fe.setChecked(true);
					// The first load only hands the entity over; later updates, such as a search,
					// open its detail.
					if(!firstUpdate) {
						contentListener.seeEntityDetail(fe, schema);
						Log.i("new2", firstUpdate+"1");
					} else {
						contentListener.setEntity(fe);
						Log.i("new2", firstUpdate+"2");
					}
				}
			}
			
			if(aux_entities.size() <= 0) {
				// Only an empty first load shows the empty screen; a search without hits just
				// leaves the list empty.
				if(firstUpdate) contentListener.emptyFragment();
			}
			
			firstUpdate = false;
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 0x-prefixed hex values become #-prefixed for Color.parseColor; a JSON error keeps the
	 * previous AppInfo colours.
	 */
	private void parseConfig(String contents) {
		try {
			JSONObject object = new JSONObject(contents);
			AppInfo.eventlist_header_bgcolor = Color.parseColor(object.getString("eventlist_header_bgcolor").replace("0x", "#"));
			AppInfo.eventlist_header_textcolor = Color.parseColor(object.getString("eventlist_header_textcolor").replace("0x", "#"));
		} catch (JSONException e) {}
	}
	
	/**
	 * Without animations, the entity stored with setEntity is shown in detail only when the list
	 * already holds items.
	 */
	private void buildLayout() {
		View ri = act.findViewById(R.id.directorylist);
		if(GridFragment.config.smallestScreenWidthDp >= 600) {
			ri.getLayoutParams().width = width / 3;
			// On tablets the height is gridS minus 50dp.
			ri.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50.0F, getActivity()));
		} else {
			ri.getLayoutParams().width = width;
		}
		ri.setBackgroundColor(AppInfo.background_bgcolor);
		
		if(AppInfo.addressbook_search_white) {
			EditText et = (EditText) act.findViewById(R.id.buscadorDirectorio);
			et.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abc_ic_search_api_material, 0, 0, 0);
		}
		
		if(act.doAnimations) {
			Log.i("new", "YesdoAnimations");
			TranslateAnimation mAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
			mAnimation.setDuration(AppInfo.animation_duration);
			// Holds the panel at its end position; the listener then reports onHiddenFragments for
			// Directorio to the content listener.
			mAnimation.setFillAfter(true);
			ri.startAnimation(mAnimation);
			mAnimation.setAnimationListener(new Animation.AnimationListener() {
	
				@Override public void onAnimationEnd(Animation animation) {
					contentListener.onHiddenFragments("Directorio", true);
				}
	
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationStart(Animation animation) {}
			});
		} else {
			Log.i("new", "NotdoAnimations");
			if(e != null && entities.size() > 0) {
				contentListener.seeEntityDetail(e, schema);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(entities.size() != 0) {
			// On phones the tapped row was checked before its detail opened, so it is unchecked on
			// return, but not before the first update has run.
			if(GridFragment.config.smallestScreenWidthDp < 600 && !firstUpdate) mAdapter.getItem(previousPosition).setChecked(false);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void hide(boolean callback) {
		super.hide(callback);
	}
	
	/**
	 * The schema stored here is passed along with every detail request.
	 */
	public void setIdentifier(int id, JSONArray entities, JSONArray schema) {
		this.category_id = id;
		this.arrayEntities = entities;
		this.schema = schema;
	}
	
	public void setId(int id) {
		this.category_id = id;
	}
	
	public int getCategory_id() {
		return category_id;
	}
	
	public Entity getEntity() {
		return e;
	}
	
	public void setEntity(Entity e) {
		this.e = e;
	}
	
	public void setUserId(int id) {
		this.uid = id;
	}
	
	public JSONArray getEntities() {
		return arrayEntities;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A key-down of Enter or DPAD center hides the keyboard, empties and redraws the list,
		// then queries with the field's text.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
			InputMethodManager imm = (InputMethodManager)act.getSystemService(act.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String search = ((EditText) act.findViewById(R.id.buscadorDirectorio)).getText().toString();
			entities.clear();
			mAdapter.notifyDataSetChanged();
			update(search);
		}
		// False lets the field still handle the key itself.
		return false;
	}
}
