/*
 * Hosts the directory on tablets, with a list fragment and a detail fragment in one container and
 * this activity as their content listener. A fresh start reads title, category, user id and an
 * optional JSON result from the launching intent. A non-empty result configures both fragments
 * from its schema and entities, an empty one shows the empty directory screen instead, and without
 * a result the list loads from the local database. After a restart the existing fragments are
 * found by tag and given their saved values again. Back presses may hide both panels, then fall
 * through to default handling.
 */
package com.nordavex.Addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.Entity;
import com.nordavex.data.State;
import com.nordavex.utils.IMMResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectorioTabletActivity extends MainTabletActivity {
	String event_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		origin = "";
		fm = getSupportFragmentManager();
    	FragmentTransaction fts = fm.beginTransaction();
    	
    	// nothing was added before (a result without entities): built again as the first time
    	if(savedInstanceState == null || fm.findFragmentByTag("directorioList") == null){
    		Intent intent = getIntent();
    		
    		directorioDetailFragment = new DirectorioDetailFragment();
    		directorioListFragment = new DirectorioListFragment();
    		
    		title = intent.getStringExtra("title");
    		int category = intent.getIntExtra("category", 0);
    		int userId = intent.getIntExtra("userId", -1);
    		String jsonEncoded = intent.getStringExtra("result");
    		// A missing or unparsable schema or entities key leaves that array empty; with no
    		// entities no fragment is added at all.
    		if (jsonEncoded != null) {
    			JSONArray entities = new JSONArray();
    			JSONArray schema = new JSONArray();
    			try {
    				JSONObject j = new JSONObject(jsonEncoded);
    				schema = j.getJSONArray("schema");
    				entities = j.getJSONArray("entities");
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			if (entities.length()<=0) emptyFragmentDirectory();
    			else {
	    			directorioListFragment.setContentListener(this);
	    	    	directorioDetailFragment.setContentListener(this);
	    	    	directorioDetailFragment.setSchema(schema);
	    			directorioListFragment.setIdentifier(category, entities, schema);
		    		fts.add(R.id.dropdownLayout,directorioDetailFragment, "directorioDetail");
		    		fts.add(R.id.dropdownLayout, directorioListFragment, "directorioList");
    			}
    		} else {
    	    	// Database mode: the list gets the category and the intent's user id, -1 when
    	    	// absent, so it can narrow to one entity.
    	    	directorioListFragment.setId(category);
    			directorioListFragment.setUserId(userId);
    			directorioListFragment.setContentListener(this);
    			directorioDetailFragment.setContentListener(this);
	    		fts.add(R.id.dropdownLayout, directorioListFragment, "directorioList");
	    		fts.add(R.id.dropdownLayout, directorioDetailFragment, "directorioDetail");
    		}
    	} else {
    		// Restore path: json and schema fall back to an empty array when absent from the
    		// bundle, while the identifier comes from onSaveInstanceState.
    		title = savedInstanceState.getString("topBar_title");
    		
	    	directorioListFragment = (DirectorioListFragment)getSupportFragmentManager().findFragmentByTag("directorioList");
	    	directorioDetailFragment = (DirectorioDetailFragment)getSupportFragmentManager().findFragmentByTag("directorioDetail");
	    	
	    	try {
	    		directorioListFragment.setIdentifier(savedInstanceState.getInt(State.DIRECTORIO+"identifier"), new JSONArray(savedInstanceState.getString(State.DIRECTORIO+"json", "[]")), new JSONArray(savedInstanceState.getString(State.DIRECTORIO+"schema", "[]")));
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	directorioListFragment.setContentListener(this);
	    	directorioDetailFragment.setContentListener(this);
	    	directorioDetailFragment.setEntity((Entity)savedInstanceState.getSerializable(State.DIRECTORIO+"entity"));
	    	try {
	    		directorioDetailFragment.setSchema(new JSONArray(savedInstanceState.getString(State.DIRECTORIO+"schema", "[]")));
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	fts.attach(directorioListFragment);
	    	fts.attach(directorioDetailFragment);
    	}
    	
    	//set title
    	TextView titulo = (TextView) getWindow().findViewById(R.id.title_topbar);
    	// The title is rendered as HTML, and the single commit covers whichever branch queued
    	// fragment changes.
    	titulo.setText(Html.fromHtml(title));
    	fts.commit();
		
    	/* ANALYTICS */
		if(GMSApplication.tracker != null){
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
	        GMSApplication.tracker.send(eventBuilder.setCategory(getString(R.string.directorio))
			        .setAction(getString(R.string.pantallaAction))
			        .setLabel(title)
			        .build());
		}
	}
	
	@Override
	public void onBackPressed() {
		// In state OK, if this press hid an open keyboard the panels stay; otherwise state becomes
		// PROGRESS and both panels hide, the list with its callback. A calendar pick is closed
		// instead. super.onBackPressed runs in every case except when back is blocked.
		if(blockBack) return;
		if(state.equals("OK")) {
			View currentView = getCurrentFocus();
			if(currentView != null) {
				IMMResult result = new IMMResult();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0, result);
				if (result.getResult() != InputMethodManager.RESULT_HIDDEN) {
					state = State.PROGRESS;
					directorioListFragment.hide(true);
					directorioDetailFragment.hide(false);
				}
			} else {
				state = State.PROGRESS;
				directorioListFragment.hide(true);
				directorioDetailFragment.hide(false);
			}
		} else if(state.equals(State.CALENDAR_PICK)) this.closeCalendar(new View(this));
		super.onBackPressed();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		// Only the category id is saved; onCreate reads it back under the same key.
		super.onSaveInstanceState(outState);
		outState.putInt(State.DIRECTORIO+"identifier",directorioListFragment.getCategory_id());
	}
}
